/*
 * Builds one bond drawable from the factory and fits it between two points with a Transform. The
 * rotation turns the z axis toward the bond direction, the origin moves to the start point and z
 * is stretched by the bond length. Calls are forwarded, but getDrawType always reports STATIC.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;

public class Bond implements IDrawable {
    protected IDrawable _drawable;

    public Bond(int drawType, int bondType, float[] startPos,
                float[] endPos, byte[] color1, byte[] color2)
                    throws DrawableException {

        IDrawable drawable = DrawableFactory.Get().CreateBond(drawType,
            bondType, color1, color2);

        // Unit direction from start to end; e.g. start (0,0,0) and end (0,3,4) give length 5 and
        // direction (0,0.6,0.8). Equal points give length 0 and NaN components.
        double[] e = new double[]{endPos[0] - startPos[0], endPos[1] -
                startPos[1], endPos[2] - startPos[2]};
        double d = Math.sqrt(e[0] * e[0] + e[1] * e[1] + e[2] * e[2]);

        e[0] /= d;
        e[1] /= d;
        e[2] /= d;

        double[] eCyl = new double[]{0.0, 0.0, 1.0};

        double angle = VectorUtil.RadToDeg(VectorUtil.DotRad(e, eCyl));

        double[] n = VectorUtil.Cross(e, eCyl);

        Transform transform = new Transform(drawable);

        transform.getTransform().setRot((float) n[0], (float) n[1],
                (float) n[2], (float) -angle);

        transform.getTransform().setPos(startPos[0], startPos[1], startPos[2]);
        // Only z is scaled, so a piece spanning z from 0 to 1 ends at endPos.
        transform.getTransform().setScale(1, 1, (float) d);

        _drawable = transform;

        init();
    }


    public void cleanup() {
        _drawable.cleanup();
    }

    public void draw() {
        _drawable.draw();
    }

    public void init() {
        _drawable.init();
    }

    public void select(boolean select) {
         _drawable.select(select);
    }

    public void setColor(byte[] color) {
        _drawable.setColor(color);
    }

    public DrawType getDrawType() {
        return DrawType.STATIC;
    }

    public int getVertexCount() {
        return _drawable.getVertexCount();
    }

}
