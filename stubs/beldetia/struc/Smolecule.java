/* Stand-in for the outside chemistry library's small-molecule atom table: only the type that AtomProperty reads. */
package beldetia.struc;

/**
 * The atom types of a molecule, without coordinates.
 */
public abstract class Smolecule {

	/** Atomic number of the atom. */
	public abstract int getAtomType(int index);
}
