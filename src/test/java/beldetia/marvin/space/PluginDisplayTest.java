/*
 * Feeds a plugin display a three-atom molecule with values spread from 0 to 1 and a palette name,
 * then reads the colours given to the first and the last atom, which must be the palette's first
 * and last colours.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertArrayEquals;

import beldetia.formats.MolImporter;
import beldetia.marvin.util.ColorPaletteUtil;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeIterators;

import java.awt.Color;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The plugin display colours the atoms by their values through the palette.
 */
public class PluginDisplayTest {

	@Test
	public void colorsTheLowestValueWithTheFirstAndTheHighestWithTheLastPaletteColour() throws Exception {
		byte[][] rainbow = ColorPaletteUtil.getBuiltInPalette("Rainbow");
		assertArrayEquals(new byte[][]{rainbow[0], rainbow[rainbow.length - 1]}, endColours("Rainbow"));
	}

	@Test
	public void anUnknownPaletteGivesBlueToRed() throws Exception {
		byte[][] blueToRed = ColorPaletteUtil.getBuiltInPalette("Blue to Red");
		// A palette name that is not known falls back to the Blue to Red palette.
		assertArrayEquals(new byte[][]{blueToRed[0], blueToRed[blueToRed.length - 1]}, endColours("No such palette"));
	}

	/** Ethanol with the values 0..1 over its atoms: the colours of the first and the last atom. */
	static byte[][] endColours(String palette) throws Exception {
		Molecule m = new MolImporter(MSpaceEasy.getMolInputStream("CCO")).read();
		ArrayList<Float> values = new ArrayList<Float>();
		for (int i = 0; i < m.getAtomCount(); i++) {
			// With n atoms the values are i / (n - 1): the first atom gets 0 and the last gets 1.
			values.add((float) i / (m.getAtomCount() - 1));
		}
		ArrayList<ArrayList<Float>> results = new ArrayList<ArrayList<Float>>();
		results.add(values);
		MSpacePluginDisplay display = new MSpacePluginDisplay(true, null);
		display.callback("setMolecules", new Molecule[]{m});
		display.callback("setResultValues", results);
		display.callback("setPrecision", 2);
		display.callback("setPalette", palette);
		display.callback("setPropertyTexts", null);
		// The scene is the first child of the dialog's content pane.
		GraphicScene scene = (GraphicScene) display.getMSpaceDialog(Color.black).getContentPane().getComponent(0);
		VisibleMolecule vm = scene.getCell(0).getComponent(0).getVisibleMolecules().get(0);
		return new byte[][]{vm.settingsProvider.getColor(atom(vm, 0), vm.molecule),
			vm.settingsProvider.getColor(atom(vm, m.getAtomCount() - 1), vm.molecule)};
	}

	/** An atom iterator standing at the atom. */
	static MoleculeIterators.AtomIteratorInterface atom(VisibleMolecule vm, int index) {
		MoleculeIterators.AtomIteratorInterface ai = vm.molecule.getAtomIterator(true);
		// Steps the iterator on until its current atom is the wanted index.
		while (ai.current() != index) {
			ai.next();
		}
		return ai;
	}
}
