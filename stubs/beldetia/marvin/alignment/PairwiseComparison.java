/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.marvin.alignment.AlignmentProperties.OrientationType;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rigid superposition of one molecule onto another. Heavy atoms are paired by the orientation rule
 * and nearest position, the least-squares rotation and translation between the pairs is applied,
 * and pairing and fitting repeat until the pairs stay the same. This runs from up to 7 starting
 * orientations: the input one, then the principal axes of both molecules lined up in one of their
 * 6 orders, each with its 4 turns by 180 degrees. The result with the lowest RMSD wins.
 */
public abstract class PairwiseComparison {
	/** Rotations of a cube: signed permutation matrices with determinant +1, 4 per order of axes, identity first. */
	private static final List<double[]> TURNS = new ArrayList<double[]>();
	static {
		int[][] perms = {{0, 1, 2}, {1, 2, 0}, {2, 0, 1}, {0, 2, 1}, {2, 1, 0}, {1, 0, 2}};
		for (int[] p : perms) {
			for (int sg = 0; sg < 8; sg++) {
				double[] s = new double[9];
				for (int r = 0; r < 3; r++) {
					s[r * 3 + p[r]] = ((sg >> r) & 1) == 1 ? -1 : 1;
				}
				if (det(s) > 0) {
					TURNS.add(s);
				}
			}
		}
	}

	final OrientationType rule;
	/** Number of starting orientations tried, 1 to 7. */
	int count;

	PairwiseComparison(OrientationType rule, int count) {
		this.rule = rule;
		this.count = count;
	}

	/**
	 * Moves the atoms of toAlign (in place) onto reference.
	 * @throws AlignmentException if no atoms of the two molecules can pair
	 */
	public void superpose(Molecule reference, Molecule toAlign) throws AlignmentException {
		double[][] r = coords(reference), m = coords(toAlign);
		int[] cr = classes(reference), cm = classes(toAlign);
		double[] best = null;
		double bestRms = Double.MAX_VALUE;
		for (int s = 0; s < Math.min(count, 7) * 4 - 3; s++) {
			double[] t = start(s, r, cr, m, cm);
			int[] pair = null;
			for (int it = 0; it < 30; it++) {
				int[] p = nearest(r, cr, transform(t, m), cm);
				if (Arrays.equals(p, pair)) {
					break;
				}
				pair = p;
				t = fit(r, m, pair);
			}
			double rms = rms(r, transform(t, m), pair);
			if (rms < bestRms) {
				bestRms = rms;
				best = t;
			}
		}
		move(toAlign, best);
	}

	/** Pairing class of each atom under the rule; -1 for hydrogens, which do not pair. */
	private int[] classes(Molecule mol) {
		int[] c = new int[mol.getAtomCount()];
		for (int i = 0; i < c.length; i++) {
			int z = mol.getAtom(i).getAtno();
			c[i] = z == 1 ? -1 : rule == OrientationType.SHAPE ? 0 : rule != OrientationType.PHARMACOPHORE ? z
				: z == 7 || z == 8 ? 1 : z == 6 || z == 16 ? 2 : z == 9 || z == 17 || z == 35 || z == 53 ? 3 : 100 + z;
		}
		return c;
	}

	/** Try s: 0 keeps the input orientation, others line up the principal axes turned by TURNS[s - 1]. Centroids always meet. */
	private static double[] start(int s, double[][] r, int[] cr, double[][] m, int[] cm) {
		double[] gr = centroid(r, cr), gm = centroid(m, cm);
		double[] rot = s == 0 ? TURNS.get(0) : mul(frame(r, cr, gr), mul(TURNS.get(s - 1), transpose(frame(m, cm, gm))));
		double[] t = Arrays.copyOf(rot, 12);
		for (int a = 0; a < 3; a++) {
			t[9 + a] = gr[a] - (rot[3 * a] * gm[0] + rot[3 * a + 1] * gm[1] + rot[3 * a + 2] * gm[2]);
		}
		return t;
	}

