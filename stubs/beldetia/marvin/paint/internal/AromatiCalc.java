/* Stand-in for the outside chemistry library's aromatic ring finder: a small working replacement written for this project. */
package beldetia.marvin.paint.internal;

import java.util.ArrayList;
import java.util.HashMap;

import beldetia.struc.DPoint3;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Picks the aromatic rings: all bonds aromatic (type 4), or a planar ring whose atoms give
 * 4n+2 pi electrons (one from each atom with a double bond, two from an N, O, S, P or Se
 * atom with single bonds only).
 */
public class AromatiCalc {
	private final DPoint3[] coords;
	private final Molecule mol;
	private final HashMap<Long, Integer> bondTypes = new HashMap<Long, Integer>();
	private final boolean[] piBond;

	public AromatiCalc(DPoint3[] coords, Molecule mol) {
		this.coords = coords;
		this.mol = mol;
		piBond = new boolean[mol.getAtomCount()];
		for (int i = 0; i < mol.getBondCount(); i++) {
			MolBond b = mol.getBond(i);
			int a1 = mol.indexOf(b.getAtom1()), a2 = mol.indexOf(b.getAtom2());
			bondTypes.put(key(a1, a2), b.getType());
			if (b.getType() == 2 || b.getType() == 4) {
				piBond[a1] = piBond[a2] = true;
			}
		}
	}

	/** The aromatic rings among the candidates (indices into sssr), as atom indices. */
	public ArrayList<ArrayList<Integer>> getAromaticRings(ArrayList<Integer> candidateRingIdx, int[][] sssr) {
		ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>();
		for (int c : candidateRingIdx) {
			int[] ring = sssr[c];
			boolean allAromatic = true;
			int electrons = 0;
			ArrayList<Integer> atoms = new ArrayList<Integer>();
			for (int k = 0; k < ring.length; k++) {
				Integer t = bondTypes.get(key(ring[k], ring[(k + 1) % ring.length]));
				allAromatic &= t != null && t == 4;
				int z = mol.getAtom(ring[k]).getAtno(); // 99: a saturated carbon or the like breaks the ring
				electrons += piBond[ring[k]] ? 1 : z == 7 || z == 8 || z == 15 || z == 16 || z == 34 ? 2 : 99;
				atoms.add(ring[k]);
			}
			if (allAromatic || electrons % 4 == 2 && electrons < 99 && planar(ring)) {
				result.add(atoms);
			}
		}
		return result;
	}

	/** Every ring atom within 0.25 Angstrom of the plane of the first three. */
	private boolean planar(int[] ring) {
		DPoint3 p = coords[ring[0]], q = coords[ring[1]], r = coords[ring[2]];
		double ux = q.x - p.x, uy = q.y - p.y, uz = q.z - p.z, vx = r.x - p.x, vy = r.y - p.y, vz = r.z - p.z;
		double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
		double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
		for (int a : ring) {
			DPoint3 s = coords[a];
			if (Math.abs((s.x - p.x) * nx + (s.y - p.y) * ny + (s.z - p.z) * nz) > 0.25 * len) {
				return false;
			}
		}
		return true;
	}

	private static long key(int a, int b) {
		return Math.min(a, b) * 4294967296L + Math.max(a, b);
	}
}
