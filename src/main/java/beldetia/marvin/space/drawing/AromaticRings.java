/*
 * Draws a marker inside each aromatic ring of a molecule. The constructor offers every ring from
 * mol.getSSSR() to AromatiCalc together with the atom coordinates. For each ring AromatiCalc
 * returns, it derives a centre, a rotation and a radius and builds an AromaticRing. All markers go
 * into one DrawableCollection, which the remaining methods forward to.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.paint.internal.AromatiCalc;
import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashMap;

public class AromaticRings implements IDrawable {

    protected IDrawable _ringList;

    public AromaticRings(int drawType, Molecule mol) throws Exception {

        int[][] sssr = mol.getSSSR();

        // The candidate list holds every SSSR index, from 0 to sssr.length - 1.
        ArrayList<Integer> rings = new ArrayList<Integer>();
        for (int i = 0, end = sssr.length; i < end; ++i) {
            rings.add(i);
        }
        // Coordinates are copied into a fresh array indexed like the molecule's atoms.
        DPoint3[] atomCoords = new DPoint3[mol.getAtomCount()];
        for (int i = 0; i < atomCoords.length; ++i) {
            DPoint3 p = atomCoords[i] = new DPoint3();
            mol.getAtom(i).getLocation(p);
        }
        AromatiCalc ac = new AromatiCalc(atomCoords, mol);
        ArrayList<ArrayList<Integer>> aRings = ac.getAromaticRings(rings, sssr);

        // Markers are keyed by their position j in aRings, not by SSSR or atom index.
        HashMap<Integer, IDrawable> ringDrawables = new HashMap<Integer, IDrawable>(aRings.size());
        for (int j = 0; j < aRings.size(); ++j) {

            float[] pos = GetPos(mol, aRings.get(j));
            float[] rot = GetRot(mol, aRings.get(j));
            float r = GetRadius(mol, aRings.get(j), pos);
            float[] scale = new float[]{1, 1, 1};

            IDrawable drawable = new AromaticRing(drawType, r, pos, rot, scale);
            ringDrawables.put(j, drawable);
        }

        _ringList = new DrawableCollection(ringDrawables);

        init();
    }

    public void cleanup() {
        _ringList.cleanup();
    }

    public void draw() {
        _ringList.draw();
    }

    public void init() {
        _ringList.init();
    }

    public void select(boolean select) {
        _ringList.select(select);
    }

    public void setColor(byte[] color) {
        _ringList.setColor(color);
    }

    /**
     * Returns the centroid of the ring's atoms by averaging their coordinates; e.g. atoms at
     * (0,0,0), (2,0,0) and (1,3,0) give (1,1,0). An empty ring divides by zero and gives NaN.
     */
    private float[] GetPos(Molecule mol, ArrayList<Integer> aRing) {

        float[] pos = new float[]{0, 0, 0};
        for (int i : aRing) {
            MolAtom a = mol.getAtom(i);
            DPoint3 loc = a.getLocation();
            pos[0] += (float) loc.x;
            pos[1] += (float) loc.y;
            pos[2] += (float) loc.z;
        }

        pos[0] /= aRing.size();
        pos[1] /= aRing.size();
        pos[2] /= aRing.size();

        return pos;

    }

    private double[] GetPlane(double[] p1, double[] p2, double[] p3) {

        double[] p = new double[3];

        p[0] = -(p2[1] * p3[2] + p1[1] * p2[2] + p1[2] * p3[1] - p2[2] * p3[1] - p1[1] * p3[2] - p1[2] * p2[1]);
        p[1] = -(p1[0] * p3[2] + p2[2] * p3[0] + p1[2] * p2[0] - p1[0] * p2[2] - p2[0] * p3[2] - p1[2] * p3[0]);
        p[2] = -(p1[0] * p2[1] + p1[1] * p3[0] + p2[0] * p3[1] - p1[0] * p3[1] - p1[1] * p2[0] - p2[1] * p3[0]);

        double d = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);

        p[0] /= d;
        p[1] /= d;
        p[2] /= d;

        return p;
    }

    /**
     * Derives the axis-angle rotation that turns the marker's z axis toward the ring's normal. The
     * normal comes from VectorUtil.Cross of the vectors from the first and second atoms to the
     * third, so the ring needs at least three atoms. The axis is the normal crossed with z. The
     * angle is converted to degrees and negated before it goes to setRot.
     */
    private float[] GetRot(Molecule mol, ArrayList<Integer> aRing) {

        MolAtom a1 = mol.getAtom(aRing.get(0));
        DPoint3 loc1 = a1.getLocation();

        MolAtom a2 = mol.getAtom(aRing.get(1));
        DPoint3 loc2 = a2.getLocation();

        MolAtom a3 = mol.getAtom(aRing.get(2));
        DPoint3 loc3 = a3.getLocation();

        double[] v1 = new double[]{loc3.x - loc1.x, loc3.y - loc1.y, loc3.z - loc1.z};
        double[] v2 = new double[]{loc3.x - loc2.x, loc3.y - loc2.y, loc3.z - loc2.z};

        VectorUtil.Normalize(v1);
        VectorUtil.Normalize(v2);

        double[] n = VectorUtil.Cross(v1, v2);

        VectorUtil.Normalize(n);

        double[] torusN = new double[]{0.0, 0.0, 1.0};

        double angle = VectorUtil.DotRad(n, torusN) * 180 / Math.PI;

        double[] e = VectorUtil.Cross(n, torusN);

        // When the axis has zero length because the normal lies along z, there is nothing to turn,
        // so the angle is zeroed and z is used as the axis.
        if (VectorUtil.Len(e) == 0) {
            angle = 0;
            e[1] = 0;
            e[0] = 0;
            e[2] = 1;
        }

        return new float[]{(float) e[0], (float) e[1], (float) e[2], (float) -angle};

    }

    /**
     * Returns the smallest distance from the centroid to any ring atom. A min of 0 marks that no
     * distance has been stored yet, so a zero distance is replaced by the next one. An empty ring
     * gives 0.
     */
    private float GetRadius(Molecule mol, ArrayList<Integer> aRing, float[] loc) {

        double min = 0;
        for (int i : aRing) {

            MolAtom a = mol.getAtom(i);
            DPoint3 aLoc = a.getLocation();

            double x = loc[0] - aLoc.x;
            double y = loc[1] - aLoc.y;
            double z = loc[2] - aLoc.z;

            double d = Math.sqrt(x * x + y * y + z * z);

            if (min == 0 || min > d) {
                min = d;
            }

        }

        return (float) min;

    }
    
    public DrawType getDrawType(){
        return _ringList.getDrawType();
    }
    
    public int getVertexCount(){
        return _ringList.getVertexCount();
    }
}
