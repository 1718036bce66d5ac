/*
 * Generates the side surface of a cylinder along +z, from z=0 to z=_h, one vertex and its normal
 * per call, on a grid of _s angular steps by _seg height segments.
 */
package beldetia.marvin.space.drawing.geom;

import java.nio.FloatBuffer;

public class Cylinder {
    private final float _r;
    private final float _h;
    private final int _s;   //number of faces
    private final int _seg; //number of height segments

    public static final float R = 1f; //default radius
    public static final int S = 20; //default 20 faces
    public static final float H = 1f; //1 height
    public static final int SEG = 1; //default 1 height segment

    public Cylinder() {
        _r = R;
        _s = S;
        _h = H;
        _seg = SEG;
    }

    public Cylinder(float r, float h, int s, int seg) {
        _r = r;
        _s = s;
        _h = h;
        _seg = seg;
    }

    public float getR() {
        return _r;
    }

    public int getS() {
        return _s;
    }

    public int getSeg() {
        return _seg;
    }

    public float getHeight() {
        return _h;
    }

    /**
     * v picks the angle 2π·v/_s and u the height (u/_seg)·_h; with the defaults (_seg=1, _h=1),
     * u=0 gives z=0 and u=1 gives z=1. The normal is the unit radial direction (cos, sin, 0),
     * independent of _r and height. Each call writes three floats to each buffer.
     */
    public void createVertex(int u, int v, FloatBuffer vertices, FloatBuffer normals) {
        final double ds = 2 * Math.PI / _s;

        final float dx = (float) Math.cos(ds * v);
        final float dy = (float) Math.sin(ds * v);
        final float x = _r * dx;
        final float y = _r * dy;
        final float z = (u/(float)_seg) * _h;
        
        vertices.put(x);
        vertices.put(y);
        vertices.put(z);
        //z is trivially 0
        normals.put(dx);
        normals.put(dy);
        normals.put(0f);
    }
}
