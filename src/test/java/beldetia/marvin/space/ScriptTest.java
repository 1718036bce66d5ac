/*
 * Replays a short script and checks its effect once it is done, lays out SMILES arguments over a
 * grid of cells, and waits for the animation demo to load its entry and apply its settings.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class ScriptTest {

	@Test
	public void replaysAScript() throws Exception {
		MSpaceEasy ms = ViewerTest.showViewer(1, 1);
		String script = "load " + ViewerTest.resource("/acetate.mol") + "\n"
			+ "--rotateAnimated 0 90 0\n--setVisible false 0 0 0\nLigand.DrawType Wire\nno command here";
		// The replay is waited for below by polling lastError, which the last, unreadable line
		// sets.
		ms.getEventHandler().processLog(new ByteArrayInputStream(script.getBytes()), false);
		// the last line is reported when the replay ends
		for (int i = 0; i < 200 && ms.getEventHandler().getLastError() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(ms.getEventHandler().getLastError());
		GraphicCell cell = ms.getGraphicScene().getCell(0);
		assertEquals(1, cell.getComponentCount());
		assertFalse(cell.getComponent(0).isVisible());
		// Wire gives draw type 2.
		assertEquals(2, cell.getComponent(0).getVisibleMolecules().get(0).drawType);
		// turned by 90 degrees about the vertical axis
		float[] m = cell.getViewPort().getRotationMatrix();
		assertEquals(0, m[0], 1e-3);
		// After a quarter turn about the vertical axis the cosine term m[0] is 0 and the sine term
		// m[2] is ±1.
		assertEquals(1, Math.abs(m[2]), 1e-3);
	}

	@Test
	public void layoutAndMoleculeCountOfTheArguments() throws Exception {
		MSpaceEasy ms = ViewerTest.showViewer(2, 2);
		ArrayList smiles = new ArrayList(Arrays.asList("CCO", "CCN", "CCC", "CCCl"));
		// Only three of the four SMILES are opened, one in each of the first three cells, and Low
		// gives ball precision 1.
		ms.processArguments(3, new ArrayList(), smiles, false, true, false, new Properties(), "Low");
		GraphicScene scene = ms.getGraphicScene();
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 3 ? 1 : 0, scene.getCell(i).getComponentCount());
		}
		assertEquals(1, scene.getCell(0).getComponent(0).getVisibleMolecules().get(0).ballPrecision);

		MSpaceEasy single = ViewerTest.showViewer(1, 1);
		smiles.add("CO\n\nC#N\n"); // one molecule a line
		single.processArguments(1000, new ArrayList(), smiles, false, false, true, new Properties(), "Medium");
		// The added entry holds two molecules on separate lines, so the single cell gets 4 + 2 = 6
		// components.
		assertEquals(6, single.getGraphicScene().getCell(0).getComponentCount());
	}

	@Test
	public void animationDemoLoadsItsEntryAndAppliesItsFirstSettings() throws Exception {
		MSpaceEasy ms = ViewerTest.showViewer(1, 1);
		ms.getEventHandler().startAnimation();
		GraphicScene scene = ms.getGraphicScene();
		// Polls every 100 ms, for at most 30 s, until the demo turns on the smooth background.
		for (int i = 0; i < 300 && !scene.smoothBackground; i++) {
			Thread.sleep(100);
		}
		assertTrue(scene.getCell(0).getComponent(0) instanceof MacroMoleculeComponent);
		assertArrayEquals(new float[] {0, 0.2f, 0.2f}, scene.background, 1e-6f);
		assertTrue(scene.smoothBackground);
	}
}
