/* Stand-in for the outside chemistry library's molecule: a small working replacement written for this project. */
package beldetia.struc;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * A molecule: atoms, bonds between them, a name and the dimension of its coordinates (2 or 3).
 */
public class Molecule {
	protected ArrayList<MolAtom> atoms = new ArrayList<MolAtom>();
	protected ArrayList<MolBond> bonds = new ArrayList<MolBond>();
	protected String name = "";
	protected int dim = 3;
	private IdentityHashMap<MolAtom, Integer> index = null;

	public int getAtomCount() {
		return atoms.size();
	}

	public MolAtom getAtom(int i) {
		return atoms.get(i);
	}

	/** Index of the atom in this molecule, -1 when it is not here. */
	public int indexOf(MolAtom a) {
		if (index == null) {
			index = new IdentityHashMap<MolAtom, Integer>();
			for (int i = 0; i < atoms.size(); i++) {
				index.put(atoms.get(i), i);
			}
		}
		Integer i = index.get(a);
		return i == null ? -1 : i;
	}

	public void add(MolAtom a) {
		atoms.add(a);
		index = null;
	}

	public void add(MolBond b) {
		bonds.add(b);
	}

	public int getBondCount() {
		return bonds.size();
	}

	public MolBond getBond(int i) {
		return bonds.get(i);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 2 for a flat drawing, 3 for 3D coordinates. */
	public int getDim() {
		return dim;
	}

	public void setDim(int dim) {
		this.dim = dim;
	}

	/** Deep copy: new atoms and bonds at the same places. */
	public Molecule cloneMolecule() {
		Molecule m = new Molecule();
		m.name = name;
		m.dim = dim;
		for (MolAtom a : atoms) {
			m.add(a.cloneAtom());
		}
		for (MolBond b : bonds) {
			m.add(new MolBond(m.getAtom(indexOf(b.getAtom1())), m.getAtom(indexOf(b.getAtom2())), b.getType()));
		}
		return m;
	}
}
