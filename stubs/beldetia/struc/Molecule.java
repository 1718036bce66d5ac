/* Stand-in for the outside chemistry library's molecule: a small working replacement written for this project. */
package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;

import beldetia.marvin.modules.mprop.VolumetricData;

import org.openscience.cdk.graph.MinimumCycleBasis;

/**
 * A molecule: atoms, bonds between them, a name and the dimension of its coordinates (2 or 3).
 */
public class Molecule {
	protected ArrayList<MolAtom> atoms = new ArrayList<MolAtom>();
	protected ArrayList<MolBond> bonds = new ArrayList<MolBond>();
	protected String name = "";
	protected int dim = 3;
	private IdentityHashMap<MolAtom, Integer> index = null;
	private VolumetricData volumetricData = null;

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

	/** The grid read with the molecule (a cube file with option "V"), null if none. */
	public VolumetricData getVolumetricData() {
		return volumetricData;
	}

	public void setVolumetricData(VolumetricData v) {
		volumetricData = v;
	}

	/** Smallest set of smallest rings; each ring lists its atom indices in ring order. */
	public int[][] getSSSR() {
		int[] degree = new int[atoms.size()];
		int[][] graph = new int[atoms.size()][];
		for (MolBond b : bonds) {
			degree[indexOf(b.getAtom1())]++;
			degree[indexOf(b.getAtom2())]++;
		}
		for (int i = 0; i < graph.length; i++) {
			graph[i] = new int[degree[i]];
			degree[i] = 0;
		}
		for (MolBond b : bonds) {
			int i = indexOf(b.getAtom1()), j = indexOf(b.getAtom2());
			graph[i][degree[i]++] = j;
			graph[j][degree[j]++] = i;
		}
		int[][] rings = new MinimumCycleBasis(graph).paths();
		for (int i = 0; i < rings.length; i++) {
			rings[i] = Arrays.copyOf(rings[i], rings[i].length - 1); // the path ends where it starts
		}
		return rings;
	}

	/**
	 * Gives the molecule 3D coordinates in place (with dim 3; no other is offered), adding its
	 * implicit hydrogens as atoms.
	 */
	public void clean(int dim) {
		if (dim == 3) {
			CDKAdapter.clean3D(this);
		}
	}

	/** Deep copy: new atoms and bonds at the same places. */
	public Molecule cloneMolecule() {
		Molecule m = new Molecule();
		m.name = name;
		m.dim = dim;
		m.volumetricData = volumetricData;
		for (MolAtom a : atoms) {
			m.add(a.cloneAtom());
		}
		for (MolBond b : bonds) {
			m.add(new MolBond(m.getAtom(indexOf(b.getAtom1())), m.getAtom(indexOf(b.getAtom2())), b.getType()));
		}
		return m;
	}
}
