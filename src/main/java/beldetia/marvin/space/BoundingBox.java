/*
 * Keeps an axis-aligned box as min and max corners, plus a center and a half-diagonal radius
 * derived from them, and can draw its twelve edges as white OpenGL lines. The box grows point by
 * point or box by box, and the initialised flag lets the first merged point or box define it
 * outright. Setting and merging change only the corners. Center and radius stay stale until
 * ready() runs, which the bounds constructor and extend() do themselves. So bounds must be set or
 * merged first, and ready() called before the center or radius is read.
 */
package beldetia.marvin.space;

import javax.media.opengl.GL2;

public class BoundingBox {
    private float[] min = new float[3];
    private float[] max = new float[3];
    private float[] center = new float[3];
    /**
     * Half the length of the box diagonal, valid only after ready() or extend() has run.
     */
    private double radius;
    /**
     * False until bounds are set or the first point or box is merged, so the first one defines the
     * box instead of being compared against zeros.
     */
    private boolean initialised = false;
    
    public BoundingBox() {
        
    }

    /**
     * Unlike the no-argument constructor, this one leaves center and radius ready to read.
     */
    public BoundingBox(float minx, float miny, float minz, float maxx, float maxy, float maxz) {
        set(minx, miny, minz, maxx, maxy, maxz);
        ready();
    }

    @Override
    public void finalize() {
        min = null;
        max = null;
        center = null;
    }

    public void draw(GL2 gl) {

        // Lighting is turned off so the lines show the flat white colour instead of being shaded;
        // it is turned back on at the end whatever its state was before.
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glEnable(GL2.GL_BLEND);
        
        gl.glColor3d(1.0, 1.0, 1.0);
        // GL_LINES joins vertices in consecutive pairs, so each two vertex calls below form one
        // edge: 24 vertices for 12 edges. Moving a single call would shift every later pair.
        gl.glBegin(GL2.GL_LINES);
        //Edges from the min corner
        gl.glVertex3fv(min, 0);
        gl.glVertex3f(min[0], min[1], max[2]);
        gl.glVertex3fv(min, 0);
        gl.glVertex3f(min[0], max[1], min[2]);
        gl.glVertex3fv(min, 0);
        gl.glVertex3f(max[0], min[1], min[2]);
        //Edges from the max corner
        gl.glVertex3fv(max, 0);
        gl.glVertex3f(max[0], max[1], min[2]);
        gl.glVertex3fv(max, 0);
        gl.glVertex3f(max[0], min[1], max[2]);
        gl.glVertex3fv(max, 0);
        gl.glVertex3f(min[0], max[1], max[2]);
        //Remaining edges
        gl.glVertex3f(min[0], max[1], max[2]);
        gl.glVertex3f(min[0], max[1], min[2]);

        gl.glVertex3f(min[0], max[1], max[2]);
        gl.glVertex3f(min[0], min[1], max[2]);
        gl.glVertex3f(max[0], min[1], max[2]);

        gl.glVertex3f(min[0], min[1], max[2]);
        gl.glVertex3f(max[0], min[1], max[2]);
        gl.glVertex3f(max[0], min[1], min[2]);

        gl.glVertex3f(max[0], max[1], min[2]);
        gl.glVertex3f(min[0], max[1], min[2]);
        
        gl.glVertex3f(max[0], max[1], min[2]);
        gl.glVertex3f(max[0], min[1], min[2]);
        gl.glEnd();

        gl.glDisable(GL2.GL_BLEND);
        gl.glEnable(GL2.GL_LIGHTING);
    }

    public float minx() {
        return min[0];
    }
    public float miny() {
        return min[1];
    }
    public float minz() {
        return min[2];
    }

    public float getMinX() {
        return min[0];
    }
    public float getMinY() {
        return min[1];
    }
    public float getMinZ() {
        return min[2];
    }

    public void setMin(float minx, float miny, float minz) {
        min[0] = minx;
        min[1] = miny;
        min[2] = minz;
    }

    public void setMinX(float v) {
        min[0] = v;
    }

    public void setMinY(float v) {
        min[1] = v;
    }

    public void setMinZ(float v) {
        min[2] = v;
    }



    public float maxx() {
        return max[0];
    }
    public float maxy() {
        return max[1];
    }
    public float maxz() {
        return max[2];
    }

    public float getMaxX() {
        return max[0];
    }
    public float getMaxY() {
        return max[1];
    }
    public float getMaxZ() {
        return max[2];
    }

    public void setMax(float maxx, float maxy, float maxz) {
        max[0] = maxx;
        max[1] = maxy;
        max[2] = maxz;
    }

    public void setMaxX(float v) {
        max[0] = v;
    }

    public void setMaxY(float v) {
        max[1] = v;
    }

    public void setMaxZ(float v) {
        max[2] = v;
    }

