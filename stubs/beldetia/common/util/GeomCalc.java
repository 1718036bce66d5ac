/* Stand-in for the outside library's vector calculator: a small working replacement written for this project. */
package beldetia.common.util;

import java.util.ArrayList;

/**
 * Vectors held in a pool and addressed by int handles. Every handle made here must be released
 * with deleteVector. A handle can also hold a 4x4 matrix: getMatrix turns its storage into a
 * float[16] (identity at first) that the caller fills in place. All pool access is synchronized.
 */
public class GeomCalc {

	private static final ArrayList<float[]> pool = new ArrayList<float[]>();
	private static final ArrayList<Integer> free = new ArrayList<Integer>();

	private static synchronized int store(float x, float y, float z) {
		float[] v = {x, y, z};
		if (free.isEmpty()) {
			pool.add(v);
			return pool.size() - 1;
		}
		int h = free.remove(free.size() - 1);
		pool.set(h, v);
		return h;
	}

	private static synchronized float[] v(int h) {
		return pool.get(h);
	}

	public static int newVector() {
		return store(0, 0, 0);
	}

	public static int newVector(double x, double y, double z) {
		return store((float)x, (float)y, (float)z);
	}

	public static synchronized void setVector(int h, double x, double y, double z) {
		float[] v = v(h);
		v[0] = (float)x; v[1] = (float)y; v[2] = (float)z;
	}

	public static synchronized void deleteVector(int h) {
		pool.set(h, null);
		free.add(h);
	}

	public static float getX(int h) { return v(h)[0]; }
	public static float getY(int h) { return v(h)[1]; }
	public static float getZ(int h) { return v(h)[2]; }

	/** The pooled storage itself; valid until deleteVector. */
	public static float[] getVector(int h) {
		return v(h);
	}

	/** A new copy of the xyz components. */
	public static synchronized float[] getFloatVector(int h) {
		float[] v = v(h);
		return new float[] {v[0], v[1], v[2]};
	}

	public static synchronized void normalize(int h) {
		float[] v = v(h);
		float l = (float)Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);
		v[0] /= l; v[1] /= l; v[2] /= l;
	}

	public static synchronized void scale(int h, float f) {
		float[] v = v(h);
		v[0] *= f; v[1] *= f; v[2] *= f;
	}

	/** New handle holding the midpoint of a and b. */
	public static int half(float[] a, float[] b) {
		return store((a[0]+b[0])/2, (a[1]+b[1])/2, (a[2]+b[2])/2);
	}

	public static synchronized int sub(int a, int b) {
		float[] p = v(a), q = v(b);
		return store(p[0]-q[0], p[1]-q[1], p[2]-q[2]);
	}

	public static synchronized int cross(int a, int b) {
		float[] p = v(a), q = v(b);
		return store(p[1]*q[2]-p[2]*q[1], p[2]*q[0]-p[0]*q[2], p[0]*q[1]-p[1]*q[0]);
	}

	public static synchronized int mult(int a, float f) {
		float[] p = v(a);
		return store(p[0]*f, p[1]*f, p[2]*f);
	}

	/** a += b in place. */
	public static synchronized void increase(int a, int b) {
		float[] p = v(a), q = v(b);
		p[0] += q[0]; p[1] += q[1]; p[2] += q[2];
	}

	private static double dot(float[] p, float[] q) {
		return p[0]*q[0] + p[1]*q[1] + p[2]*q[2];
	}

	/** Angle between two vectors in radians. */
	public static synchronized double angleRadian(int v1, int v2) {
		float[] p = v(v1), q = v(v2);
		double c = dot(p, q) / Math.sqrt(dot(p, p) * dot(q, q));
		return Math.acos(Math.max(-1, Math.min(1, c)));
	}

	/** Angle p1-p2-p3 at p2 in degrees. */
	public static synchronized double angle(int p1, int p2, int p3) {
		int a = sub(p1, p2), b = sub(p3, p2);
		double r = angleRadian(a, b);
		deleteVector(a);
		deleteVector(b);
		return Math.toDegrees(r);
	}

	/**
	 * Torsion a-b-c-d in degrees in (-180, 180], with the sign opposite to the IUPAC convention
	 * (the secondary structure detection's boxes expect it): trans gives 180.
	 */
	public static synchronized double dihedral(int a, int b, int c, int d) {
		float[] pa = v(a), pb = v(b), pc = v(c), pd = v(d);
		float[] b1 = {pb[0]-pa[0], pb[1]-pa[1], pb[2]-pa[2]};
		float[] b2 = {pc[0]-pb[0], pc[1]-pb[1], pc[2]-pb[2]};
		float[] b3 = {pd[0]-pc[0], pd[1]-pc[1], pd[2]-pc[2]};
		float[] n1 = crossOf(b1, b2), n2 = crossOf(b2, b3);
		// IUPAC torsion = atan2(|b2| b1.(b2 x b3), n1.n2)
		double t = -Math.toDegrees(Math.atan2(Math.sqrt(dot(b2, b2)) * dot(b1, n2), dot(n1, n2)));
		return t <= -180 ? t + 360 : t;
	}

	private static float[] crossOf(float[] p, float[] q) {
		return new float[] {p[1]*q[2]-p[2]*q[1], p[2]*q[0]-p[0]*q[2], p[0]*q[1]-p[1]*q[0]};
	}

	/** Sets a 4x4 column-major matrix to identity. */
	public static void setIdentity(float[] m) {
		for (int i = 0; i < 16; i++)
			m[i] = i % 5 == 0 ? 1 : 0;
	}

	/**
	 * The 4x4 column-major matrix stored under a handle (made with newVector). The first call
	 * replaces the handle's vector with an identity matrix; the array returned is the storage
	 * itself, so the caller fills it in place. Released with deleteVector.
	 */
	public static synchronized float[] getMatrix(int h) {
		float[] m = v(h);
		if (m.length != 16) {
			m = new float[16];
			setIdentity(m);
			pool.set(h, m);
		}
		return m;
	}
}
