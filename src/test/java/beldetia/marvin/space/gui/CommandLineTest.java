package beldetia.marvin.space.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.util.CLQ;

import java.util.Arrays;

import org.junit.Test;

public class CommandLineTest {

	@Test
	public void optionRules() {
		MSpace.cmdLine = new CLQ(new String[]{"-c", "9", "-r", "2", "-q", "h", "-p", "Ligand.DrawType", "Wire",
			"-p", "Ligand.DrawType", "Stick", "-p", "Background.Color", "#003333", "CCO"}, null);
		MSpace.processCmdLine();
		assertEquals(5, MSpace.colCount);
		assertEquals(2, MSpace.rowCount);
		// rows or columns force multi cell mode and cap the molecule count at the cell count
		assertTrue(MSpace.multicell);
		assertEquals(10, MSpace.maxMolCount);
		assertEquals("High", MSpace.displayQuality);
		assertEquals("Stick", MSpace.sceneProperties.getProperty("Ligand.DrawType"));
		assertEquals("#003333", MSpace.sceneProperties.getProperty("Background.Color"));
		assertEquals(Arrays.asList("CCO"), MSpace.moleculesFromStIn);

		MSpace.cmdLine = new CLQ(new String[]{"-n", "5000", "-q", "fast", "-"}, null);
		MSpace.processCmdLine();
		assertEquals(1000, MSpace.maxMolCount);
		assertEquals("High", MSpace.displayQuality);
		assertTrue(MSpace.readStdin);
	}
}
