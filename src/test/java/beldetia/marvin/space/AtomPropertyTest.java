/*
 * Reads a molfile from the test resources and checks that the atom property view reports the
 * atoms' types, labels, charges, coordinates and partial charges.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import org.junit.Test;

public class AtomPropertyTest {

	@Test
	public void readsAtomsAndPartialChargesOfAMolFile() throws Exception {
		MolInputStream mis = new MolInputStream(getClass().getResourceAsStream("/acetate.mol"));
		assertEquals("mol", mis.getFormat());
		Molecule mol = new MolImporter(mis).read();
		// The inner class needs an enclosing AtomProperty instance, hence the qualified new.
		AtomProperty.MoleculeAtomProperty p = new AtomProperty().new MoleculeAtomProperty();
		p.setMolecule(mol);

		assertEquals(6, p.getType(1));
		assertEquals(8, p.getType(3));
		assertEquals("O", p.getLabel(2));
		assertEquals(0f, p.getCharge(2), 0f);
		assertEquals(-1f, p.getCharge(3), 0f);
		assertEquals(1.5f, p.getX(1), 1e-6f);
		assertEquals(-1.04f, p.getY(3), 1e-6f);
		assertEquals(0.1f, p.getZ(2), 1e-6f);

		float sum = 0;
		for (int i = 0; i < mol.getAtomCount(); i++) {
			sum += p.getPartialAtomCharge(i);
		}
		// The partial charges of all atoms must add up to -1 within 1e-4, the same as the charge
		// read for atom 3.
		assertEquals(-1f, sum, 1e-4f);
		assertTrue(p.getPartialAtomCharge(2) < 0 && p.getPartialAtomCharge(1) > 0);
	}
}
