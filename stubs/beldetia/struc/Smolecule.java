/* Stand-in for the outside chemistry library's small-molecule atom table: a small working replacement written for this project. */
package beldetia.struc;

/**
 * The atom types of a molecule, without coordinates.
 */
public class Smolecule {
	private final int[] types;

	public Smolecule(Molecule m) {
		types = new int[m.getAtomCount()];
		for (int i = 0; i < types.length; i++) {
			types[i] = m.getAtom(i).getAtno();
		}
	}

	/** Atomic number of the atom. */
	public int getAtomType(int index) {
		return types[index];
	}
}
