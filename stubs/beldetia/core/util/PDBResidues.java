/* Stand-in for the outside chemistry library's residue data tables: a small working replacement written for this project. */
package beldetia.core.util;

import java.util.HashMap;

/**
 * Partial charges of amino-acid atoms by residue and atom name (AMBER-style values): the backbone
 * atoms of every residue and the charged side-chain atoms. Other atoms get 0.
 */
public class PDBResidues {
	/** "residue atom charge"; residue * means any. */
	private static final String[] CHARGES = {"* N -0.42", "* H 0.27", "* CA 0.03", "* C 0.60", "* O -0.57",
		"* OXT -0.82", "PRO N -0.25", "GLY CA -0.03", "ASP CG 0.80", "ASP OD1 -0.80", "ASP OD2 -0.80",
		"GLU CD 0.81", "GLU OE1 -0.82", "GLU OE2 -0.82", "LYS NZ -0.39", "ARG NE -0.53", "ARG CZ 0.81",
		"ARG NH1 -0.86", "ARG NH2 -0.86", "HIS ND1 -0.38", "HIS NE2 -0.57", "SER OG -0.65", "THR OG1 -0.68",
		"TYR OH -0.56", "CYS SG -0.31", "MET SD -0.27", "ASN OD1 -0.59", "ASN ND2 -0.92", "GLN OE1 -0.61",
		"GLN NE2 -0.94", "TRP NE1 -0.34"};
	private static HashMap<String, Float> table = null;

	/** Loads the charge table. */
	public static synchronized void readPartialCharges() {
		if (table == null) {
			table = new HashMap<String, Float>();
			for (String s : CHARGES) {
				int i = s.lastIndexOf(' ');
				table.put(s.substring(0, i), Float.valueOf(s.substring(i + 1)));
			}
		}
	}

	/** Partial charge of the atom of the residue, 0 when the table has none. */
	public static float getPartialCharge(String residue, String atomName) {
		readPartialCharges();
		Float q = table.get(residue + " " + atomName);
		if (q == null) {
			q = table.get("* " + atomName);
		}
		return q == null ? 0f : q;
	}
}
