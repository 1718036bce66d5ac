/*
 * Tests MSpace's static command-line handling. Each case sets MSpace.cmdLine, calls processCmdLine
 * and reads the static fields it fills. These fields live for the whole JVM, so values from one
 * run remain for the next unless they are cleared. The second test also starts the MSpaceJWS
 * variant on a script and waits for its viewer to apply it.
 */
package beldetia.marvin.space.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.space.GraphicScene;
import beldetia.util.CLQ;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;

public class CommandLineTest {

	@Test
	public void optionRules() {
		// Ligand.DrawType is given twice, and the later value, Stick, is the one expected.
		MSpace.cmdLine = new CLQ(new String[]{"-c", "9", "-r", "2", "-q", "h", "-p", "Ligand.DrawType", "Wire",
			"-p", "Ligand.DrawType", "Stick", "-p", "Background.Color", "#003333", "CCO"}, null);
		MSpace.processCmdLine();
		// "-c 9" yields 5 columns; 5 columns times 2 rows gives the maxMolCount of 10 checked
		// below.
		assertEquals(5, MSpace.colCount);
		assertEquals(2, MSpace.rowCount);
		// rows or columns force multi cell mode and cap the molecule count at the cell count
		assertTrue(MSpace.multicell);
		assertEquals(10, MSpace.maxMolCount);
		assertEquals("High", MSpace.displayQuality);
		assertEquals("Stick", MSpace.sceneProperties.getProperty("Ligand.DrawType"));
		assertEquals("#003333", MSpace.sceneProperties.getProperty("Background.Color"));
		assertEquals(Arrays.asList("CCO"), MSpace.moleculeTexts);

		MSpace.cmdLine = new CLQ(new String[]{"-n", "5000", "-q", "fast", "-"}, null);
		MSpace.processCmdLine();
		// A requested count of 5000 comes back as 1000.
		assertEquals(1000, MSpace.maxMolCount);
		assertEquals("High", MSpace.displayQuality);
		// A lone "-" argument sets readStdin.
		assertTrue(MSpace.readStdin);
	}

	@Test
	public void webStartVariantReplaysAScriptInItsVisibleViewer() throws Exception {
		File script = File.createTempFile("script", ".txt");
		FileWriter w = new FileWriter(script);
		w.write("load " + new File(getClass().getResource("/acetate.mol").toURI()).getPath() + "\nLigand.DrawType Wire\n");
		w.close();
		// Clears static lists filled by earlier processCmdLine calls, so that only the script's
		// molecule and settings count.
		MSpace.moleculeTexts.clear();
		MSpace.sceneProperties.clear();
		MSpace.cmdLine = new CLQ(new String[]{"-l", script.getPath()}, null);
		MSpace.processCmdLine();
		MSpaceJWS jws = new MSpaceJWS();
		GraphicScene scene = jws.mspace.getGraphicScene();
		// Waits up to 200 × 100 ms, about 20 seconds, until a molecule is loaded and the script's
		// "Ligand.DrawType Wire" has taken effect, seen as drawType 2.
		for (int i = 0; i < 200 && (scene.getCell(0).getComponentCount() == 0
			|| scene.getCell(0).getComponent(0).getVisibleMolecules().get(0).drawType != 2); i++) {
			Thread.sleep(100);
		}
		assertTrue(scene.isShowing());
		assertEquals(1, scene.getCell(0).getComponentCount());
		assertEquals(2, scene.getCell(0).getComponent(0).getVisibleMolecules().get(0).drawType);
		assertNull(jws.mspace.getEventHandler().getLastError());
	}
}
