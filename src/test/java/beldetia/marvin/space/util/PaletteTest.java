/*
 * Tests Palette colour lookup. The palette helper clears a Palette and puts the given colours in
 * order, so each expected colour comes only from those colours. Results are checked for blending,
 * for clamping at the range ends, and for two-pole ranges around 0.
 */
package beldetia.marvin.space.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PaletteTest {

	private static final float[] RED = {1, 0, 0}, WHITE = {1, 1, 1}, BLUE = {0, 0, 1};

	/** A palette over min..max (two-pole around 0 when twoPole) with the colours put one by one. */
	private static Palette palette(double min, double max, boolean twoPole, float[]... colors) {
		Palette p = twoPole ? new Palette(min, max, 0) : new Palette(min, max);
		p.clear();
		for (float[] c : colors) {
			p.putColor(c);
		}
		return p;
	}

	@Test
	public void valuesBlendBetweenTheColoursAndStopAtTheEnds() {
		Palette p = palette(0, 10, false, RED, BLUE);
		// 5 is halfway through 0 to 10, so the colour is half red and half blue.
		assertArrayEquals(new float[] {0.5f, 0, 0.5f}, p.getColor(5), 1e-6f);
		assertArrayEquals(RED, p.getColor(-3), 0);
		assertArrayEquals(BLUE, p.getColor(15), 0); // not blended with an unfilled row
	}

	@Test
	public void twoPoleUpperRangeEndsAtTheLastColour() {
		Palette p = palette(-10, 10, true, RED, WHITE, BLUE);
		// -5 is halfway from -10 to 0, so the colour is half red and half white: (1, 0.5, 0.5).
		assertArrayEquals(new float[] {1, 0.5f, 0.5f}, p.getColor(-5), 1e-6f);
		assertArrayEquals(new float[] {0.5f, 0.5f, 1}, p.getColor(5), 1e-6f);
		assertArrayEquals(BLUE, p.getColor(20), 0);
		p = palette(-10, 10, true, RED, WHITE);
		// With only two colours the upper pole stays at the last one, white.
		assertArrayEquals(WHITE, p.getColor(5), 0);
		assertArrayEquals(WHITE, p.getColor(20), 0);
	}

	@Test
	public void roughTwoPoleMappingTakesAnEvenColourCount() {
		Palette p = palette(-10, 10, true, RED, WHITE, new float[] {0, 1, 0}, BLUE);
		p.smoothColorToCutoffValues(false);
		// The expected values fit the upper half running from green at 0 to blue at 5. At 2 the
		// fraction is 2/5 = 0.4, so 0.6·green + 0.4·blue = (0, 0.6, 0.4); 7 lies past 5, so it
		// gives pure blue.
		assertArrayEquals(new float[] {0, 0.6f, 0.4f}, p.getColor(2), 1e-6f);
		assertArrayEquals(BLUE, p.getColor(7), 0);
		assertArrayEquals(RED, p.getColor(-10), 0);
	}
}