	/** For each atom of m with a class, the nearest atom of r with the same class, else -1. */
	private static int[] nearest(double[][] r, int[] cr, double[][] m, int[] cm) {
		int[] pair = new int[m.length];
		for (int k = 0; k < m.length; k++) {
			pair[k] = -1;
			double best = Double.MAX_VALUE;
			for (int j = 0; cm[k] >= 0 && j < r.length; j++) {
				double d = dist2(r[j], m[k]);
				if (cr[j] == cm[k] && d < best) {
					best = d;
					pair[k] = j;
				}
			}
		}
		return pair;
	}

	private static double[] centroid(double[][] x, int[] c) {
		double[] g = new double[3];
		int n = 0;
		for (int i = 0; i < x.length; i++) {
			for (int a = 0; c[i] >= 0 && a < 3; a++) {
				g[a] += x[i][a];
			}
			n += c[i] >= 0 ? 1 : 0;
		}
		for (int a = 0; a < 3; a++) {
			g[a] /= Math.max(n, 1);
		}
		return g;
	}

	/** Principal axes (columns, largest spread first) of the atoms with a class, as a proper rotation. */
	private static double[] frame(double[][] x, int[] c, double[] g) {
		double[][] cov = new double[3][3];
		for (int i = 0; i < x.length; i++) {
			for (int a = 0; c[i] >= 0 && a < 3; a++) {
				for (int b = 0; b < 3; b++) {
					cov[a][b] += (x[i][a] - g[a]) * (x[i][b] - g[b]);
				}
			}
		}
		double[][] v = jacobi(cov);
		Integer[] ord = {0, 1, 2};
		Arrays.sort(ord, (p, q) -> Double.compare(cov[q][q], cov[p][p]));
		double[] f = new double[9];
		for (int a = 0; a < 9; a++) {
			f[a] = v[a / 3][ord[a % 3]];
		}
		if (det(f) < 0) {
			f[2] = -f[2];
			f[5] = -f[5];
			f[8] = -f[8];
		}
		return f;
	}

	/**
	 * Least-squares rotation and translation taking the paired atoms of m (pair[k] = atom of r, or -1)
	 * onto r, by Horn's quaternion method. Returns {rotation row by row, translation}.
	 */
	static double[] fit(double[][] r, double[][] m, int[] pair) throws AlignmentException {
		double[] p = new double[3], q = new double[3];
		int n = 0;
		for (int k = 0; k < m.length; k++) {
			for (int a = 0; pair[k] >= 0 && a < 3; a++) {
				p[a] += m[k][a];
				q[a] += r[pair[k]][a];
			}
			n += pair[k] >= 0 ? 1 : 0;
		}
		if (n == 0) {
			throw new AlignmentException("No atoms of the two molecules can be paired.");
		}
		double[][] s = new double[3][3];
		for (int k = 0; k < m.length; k++) {
			for (int a = 0; pair[k] >= 0 && a < 3; a++) {
				for (int b = 0; b < 3; b++) {
					s[a][b] += (m[k][a] - p[a] / n) * (r[pair[k]][b] - q[b] / n);
				}
			}
		}
		double[][] nm = {
			{s[0][0] + s[1][1] + s[2][2], s[1][2] - s[2][1], s[2][0] - s[0][2], s[0][1] - s[1][0]},
			{s[1][2] - s[2][1], s[0][0] - s[1][1] - s[2][2], s[0][1] + s[1][0], s[2][0] + s[0][2]},
			{s[2][0] - s[0][2], s[0][1] + s[1][0], -s[0][0] + s[1][1] - s[2][2], s[1][2] + s[2][1]},
			{s[0][1] - s[1][0], s[2][0] + s[0][2], s[1][2] + s[2][1], -s[0][0] - s[1][1] + s[2][2]}};
		double[][] v = jacobi(nm);
		int b = 0;
		for (int i = 1; i < 4; i++) {
			b = nm[i][i] > nm[b][b] ? i : b;
		}
		double w = v[0][b], x = v[1][b], y = v[2][b], z = v[3][b];
		double[] t = {w * w + x * x - y * y - z * z, 2 * (x * y - w * z), 2 * (x * z + w * y),
			2 * (x * y + w * z), w * w - x * x + y * y - z * z, 2 * (y * z - w * x),
			2 * (x * z - w * y), 2 * (y * z + w * x), w * w - x * x - y * y + z * z, 0, 0, 0};
		for (int a = 0; a < 3; a++) {
			t[9 + a] = (q[a] - (t[3 * a] * p[0] + t[3 * a + 1] * p[1] + t[3 * a + 2] * p[2])) / n;
		}
		return t;
	}

