/*
 * Generates a torus around the z axis, one vertex and its normal per call. _r2 is the distance
 * from the origin to the tube's centre circle and _r1 the tube radius; _s2 counts the steps around
 * the ring and _s1 the steps around the tube. The normal is computed with GeomCalc, which works on
 * int handles, and each handle created here is released with deleteVector before returning.
 */
package beldetia.marvin.space.drawing.geom;

import beldetia.common.util.GeomCalc;

import java.nio.FloatBuffer;

public class Torus {
    private final float _r1;
    private final float _r2;
    private final int _s1;
    private final int _s2;

    public static final float R1 = 0.1f;
    public static final float R2 = 1.0f;
    public static final int S1 = 10;
    public static final int S2 = 20;

    public Torus() {
        _r1 = R1;
        _r2 = R2;
        _s1 = S1;
        _s2 = S2;
    }

    public Torus(float r1, float r2, int s1, int s2) {
        _r1 = r1;
        _r2 = r2;
        _s1 = s1;
        _s2 = s2;
    }

    public final float getR1() {
        return _r1;
    }

    public final float getR2() {
        return _r2;
    }

    public final int getS1() {
        return _s1;
    }

    public final int getS2() {
        return _s2;
    }

    /**
     * u indexes the ring angle 2π·u/_s2 and v the tube angle 2π·v/_s1. With the defaults, u=0, v=0
     * gives (1.1, 0, 0) with normal (1,0,0), and v=5 reaches the inner edge at x=0.9.
     */
    public void createVertex(int u, int v, FloatBuffer vertices, FloatBuffer normals) {
        final double ds1 = 2 * Math.PI / _s1;
        final double ds2 = 2 * Math.PI / _s2;

        final float x = (_r2 + _r1 * (float)Math.cos(ds1 * v)) * (float)Math.cos(ds2 * u);
        final float y = (_r2 + _r1 * (float)Math.cos(ds1 * v)) * (float)Math.sin(ds2 * u);
        final float z = _r1 * (float)Math.sin(ds1 * v);

        vertices.put(x);
        vertices.put(y);
        vertices.put(z);

        // The normal points from the tube centre line out through the surface.
        int n = GeomCalc.newVector(
                (float)Math.cos(ds2 * u) * (float)Math.cos(ds1 * v),
                (float)Math.sin(ds2 * u) * (float)Math.cos(ds1 * v),
                (float)Math.sin(ds1 * v));
        // The components already form a unit vector, because cos² + sin² = 1 at both levels, so
        // normalize changes at most rounding.
        GeomCalc.normalize(n);
        normals.put(GeomCalc.getX(n));
        normals.put(GeomCalc.getY(n));
        normals.put(GeomCalc.getZ(n));
        GeomCalc.deleteVector(n);
    }
}
