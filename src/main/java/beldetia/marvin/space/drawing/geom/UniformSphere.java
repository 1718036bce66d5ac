/*
 * Builds a sphere as a triangle list. It starts from an octahedron with vertices at ±radius on
 * each axis, and for each level past the first it splits every triangle into four through its edge
 * midpoints, pushed out to the sphere. createVertices writes three vertices and three normals per
 * triangle into the caller's buffers, with the normals being the vertex positions themselves. The
 * axis vertex arrays and center are static, so every instance shares them, and each createVertices
 * call rewrites the axis arrays with its own radius.
 */
package beldetia.marvin.space.drawing.geom;

import beldetia.common.util.GeomCalc;

import java.nio.FloatBuffer;

/**
 * A class for creating sphere objects with uniform polygons.
 * Uses the subdivision of an octahedron to create polygons.
 */
public class UniformSphere {
    /**
     * Static, so both setCenter overloads act on one array shared by every instance: the array
     * version replaces the reference, while the float version writes into whichever array is
     * current.
     */
    private static float[] center = {0f, 0f, 0f}; // center
    private float radius = 1f; // default radius.
    /**
     * Static and mutable: createVertices overwrites the nonzero component with ±radius, and the
     * octahedron rows point at these same arrays.
     */
    private static float[] XPLUS = {1f, 0f, 0f};
    private static float[] XMIN = {-1f, 0f, 0f};
    private static float[] YPLUS = {0f, 1f, 0f};
    private static float[] YMIN = {0f, -1f, 0f};
    private static float[] ZPLUS = {0f, 0f, 1f};
    private static float[] ZMIN = {0f, 0f, -1f};
    /**
     * Eight faces, each made of three of the shared axis arrays, so scaling those arrays scales
     * this table too.
     */
    private static final float[][][] octahedron = {
        {XPLUS, YPLUS, ZPLUS}, {YPLUS, XMIN, ZPLUS},
        {XMIN, YMIN, ZPLUS}, {YMIN, XPLUS, ZPLUS},
        {XPLUS, ZMIN, YPLUS}, {YPLUS, ZMIN, XMIN},
        {XMIN, ZMIN, YMIN}, {YMIN, ZMIN, XPLUS}
    };
    private static final int DEFAULT_VERTEX_COUNT = 6;
    /**
     * Triangle count of the base octahedron; each subdivision level multiplies it by four.
     */
    public static final int DEFAULT_TRIANGLE_COUNT = 8; // default number of triangle faces
    public static final int MAX_LEVEL = 4; // default maximum number of subdivisions
    /**
     * Level 1 is the plain octahedron, and n levels give 8·4^(n-1) triangles; e.g. 4 gives 512.
     */
    private int maxlevel = MAX_LEVEL; // number of recursive subdivision levels

    public UniformSphere() {
    }

    public UniformSphere(float radius, int precision) {
        this.radius = radius;
        this.maxlevel = precision;
    }

    public int getMaxLevel() {
        return maxlevel;
    }

    public float getRadius() {
        return radius;
    }

    public float[] getCenter() {
        return center;
    }

    public void setCenter(float[] c) {
        center = c;
    }

    public void setCenter(float x, float y, float z) {
        center[0] = x;
        center[1] = y;
        center[2] = z;
    }

    public int getPrecision() {
        return maxlevel;
    }

    public void setPrecision(int n) {
        maxlevel = n;
    }

    public void createVertices(FloatBuffer vertices, FloatBuffer normals) {
        float[][][] polyhedron = new float[DEFAULT_TRIANGLE_COUNT][3][3];
        // Copies only the row references, so the base triangles still point at the static axis
        // arrays.
        System.arraycopy(octahedron, 0, polyhedron, 0, octahedron.length);
        // The scaling comes after the copy but still applies, because the copied rows reference
        // these same arrays.
        XPLUS[0] = radius;
        XMIN[0] = -radius;
        YPLUS[1] = radius;
        YMIN[1] = -radius;
        ZPLUS[2] = radius;
        ZMIN[2] = -radius;
        int level = 1;
        // The loop runs maxlevel-1 times, so a maxlevel of 1 or less leaves the octahedron
        // unchanged.
        while (level < maxlevel) {
            float[][][] newPolyhedron = new float[polyhedron.length * 4][3][3];
            for (int i = 0; i < polyhedron.length; i++) {
                float[][] triangle = polyhedron[i];
                // GeomCalc returns int handles. Each midpoint is normalized and scaled to radius
                // so the new vertices lie on the sphere, then copied out with getFloatVector, and
                // the handles are released at the end of each triangle.
                int m01 = GeomCalc.half(triangle[0], triangle[1]);
                int m12 = GeomCalc.half(triangle[1], triangle[2]);
                int m02 = GeomCalc.half(triangle[0], triangle[2]);
                GeomCalc.normalize(m01);
                GeomCalc.normalize(m12);
                GeomCalc.normalize(m02);
                GeomCalc.scale(m01, radius);
                GeomCalc.scale(m12, radius);
                GeomCalc.scale(m02, radius);
                // The four children are corner 0 with its two adjacent midpoints, corner 2
                // likewise, the middle triangle of the three midpoints, and corner 1 likewise.
                // E.g. the face (X+, Y+, Z+) at radius 1 yields X+, about (0.707,0.707,0) and
                // about (0.707,0,0.707).
                float[][] newTriangle = newPolyhedron[i * 4];
                newTriangle[0] = triangle[0];
                newTriangle[1] = GeomCalc.getFloatVector(m01);
                newTriangle[2] = GeomCalc.getFloatVector(m02);
                newTriangle = newPolyhedron[i * 4 + 1];
                newTriangle[0] = GeomCalc.getFloatVector(m12);
                newTriangle[1] = triangle[2];
                newTriangle[2] = GeomCalc.getFloatVector(m02);
                newTriangle = newPolyhedron[i * 4 + 2];
                newTriangle[0] = GeomCalc.getFloatVector(m01);
                newTriangle[1] = GeomCalc.getFloatVector(m12);
                newTriangle[2] = GeomCalc.getFloatVector(m02);
                newTriangle = newPolyhedron[i * 4 + 3];
                newTriangle[0] = GeomCalc.getFloatVector(m01);
                newTriangle[1] = triangle[1];
                newTriangle[2] = GeomCalc.getFloatVector(m12);
                GeomCalc.deleteVector(m01);
                GeomCalc.deleteVector(m12);
                GeomCalc.deleteVector(m02);
            }
            // The new level becomes the input of the next pass; corners are carried over as
            // references to the parent's arrays.
            polyhedron = new float[newPolyhedron.length][3][3];
            System.arraycopy(newPolyhedron, 0, polyhedron, 0, newPolyhedron.length);
            ++level;
        }
        // Each triangle writes nine floats to each buffer, so both need room for
        // 9·8·4^(maxlevel-1) floats, which is 4608 each at the default level.
        for (int i = 0; i < polyhedron.length; ++i) {
            //make triangle faces
            vertices.put(polyhedron[i][0]);
            vertices.put(polyhedron[i][1]);
            vertices.put(polyhedron[i][2]);
            //make normals to the triangle
            normals.put(polyhedron[i][0]);          // normal for the first point
            normals.put(polyhedron[i][1]);          // normal for the second point
            normals.put(polyhedron[i][2]);          // normal for the third point
        }
    }

    private void subdivide() {
    }
}
