/*
 * Generates a sphere centered on the origin, one vertex and its unit normal per call, from a pair
 * of angle indices.
 */
package beldetia.marvin.space.drawing.geom;

import java.nio.FloatBuffer;

public class Sphere {
    private float _r;
    private int _t;

    public static final float R = 1.0f; // default radius
    public static final int T = 16; // default slices

    public Sphere() {
        _r = R;
        _t = T;
    }

    public Sphere(float r, int t) {
        _r = r;
        _t = t;
    }

    public float getR() {
        return _r;
    }

    public int getT() {
        return _t;
    }

    /**
     * Both angles use the step 2π/_t. u is the angle from +z (pole at u=0, equator at u=_t/4,
     * opposite pole at u=_t/2), and v is the angle around z. E.g. _t=16, u=4, v=0 gives (_r, 0,
     * 0). The normal is the position divided by its own length.
     */
    public void createVertex(int u, int v, FloatBuffer vertices, FloatBuffer normals) {
        // delta angle (radians)
        final double d = 2.0 * Math.PI / _t;
        final double sinU = Math.sin(d * u);
        final double cosV = Math.cos(d * v);
        final double sinV = Math.sin(d * v);
        final double cosU = Math.cos(d * u);

        final double x = _r * sinU * cosV;
        final double y = _r * sinU * sinV;
        final double z = _r * cosU;

        vertices.put((float)x);
        vertices.put((float)y);
        vertices.put((float)z);    
        
        final double normLen = Math.sqrt(x*x + y*y + z*z);
        normals.put((float)(x/normLen));
        normals.put((float)(y/normLen));
        normals.put((float)(z/normLen));
    }
}
