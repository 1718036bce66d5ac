/* Stand-in for the outside chemistry library's bond: a small working replacement written for this project. */
package beldetia.struc;

/**
 * A bond between two atoms of a molecule. Type 1 single, 2 double, 3 triple, 4 aromatic.
 */
public class MolBond {
	protected MolAtom a1, a2;
	protected int type;

	public MolBond(MolAtom a1, MolAtom a2, int type) {
		this.a1 = a1;
		this.a2 = a2;
		this.type = type;
	}

	public MolAtom getAtom1() {
		return a1;
	}

	public MolAtom getAtom2() {
		return a2;
	}

	public int getType() {
		return type;
	}
}
