/*
 * Tests alignment and docking in an MSpaceEasy scene. A molecule is read, a rigidly moved copy is
 * made with turned, and both go into the scene. After AlignmentForMSpace or DockingForMSpace has
 * run, rmsd compares atoms with the same index, so a good superposition brings it near zero. Other
 * cases check that hydrogens are stripped, that an out-of-range molecule count is reported through
 * the event handler, and that docking needs a second molecule.
 */
package beldetia.marvin.space.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.space.GraphicCell;
import beldetia.marvin.space.MSpaceEasy;
import beldetia.marvin.space.MoleculeComponent;
import beldetia.marvin.space.gui.AlignmentForMSpace.AlignmentFlexMode;
import beldetia.marvin.space.gui.AlignmentForMSpace.AlignmentResultMoleculeComponent;
import beldetia.struc.DPoint3;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import org.junit.Test;

public class AlignmentTest {
	private static final String PARACETAMOL = "CC(=O)Nc1ccc(O)cc1";

	private static Molecule read(String s) throws Exception {
		return new MolImporter(MSpaceEasy.getMolInputStream(s)).read();
	}

	/** A copy turned about two axes and moved. */
	private static Molecule turned(Molecule m) {
		// The clone keeps the atom order, so atom i of the copy still matches atom i of the
		// original.
		Molecule c = m.cloneMolecule();
		for (int i = 0; i < c.getAtomCount(); i++) {
			MolAtom a = c.getAtom(i);
			// Turns the atom 60 degrees about the x axis (cos 0.5, sin 0.866); z here is the new
			// z.
			double y = a.getY() * 0.5 - a.getZ() * 0.866, z = a.getY() * 0.866 + a.getZ() * 0.5;
			// Then turns it a quarter turn about z (new x = -y, new y = x) and shifts it by (4,
			// -3, 2). For example, (1, 0, 0) becomes (4, -2, 2). The move is rigid, so all atom
			// distances are kept.
			c.getAtom(i).setLocation(new DPoint3(-y + 4, a.getX() - 3, z + 2));
		}
		return c;
	}

	/** RMSD between n atoms of a from index i and of b from index j, atom by atom. */
	private static double rmsd(Molecule a, int i, Molecule b, int j, int n) {
		double s = 0;
		// Pairs atoms only by index with no fitting of their own, so the value measures how close
		// the coordinates really are; n = 0 would give NaN from 0/0.
		for (int k = 0; k < n; k++) {
			DPoint3 p = a.getAtom(i + k).getLocation(), q = b.getAtom(j + k).getLocation();
			s += (p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y) + (p.z - q.z) * (p.z - q.z);
		}
		return Math.sqrt(s / n);
	}

	@Test
	public void alignBringsATurnedCopyOntoTheOriginal() throws Exception {
		AlignmentProperties[] presets = {AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE,
			AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE_MCS};
		for (AlignmentProperties p : presets) {
			// Each preset starts in a fresh viewer, so the components of one run do not affect the
			// next.
			MSpaceEasy ms = new MSpaceEasy(true);
			Molecule m = read(PARACETAMOL);
			ms.addMoleculeWithoutChange(m, false);
			ms.addMoleculeWithoutChange(turned(m), false);
			new AlignmentForMSpace(ms.getGraphicScene()).align(p, AlignmentFlexMode.ALL_RIGID);

			GraphicCell cell = ms.getGraphicScene().getCell(0);
			// Three components: the two inputs and the alignment result, with the first input
			// hidden.
			assertEquals(3, cell.getComponentCount());
			assertFalse(cell.getComponent(0).isVisible());
			AlignmentResultMoleculeComponent arc = (AlignmentResultMoleculeComponent) cell.getComponent(2);
			Molecule r = arc.getMolecule();
			// the unlicensed preprocessing dropped the hydrogens: 11 heavy atoms each
			assertEquals(22, r.getAtomCount());
			// The result holds both aligned molecules one after the other, atoms 0 to 10 and then
			// 11 to 21, so comparing the two halves shows whether they were brought together.
			assertTrue(rmsd(r, 0, r, 11, 11) < 0.1);
		}
	}

	@Test
	public void licensedPreprocessingFallsBack() throws Exception {
		Molecule m = read(PARACETAMOL);
		// Paracetamol is C8H9NO2: 8 + 9 + 1 + 2 = 20 atoms with hydrogens, of which 8 + 1 + 2 = 11
		// are heavy atoms.
		assertEquals(20, m.getAtomCount());
		assertEquals(11, AlignmentForMSpace.standardize(m).getAtomCount());
	}

	@Test
	public void oneOrSevenMoleculesAreReported() throws Exception {
		// 1 and 7 lie just outside the 2 to 6 range on either side.
		for (int n : new int[] {1, 7}) {
			MSpaceEasy ms = new MSpaceEasy(true);
			for (int i = 0; i < n; i++) {
				ms.addMoleculeWithoutChange(read("CCO"), false);
			}
			new AlignmentForMSpace(ms.getGraphicScene()).align(AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE,
				AlignmentFlexMode.ALL_RIGID);
			assertEquals("Molecule count should be between 2 and 6 to align.", ms.getEventHandler().getLastError());
			// The component count is unchanged, so a rejected alignment adds no result component.
			assertEquals(n, ms.getGraphicScene().getCell(0).getComponentCount());
		}
	}

	@Test
	public void dockMovesTheOtherMoleculeOntoTheSelectedOne() throws Exception {
		MSpaceEasy ms = new MSpaceEasy(true);
		Molecule m = read(PARACETAMOL), moved = turned(m);
		ms.addMoleculeWithoutChange(moved, false);
		new DockingForMSpace(ms.getGraphicScene()).dock();
		// With a single molecule and no protein, dock only records an error.
		assertTrue(ms.getEventHandler().getLastError().startsWith("Load a protein"));

		((MoleculeComponent) ms.addMoleculeWithoutChange(m, false)).setSelected(true);
		Molecule before = m.cloneMolecule();
		new DockingForMSpace(ms.getGraphicScene()).dock();
		// A delta of 0 demands that the selected molecule's coordinates stay exactly unchanged.
		assertEquals(0, rmsd(m, 0, before, 0, 20), 0);
		// The check reads the Molecule objects handed to addMoleculeWithoutChange, so it expects
		// docking to move those same instances.
		assertTrue(rmsd(moved, 0, m, 0, 20) < 0.1);
	}

	@Test
	public void dockMovesTheAddedMoleculeOntoTheLigand() throws Exception {
		MSpaceEasy ms = new MSpaceEasy(true);
		// A relative path, so the test must run with the project root as working directory.
		ms.openMolecule("src/test/resources/tiny.pdb");
		MacroMolecule.ComponentIterator it = ((MacroMolecule) read("src/test/resources/tiny.pdb")).getIterator();
		MacroMolecule.Component ligand = it.next();
		// Skips components until the first hetero group, which is what the docked molecule is
		// compared with.
		while (!(ligand instanceof MacroMolecule.HeteroComponent)) {
			ligand = it.next();
		}
		Molecule added = turned(ligand.getMolecule());
		ms.addMoleculeWithoutChange(added, false);
		new DockingForMSpace(ms.getGraphicScene()).dock();
		// Compares only the first three atoms of the moved copy and the hetero group, index by
		// index.
		assertTrue(rmsd(added, 0, ligand.getMolecule(), 0, 3) < 0.1);
	}
}
