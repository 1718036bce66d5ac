package beldetia.marvin.space.gui;

import static org.junit.Assert.assertTrue;

import beldetia.marvin.space.MSpaceEasy;
import beldetia.marvin.space.MacroMoleculeComponent;

import org.junit.Test;

/** The information window of a PDB file opened in the viewer, as the Tools menu opens it. */
public class PDBInfoTest {

	@Test
	public void showsTheCountsOfTheFile() throws Exception {
		MSpaceEasy ms = new MSpaceEasy(true);
		MacroMoleculeComponent mmc = (MacroMoleculeComponent) ms.openMolecule(getClass().getResource("/tiny.pdb").getPath()).get(0);
		PDBInfo info = new PDBInfo(ms.getGraphicScene(), mmc.getMacroMolecule());
		String text = info.doc.getText(0, info.doc.getLength());
		String[] expected = {"Title: TWO SMALL CHAINS",
			// bonds by distance: 3 per residue and 2 peptide bonds; residues against SEQRES
			": 12 atom(s), 11 bond(s)", "3 residues, 5 sequence residues", "1 helices, 0 sheets, 0 turns",
			"0 helices, 1 sheets, 0 turns", "EOH: 3 atom(s), 2 bond(s)", ": 2 molecule(s)"};
		// Each piece need only appear somewhere in the text; their order is not checked.
		for (String s : expected) {
			assertTrue(s + " in\n" + text, text.contains(s));
		}
	}
}
