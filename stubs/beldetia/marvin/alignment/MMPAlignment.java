/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.license.LicenseException;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 * Superposes one molecule onto a reference through their largest common connected substructure
 * (atoms by element, bonds by type, found by a backtracking search with a step limit). Among
 * equally large substructures the one that fits best in 3D is taken.
 */
public class MMPAlignment {
	private static final int STEP_LIMIT = 20000;
	private final Molecule reference, toAlign;
	private int[][] br, ba;
	private double[][] xr, xa;
	private int[] map, best;
	private boolean[] used, excluded;
	private int size, bestSize, steps;
	private double bestRms;

	public MMPAlignment(Molecule reference, Molecule toAlign) {
		this.reference = reference;
		this.toAlign = toAlign;
	}

	/**
	 * Standardises a molecule for alignment: a copy without hydrogens.
	 * @param licensed licensed preprocessing, which needs a licence there is none of
	 * @throws LicenseException always when licensed is true
	 */
	public static Molecule preprocess(Molecule m, boolean licensed) {
		if (licensed) {
			throw new LicenseException("Licensed alignment preprocessing is not available: there is no licence.");
		}
		Molecule c = m.cloneMolecule(), ret = new Molecule();
		ret.setName(m.getName());
		ret.setDim(m.getDim());
		for (int i = 0; i < c.getAtomCount(); i++) {
			if (c.getAtom(i).getAtno() != 1) {
				ret.add(c.getAtom(i));
			}
		}
		for (int i = 0; i < c.getBondCount(); i++) {
			MolBond b = c.getBond(i);
			if (b.getAtom1().getAtno() != 1 && b.getAtom2().getAtno() != 1) {
				ret.add(b);
			}
		}
		return ret;
	}

	/** Superposes a copy of toAlign onto a copy of the reference. */
	public MMPAlignmentResult calculate() throws AlignmentException {
		Molecule r = reference.cloneMolecule(), a = toAlign.cloneMolecule();
		br = bonds(r);
		ba = bonds(a);
		xr = PairwiseComparison.coords(r);
		xa = PairwiseComparison.coords(a);
		map = new int[xr.length];
		Arrays.fill(map, -1);
		best = map.clone();
		used = new boolean[xa.length];
		excluded = new boolean[xr.length];
		bestSize = steps = 0;
		for (int i = 0; i < xr.length; i++) {
			for (int k = 0; k < xa.length; k++) {
				if (fits(i, k)) {
					extend(i, k);
				}
			}
			excluded[i] = true;
		}
		PairwiseComparison.move(a, PairwiseComparison.fit(xr, xa, invert(best)));
		return new MMPAlignmentResult(r, a);
	}

	/** Maps reference atom i to atom k of toAlign, searches on, and takes the pair back. */
	private void extend(int i, int k) throws AlignmentException {
		map[i] = k;
		used[k] = true;
		size++;
		search();
		size--;
		used[k] = false;
		map[i] = -1;
	}

	/** Grows the mapping by the first unmapped reference atom bonded to a mapped one: each partner, or none. */
	private void search() throws AlignmentException {
		if (++steps > STEP_LIMIT) {
			return;
		}
		int f = -1, free = 0;
		for (int i = 0; i < xr.length; i++) {
			if (map[i] < 0 && !excluded[i]) {
				free++;
				for (int j = 0; f < 0 && j < xr.length; j++) {
					f = map[j] >= 0 && br[i][j] != 0 ? i : -1;
				}
			}
		}
		if (f < 0) {
			double rms = PairwiseComparison.rms(xr, PairwiseComparison.transform(
				PairwiseComparison.fit(xr, xa, invert(map)), xa), invert(map));
			if (size > bestSize || size == bestSize && rms < bestRms) {
				bestSize = size;
				bestRms = rms;
				best = map.clone();
			}
			return;
		}
		if (size + free < bestSize) {
			return;
		}
		for (int k = 0; k < xa.length; k++) {
			if (!used[k] && fits(f, k)) {
				extend(f, k);
			}
		}
		excluded[f] = true;
		search();
		excluded[f] = false;
	}

	/** Same element, and the same bonds (or none) to every mapped atom. */
	private boolean fits(int i, int k) {
		if (reference.getAtom(i).getAtno() != toAlign.getAtom(k).getAtno()) {
			return false;
		}
		for (int j = 0; j < xr.length; j++) {
			if (map[j] >= 0 && br[i][j] != ba[k][map[j]]) {
				return false;
			}
		}
		return true;
	}

	/** For each atom of toAlign, its reference atom or -1. */
	private int[] invert(int[] m) {
		int[] pair = new int[xa.length];
		Arrays.fill(pair, -1);
		for (int i = 0; i < m.length; i++) {
			if (m[i] >= 0) {
				pair[m[i]] = i;
			}
		}
		return pair;
	}

	/** Bond types between atoms, 0 for none. */
	private static int[][] bonds(Molecule m) {
		int[][] b = new int[m.getAtomCount()][m.getAtomCount()];
		for (int i = 0; i < m.getBondCount(); i++) {
			int p = m.indexOf(m.getBond(i).getAtom1()), q = m.indexOf(m.getBond(i).getAtom2());
			b[p][q] = b[q][p] = m.getBond(i).getType();
		}
		return b;
	}
}
