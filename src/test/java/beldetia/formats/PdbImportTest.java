package beldetia.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.struc.MacroMolecule;
import beldetia.struc.MoleculeIterators;

import java.util.ArrayList;

import org.junit.Test;

public class PdbImportTest {

	@Test
	public void readsChainsSecondaryStructureLigandAndWater() throws Exception {
		MolInputStream mis = new MolInputStream(getClass().getResourceAsStream("/tiny.pdb"));
		assertEquals("pdb", mis.getFormat());
		MolImporter mi = new MolImporter(mis);
		MacroMolecule mm = (MacroMolecule) mi.read();
		assertNull(mi.read());
		assertEquals("1ABC", mm.getName());
		assertEquals("TWO SMALL CHAINS", mm.getTitle());
		assertEquals(25, mm.getAtomCount());

		ArrayList<MacroMolecule.Component> c = new ArrayList<MacroMolecule.Component>();
		for (MacroMolecule.ComponentIterator it = mm.getIterator(); it.hasNext();) {
			c.add(it.next());
		}
		assertEquals(4, c.size());
		MacroMolecule.Protein a = (MacroMolecule.Protein) c.get(0), b = (MacroMolecule.Protein) c.get(1);
		assertEquals('A', a.getChainId());
		assertEquals(1, b.getChainNumber());
		assertEquals(12, a.getAtomCount());
		assertEquals(11, a.getBondIterator(true).getCount()); // 3 per residue and 2 peptide bonds
		assertEquals(3, a.getResidueCount());
		assertEquals(5, a.getSequenceResidueCount());
		assertEquals(2, b.getSequenceResidueCount());
		assertEquals(1, count(a.getHelixIterator()));
		assertEquals(0, count(a.getSheetIterator()));
		assertEquals(1, count(b.getSheetIterator()));

		MacroMolecule.Protein.AtomIterator ca = a.getCAlphaAtomIterator();
		int[] ss = new int[3];
		for (int i = 0; ca.hasNext(); ca.next(), i++) {
			ss[i] = ca.getSecondaryStructureType();
			assertTrue(ca.sameResidue(ca.current(), 4 * i));
			assertEquals(12f + 4 * i, a.getAtomProperty().getBFactor(ca.current()), 0f);
		}
		assertEquals(MacroMolecule.HELIX, ss[0]);
		assertEquals(MacroMolecule.HELIX, ss[1]);
		assertEquals(MacroMolecule.NONE, ss[2]);
		MoleculeIterators.AtomIteratorInterface ai = a.getAtomIterator(false);
		assertEquals("ALA", MacroMolecule.RESIDUE_NAMES[((MacroMolecule.Polymer.AtomIterator) ai).getResidueType()]);

		MacroMolecule.HeteroComponent lig = (MacroMolecule.HeteroComponent) c.get(2);
		assertTrue(lig.isLigand());
		assertEquals("EOH", lig.getName());
		assertEquals(2, lig.getBondIterator(true).getCount());
		assertTrue(c.get(3) instanceof MacroMolecule.Water);
		assertFalse(((MacroMolecule.Water) c.get(3)).isLigand());
		assertEquals(2, c.get(3).getAtomCount());
	}

	private static int count(MacroMolecule.Protein.SegmentIterator it) {
		int n = 0;
		for (; it.hasNext(); it.next()) {
			n++;
		}
		return n;
	}
}
