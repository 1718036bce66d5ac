/*
 * Generates points on a circle of radius _r in the z=0 plane, split into _s equal angular steps,
 * writing one vertex per call into a caller-supplied buffer.
 */
package beldetia.marvin.space.drawing.geom;

import java.nio.FloatBuffer;

public class Circle {
    private final float _r;
    private final int _s; // number of faces

    public static final float R = 1.0f; // default radius
    public static final int S = 20; // default number of faces

    public Circle() {
        _r = R;
        _s = S;
    }

    public Circle(float r, int s) {
        _r = r;
        _s = s;
    }

    public float getR() {
        return _r;
    }
    public int getS() {
        return _s;
    }

    /**
     * Writes x, y, 0 at angle 2π·u/_s, so u from 0 to _s-1 covers one turn and u=_s repeats u=0;
     * e.g. _s=20, u=5 gives angle π/2, about (0, _r, 0).
     */
    public void createVertex( int u, FloatBuffer vertices) {
        final double ds = 2 * Math.PI / _s;

        final float x = _r * (float) Math.cos(ds * u);
        final float y = _r * (float) Math.sin(ds * u);

        vertices.put(x);
        vertices.put(y);
        vertices.put(0f);
    }
}