    public float centerx() {
        return center[0];
    }
    public float centery() {
        return center[1];
    }
    public float centerz() {
        return center[2];
    }

    /**
     * Returns corners and center to zero and clears initialised, so the next merged point replaces
     * the zeros instead of being compared with them. The radius keeps its old value until ready()
     * runs.
     */
    public void clear() {
        min[0] = 0f;
        min[1] = 0f;
        min[2] = 0f;
        max[0] = 0f;
        max[1] = 0f;
        max[2] = 0f;
        center[0] = 0f;
        center[1] = 0f;
        center[2] = 0f;
        initialised = false;
    }

    /**
     * Must run after any set or merge before center or radius is read, since those calls update
     * neither.
     */
    public void ready() {
        setCenter();
        computeRadius();
    }
    
    /**
     * Marks the box initialised, so a later setWithCondition grows these bounds.
     */
    public void set(float minx, float miny, float minz, float maxx, float maxy, float maxz) {
        setMin(minx, miny, minz);
        setMax(maxx, maxy, maxz);
        initialised = true;
    }

    /**
     * Example: on a fresh box, (1,2,3) makes both min and max (1,2,3); then (-1,5,0) gives min
     * (-1,2,0) and max (1,5,3).
     */
    public void setWithCondition(float x, float y, float z) {
        if (!initialised) {
            set(x, y, z, x, y, z);
            initialised = true;
            return;
        }
        if (min[0] > x) min[0] = x;
        if (max[0] < x) max[0] = x;

        if (min[1] > y) min[1] = y;
        if (max[1] < y) max[1] = y;

        if (min[2] > z) min[2] = z;
        if (max[2] < z) max[2] = z;
    }

    public void setWithCondition(BoundingBox bb) {
        // A box with no positive width along x is skipped entirely, even if it has extent along y
        // or z. This includes a cleared or never-set box whose corners are all zero.
        if (bb.maxx() - bb.minx() <= 0) return;
        if (!initialised) {
            set(bb.getMinX(), bb.getMinY(), bb.getMinZ(), bb.getMaxX(), bb.getMaxY(), bb.getMaxZ());
            initialised = true;
            return;
        }
        if (min[0] > bb.getMinX()) min[0] = bb.getMinX();
        if (max[0] < bb.getMaxX()) max[0] = bb.getMaxX();

        if (min[1] > bb.getMinY()) min[1] = bb.getMinY();
        if (max[1] < bb.getMaxY()) max[1] = bb.getMaxY();

        if (min[2] > bb.getMinZ()) min[2] = bb.getMinZ();
        if (max[2] < bb.getMaxZ()) max[2] = bb.getMaxZ();
    }

    /**
     * Pads each face by v, so the box grows by 2v on every axis; with v = 1, an x range of 0 to 2
     * becomes -1 to 3. A negative v shrinks it.
     */
    public void extend(float v) {
        for (int i = 0; i < 3; i++) {
            min[i] -= v;
            max[i] += v;
        }
        ready();
    }

    /**
     * Returns the x, y, z coordinates of the bounding box center
     * @return the x, y, z coordinates
     */
    public float[] getBoundingCenter() {
        // Returns the internal array, not a copy, so a caller writing to it moves the center this
        // box reports.
        return center;
    }

    private void setCenter() {
        center[0] = (min[0] + max[0]) / 2f;
        center[1] = (min[1] + max[1]) / 2f;
        center[2] = (min[2] + max[2]) / 2f;
    }

    public double getBoundingRadius() {
        return radius;
    }

    /**
     * Inclusive on every face, so points exactly on the boundary count as inside.
     */
    public boolean contains(float x, float y, float z) {
        return x >= minx() && y >= miny() && z >= minz() && x <= maxx() && y <= maxy() && z <= maxz();
    }

    /**
     * Shifts corners and center together, so they stay consistent without ready(). The radius is
     * left as is because the size does not change.
     */
    public void translate(float v[]) {
        min[0] += v[0];
        max[0] += v[0];
        center[0] += v[0];
        min[1] += v[1];
        max[1] += v[1];
        center[1] += v[1];
        min[2] += v[2];
        max[2] += v[2];
        center[2] += v[2];
    }

    private void computeRadius() {
        // The box diagonal halved: for extents 2, 3 and 6 the diagonal is sqrt(4+9+36) = 7, so the
        // radius is 3.5.
        radius = Math.sqrt( Math.pow((max[2] - min[2]), 2) + Math.pow((max[1] - min[1]), 2) + Math.pow((max[0] - min[0]), 2) );
        radius /= 2.0;
    }
    
    /**
     * Reports only the corners; center and radius are left out.
     */
    public String toString() {
        String ret = "";
        ret += "Min: "+minx()+", "+miny()+", "+minz()+"\n";
        ret += "Max: "+maxx()+", "+maxy()+", "+maxz()+"\n";
        return ret;
    }
}
