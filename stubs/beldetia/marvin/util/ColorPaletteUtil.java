/* Stand-in for the outside library's colour palettes: a small working replacement written for this project. */
package beldetia.marvin.util;

/**
 * Built-in palettes: RGB rows on the 0..127 scale, from the lowest value to the highest. The
 * first seven have an odd row count, so a two-pole palette has a true middle row. The ids match
 * SurfaceColoring.COLOR_MAPPER_*; palettes 7..9 are meant for single-pole use.
 */
public class ColorPaletteUtil {

	private static final String[] NAMES = {"Red to Blue", "Blue to Red", "Rainbow",
		"Reverse Rainbow", "Blue to Green", "Green to Blue", "Fire", "Grey Scale",
		"White to Red", "White to Blue"};

	private static final byte[][] RED_TO_BLUE = {{127, 0, 0}, {127, 63, 63}, {127, 127, 127},
		{63, 63, 127}, {0, 0, 127}};
	private static final byte[][] RAINBOW = {{127, 0, 0}, {127, 127, 0}, {0, 127, 0},
		{0, 127, 127}, {0, 0, 127}};
	private static final byte[][] BLUE_TO_GREEN = {{0, 0, 127}, {0, 127, 127}, {0, 127, 0}};

	private static final byte[][][] PALETTES = {RED_TO_BLUE, reverse(RED_TO_BLUE), RAINBOW,
		reverse(RAINBOW), BLUE_TO_GREEN, reverse(BLUE_TO_GREEN),
		{{0, 0, 0}, {127, 0, 0}, {127, 63, 0}, {127, 127, 0}, {127, 127, 127}},
		{{0, 0, 0}, {127, 127, 127}},
		{{127, 127, 127}, {127, 0, 0}},
		{{127, 127, 127}, {0, 0, 127}}};

	private static byte[][] reverse(byte[][] p) {
		byte[][] r = new byte[p.length][];
		for (int i = 0; i < p.length; i++)
			r[i] = p[p.length - 1 - i];
		return r;
	}

	/** Names of the built-in palettes, indexed by palette id. */
	public static String[] getBuiltInPalettes() {
		return NAMES.clone();
	}

	/** The rows of palette paletteId (0..9); shared, not to be modified. */
	public static byte[][] getBuiltInPalette(int paletteId) {
		return PALETTES[paletteId];
	}

	/**
	 * The palette given by an Integer id or by a name (any case).
	 * @throws IllegalArgumentException for an unknown name
	 */
	public static byte[][] getBuiltInPalette(Object paletteId) {
		if (paletteId instanceof Integer)
			return getBuiltInPalette(((Integer)paletteId).intValue());
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equalsIgnoreCase(String.valueOf(paletteId)))
				return getBuiltInPalette(i);
		throw new IllegalArgumentException("Unknown palette: " + paletteId);
	}
}
