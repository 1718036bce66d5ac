/* Stand-in for the outside chemistry library's periodic table: a small working replacement written for this project. */
package beldetia.struc;

/**
 * Element symbols and van der Waals radii (Angstrom) by atomic number.
 */
public class PeriodicSystem {
	private static final String[] SYMBOLS = {"", "H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne", "Na", "Mg",
		"Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca", "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn",
		"Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr", "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd",
		"In", "Sn", "Sb", "Te", "I", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd", "Pm", "Sm", "Eu", "Gd", "Tb", "Dy",
		"Ho", "Er", "Tm", "Yb", "Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg", "Tl", "Pb", "Bi", "Po",
		"At", "Rn"};
	/** Bondi van der Waals radii of the first elements; 2.0 for the others. */
	private static final double[] RADII = {1.5, 1.2, 1.4, 1.82, 1.53, 1.92, 1.7, 1.55, 1.52, 1.47, 1.54, 2.27,
		1.73, 1.84, 2.1, 1.8, 1.8, 1.75, 1.88, 2.75, 2.31};

	/** Covalent radii (Angstrom) of the first elements; 1.4 for the others. */
	private static final double[] COVALENT = {0.5, 0.31, 0.28, 1.28, 0.96, 0.84, 0.76, 0.71, 0.66, 0.57, 0.58,
		1.66, 1.41, 1.21, 1.11, 1.07, 1.05, 1.02, 1.06, 2.03, 1.76};

	public static String getSymbol(int atno) {
		return atno > 0 && atno < SYMBOLS.length ? SYMBOLS[atno] : atno == 130 ? "LP" : "?";
	}

	/** Atomic number of a symbol (any case), 0 when unknown. */
	public static int findAtomicNumber(String symbol) {
		for (int i = 1; i < SYMBOLS.length; i++) {
			if (SYMBOLS[i].equalsIgnoreCase(symbol.trim())) {
				return i;
			}
		}
		return 0;
	}

	public static double getAtomicRadius(int atno) {
		return atno >= 0 && atno < RADII.length ? RADII[atno] : 2.0;
	}

	public static double getCovalentRadius(int atno) {
		return atno >= 0 && atno < COVALENT.length ? COVALENT[atno] : 1.4;
	}
}
