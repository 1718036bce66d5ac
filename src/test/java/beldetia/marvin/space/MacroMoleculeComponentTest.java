/*
 * Opens a PDB resource in a headless viewer and checks how its macromolecule component splits it
 * into parts, how the scene keys reach each part, how hiding and selection map to atoms, and how a
 * cartoon component follows the chains.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.space.drawing.DefaultSettingsProvider;
import beldetia.struc.MacroMolecule;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** A PDB file (two chains, a helix, a strand, a ligand, two waters) opened in the viewer. */
public class MacroMoleculeComponentTest {

	private MSpaceEasy mspace;
	private GraphicScene scene;
	private MacroMoleculeComponent mmc;

	@Before
	public void open() throws Exception {
		mspace = new MSpaceEasy(true);
		scene = mspace.getGraphicScene();
		// The first component opened from the file is the macromolecule component.
		mmc = (MacroMoleculeComponent) mspace.openMolecule(getClass().getResource("/tiny.pdb").getPath()).get(0);
	}

	@Test
	public void partsAreTheChainsTheLigandAndTheWater() {
		List<VisibleMolecule> parts = mmc.getVisibleMolecules();
		assertEquals(4, parts.size());
		String[] targets = {VisibleMolecule.MACROMOLECULE, VisibleMolecule.MACROMOLECULE, VisibleMolecule.LIGAND, VisibleMolecule.WATER};
		for (int i = 0; i < 4; i++) {
			assertEquals(targets[i], parts.get(i).target);
			// Only the two chain parts are wrapped in a PolymerVisualizer; the ligand and the
			// water are not.
			assertEquals(i < 2, parts.get(i).molecule instanceof PolymerVisualizer);
		}
		assertEquals(2, parts.get(0).drawType);
		// The scene keys reach their own parts only.
		scene.processEvent("MacroMolecule.ColorType", "Chain");
		scene.processEvent("Water.DrawType", "Spacefill");
		// The chain colour key gives the chain parts colour type 4, while the ligand keeps its
		// type 1.
		assertEquals(4, parts.get(1).colorType);
		assertEquals(1, parts.get(2).colorType);
		// Spacefill gives the water draw type 7, and the ligand keeps draw type 6, so the Water
		// key does not reach it.
		assertEquals(7, parts.get(3).drawType);
		assertEquals(6, parts.get(2).drawType);
	}

	@Test
	public void helixAtomsTakeTheHelixColour() {
		scene.processEvent("MacroMolecule.ColorType", "SecondaryStructure");
		VisibleMolecule chainA = mmc.getVisibleMolecules().get(0);
		MacroMolecule.Protein.AtomIterator ca = ((MacroMolecule.Protein) ((PolymerVisualizer) chainA.molecule).getPolymer())
			.getCAlphaAtomIterator();
		DefaultSettingsProvider sp = new DefaultSettingsProvider(chainA);
		assertArrayEquals(Colors.getSecondaryTypeColor(MacroMolecule.HELIX), sp.getColor(ca, chainA.molecule));
		// The bonds of the helix take the same colour as its atoms.
		MacroMolecule.Polymer.BondIterator bonds = ((PolymerVisualizer) chainA.molecule).getPolymer().getBondIterator(false);
		assertArrayEquals(Colors.getSecondaryTypeColor(MacroMolecule.HELIX), sp.getColor(chainA.molecule, bonds, 1));
		ca.next();
		ca.next();
		// Two steps along the alpha carbons move past the helix to a residue with no secondary
		// structure.
		assertArrayEquals(Colors.getSecondaryTypeColor(MacroMolecule.NONE), sp.getColor(ca, chainA.molecule));
		scene.processEvent("Colors.HelixColor", "#ccffcc");
		// Each hex channel is halved into a byte: cc = 204 gives 102 and ff = 255 gives 127.
		assertArrayEquals(new byte[]{102, 127, 102}, Colors.getSecondaryTypeColor(MacroMolecule.HELIX));
		scene.processEvent("Colors.HelixColor", "green");
		// A colour name leaves the helix colour as it was.
		assertArrayEquals(new byte[]{102, 127, 102}, Colors.getSecondaryTypeColor(MacroMolecule.HELIX));
	}

	@Test
	public void hidingAPartHidesItsAtoms() throws Exception {
		ComponentElement water = new ComponentElement(mmc, 3, MoleculeComponent.ATOM, 0);
		assertTrue(mmc.isVisible(water));
		assertTrue(mmc.getBoundingBox().getMaxX() > 30);
		// The log command hides part 3, the water, whose atom is checked before and after.
		mspace.getEventHandler().processLogLine("--setVisible false 0 0 3");
		assertFalse(mmc.isVisible(water));
		float[] c = new float[3];
		mmc.getCoordinates(water, c);
		// A hidden atom still reports its coordinates and description.
		assertEquals(30f, c[0], 0f);
		assertEquals("O24", mmc.getDescription(water));
		assertTrue(mmc.isVisible(new ComponentElement(mmc, 2, MoleculeComponent.ATOM, 0)));
		// Once the water at x = 30 is hidden, the bounding box no longer reaches it.
		assertTrue(mmc.getBoundingBox().getMaxX() < 30);
	}

	@Test
	public void ligandSelectionsUseTheEntrysAtomIndices() {
		// Selecting atom 2 of the ligand part shows up at index 22 of the whole entry's atom
		// selections.
		mmc.getVisibleMolecules().get(2).selected[2] = true;
		boolean[] s = mmc.getAtomSelections();
		assertTrue(s[22]);
		assertEquals("O", mmc.getSelectedAtom(22).getSymbol());
		assertFalse(s[21]);
	}

	@Test
	public void cartoonFollowsTheMacromoleculeAndTakesItsColourType() throws Exception {
		scene.processEvent("ShowSecondaryStructure", "Cartoon");
		// The cartoon is added as a second component of the cell.
		assertEquals(2, scene.getCell(0).getComponentCount());
		SecondaryStructureComponent ss = (SecondaryStructureComponent) scene.getCell(0).getComponent(1);
		// It holds one part for each of the two chains.
		assertEquals(2, ss.getVisibleMolecules().size());
		assertNull(scene.getCell(0).pick(0, 0, false));
		scene.processEvent("SecondaryStructure.ColorType", "Rainbow");
		// The cartoon's colour key changes the cartoon's part to type 11 and leaves the matching
		// part of the macromolecule at 1.
		assertEquals(11, ss.getVisibleMolecules().get(1).colorType);
		assertEquals(1, mmc.getVisibleMolecules().get(1).colorType);
		mspace.getEventHandler().processLogLine("--setVisible false 0 1 0");
		// After this log command the cartoon reports itself hidden.
		assertFalse(ss.isVisible());
		scene.removeAllComponents();
		scene.processEvent("ShowSecondaryStructure", "Cartoon");
		// With the scene emptied, asking for a cartoon adds nothing and reports an error.
		assertEquals(0, scene.getCell(0).getComponentCount());
		assertTrue(mspace.getEventHandler().getLastError().contains("No macromolecule"));
	}
}