	/** Eigenvectors (columns of the result) of a symmetric matrix by Jacobi rotations; a ends with the eigenvalues on its diagonal. */
	private static double[][] jacobi(double[][] a) {
		int n = a.length;
		double[][] v = new double[n][n];
		for (int i = 0; i < n; i++) {
			v[i][i] = 1;
		}
		for (int sweep = 0; sweep < 50; sweep++) {
			for (int p = 0; p < n; p++) {
				for (int q = p + 1; q < n; q++) {
					if (Math.abs(a[p][q]) < 1e-15) {
						continue;
					}
					double th = (a[q][q] - a[p][p]) / (2 * a[p][q]);
					double t = (th < 0 ? -1 : 1) / (Math.abs(th) + Math.sqrt(th * th + 1));
					double c = 1 / Math.sqrt(t * t + 1), s = t * c;
					for (int k = 0; k < n; k++) {
						double kp = a[k][p], kq = a[k][q];
						a[k][p] = c * kp - s * kq;
						a[k][q] = s * kp + c * kq;
					}
					for (int k = 0; k < n; k++) {
						double pk = a[p][k], qk = a[q][k];
						a[p][k] = c * pk - s * qk;
						a[q][k] = s * pk + c * qk;
						pk = v[k][p];
						qk = v[k][q];
						v[k][p] = c * pk - s * qk;
						v[k][q] = s * pk + c * qk;
					}
				}
			}
		}
		return v;
	}

	static double rms(double[][] r, double[][] m, int[] pair) {
		double sum = 0;
		int n = 0;
		for (int k = 0; k < m.length; k++) {
			if (pair[k] >= 0) {
				sum += dist2(r[pair[k]], m[k]);
				n++;
			}
		}
		return Math.sqrt(sum / Math.max(n, 1));
	}

	static double[][] coords(Molecule mol) {
		double[][] x = new double[mol.getAtomCount()][];
		for (int i = 0; i < x.length; i++) {
			x[i] = new double[] {mol.getAtom(i).getX(), mol.getAtom(i).getY(), mol.getAtom(i).getZ()};
		}
		return x;
	}

	static double[][] transform(double[] t, double[][] x) {
		double[][] y = new double[x.length][3];
		for (int i = 0; i < x.length; i++) {
			for (int a = 0; a < 3; a++) {
				y[i][a] = t[3 * a] * x[i][0] + t[3 * a + 1] * x[i][1] + t[3 * a + 2] * x[i][2] + t[9 + a];
			}
		}
		return y;
	}

	/** Applies the transformation to every atom of mol. */
	static void move(Molecule mol, double[] t) {
		double[][] y = transform(t, coords(mol));
		for (int i = 0; i < y.length; i++) {
			mol.getAtom(i).setLocation(new DPoint3(y[i][0], y[i][1], y[i][2]));
		}
	}

	private static double dist2(double[] a, double[] b) {
		return (a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]);
	}

	private static double det(double[] m) {
		return m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[3] * m[8] - m[5] * m[6]) + m[2] * (m[3] * m[7] - m[4] * m[6]);
	}

	private static double[] mul(double[] a, double[] b) {
		double[] c = new double[9];
		for (int i = 0; i < 9; i++) {
			c[i] = a[i / 3 * 3] * b[i % 3] + a[i / 3 * 3 + 1] * b[3 + i % 3] + a[i / 3 * 3 + 2] * b[6 + i % 3];
		}
		return c;
	}

	private static double[] transpose(double[] a) {
		return new double[] {a[0], a[3], a[6], a[1], a[4], a[7], a[2], a[5], a[8]};
	}
}
