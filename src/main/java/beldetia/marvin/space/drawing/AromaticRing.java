/*
 * Builds the marker for one aromatic ring and places it with a transform at the given position,
 * axis-angle rotation and scale; the marker is a torus in stick and ball-and-stick modes and a
 * flat circle otherwise. Every IDrawable call is forwarded to that transform wrapper.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;

public class AromaticRing implements IDrawable {

    protected IDrawable _drawable;
    
    public AromaticRing(int drawType, float r, float[] pos,
                        float[] rot, float[] scale) throws DrawableException {
        
        // Shrinks the radius by the bond radius, ball radius and ring inset so the marker stays
        // clear of atoms and bonds; e.g. r 1.4 with 0.1, 0.3 and 0.2 gives 0.8.
        r -= DrawableFactory.GetSettingsProvider().GetBondRadius() 
                    + DrawableFactory.GetSettingsProvider().GetBallRadius()
                        + DrawableFactory.GetSettingsProvider().GetARingInset();
        
        // stick and ball and stick get a torus, all others a flat circle
        IDrawable drawable;
        if(drawType == DrawableFactory.DRAW_TYPE_STICK || drawType == DrawableFactory.DRAW_TYPE_BALL_AND_STICK) {
            drawable = DrawableFactory.Get().CreateTorus(r);
        } else {
            drawable = DrawableFactory.Get().CreateCircle(r);
        }

        Transform transformable = new Transform(drawable);
        transformable.getTransform().setPos(pos[0], pos[1], pos[2]);
        // rot must hold four values, the axis x, y, z and then the angle, in the order GetRot in
        // AromaticRings returns them.
        transformable.getTransform().setRot(rot[0], rot[1], rot[2], rot[3]);
        transformable.getTransform().setScale(scale[0], scale[1], scale[2]);
        
        _drawable =  transformable;
        
        _drawable.setColor(DrawableFactory.GetSettingsProvider().getConstantColor());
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

    public void setColor(byte[] color) {
        _drawable.setColor(color);
    }

    public void select(boolean select) {
        _drawable.select(select);
    }

    public DrawType getDrawType() {
        return _drawable.getDrawType();
    }

    public int getVertexCount() {
        return _drawable.getVertexCount();
    }
}
