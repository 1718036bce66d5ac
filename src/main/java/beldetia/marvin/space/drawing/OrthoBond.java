package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ITransform;

/**
 * Draws a bond as a unit cylinder along +z, rotated onto the start-to-end direction, scaled to the
 * bond length, and spun about its own axis each frame to follow the view.
 */
public class OrthoBond implements IDrawable
{
    private float[] _e;
    private float[] _n;
    
    private float[] _bondInvMat;
    
    private float[] viewVect = {0.0f, 0.0f, 1.0f};
    
    protected Transform _drawable;

    protected ITransform _transform;
    
    protected ITransform _transform2;

    /**
     * Instantiates an orthobond
     * Transformation matrixes are created
     * 
     * @param drawType
     * @param bondType
     * @param startPos
     * @param endPos
     * @param color1
     * @param color2
     * @throws DrawableException
     */
    public OrthoBond(int drawType, int bondType, float[] startPos, float[] endPos, byte[] color1, byte[] color2) throws DrawableException {
        IDrawable drawable = DrawableFactory.Get().CreateBond(drawType, bondType, color1, color2);
        
        _drawable = new Transform(drawable);
        
        // Unit bond direction after normalization. If startPos equals endPos the length is 0, so
        // every component becomes NaN.
        _e = new float[]{endPos[0] - startPos[0], endPos[1] - startPos[1], endPos[2] - startPos[2]};
        double d = VectorUtil.Normalize(_e);
        
        float[] eCyl = new float[] {0.0f, 0.0f, 1.0f};
        float angle;
        
        // Tilt between the bond and the cylinder's +z axis. Bond (1,0,0) gives acos(0) = 90
        // degrees.
        angle = VectorUtil.RadToDeg(VectorUtil.DotRad(_e, eCyl));
        // Rotation axis perpendicular to both. A bond parallel to +z or -z gives a zero cross
        // product, so the x axis, perpendicular to both, is taken instead.
        _n = VectorUtil.Cross(_e, eCyl);
        if (VectorUtil.Len(_n) == 0) _n = new float[] {1.0f, 0.0f, 0.0f};
        VectorUtil.Normalize(_n);
        // Kept so the per-frame view vector can be taken back into the bond's frame.
        _bondInvMat = VectorUtil.RotAx(_n, VectorUtil.DegToRad(angle));
        
        _transform = DrawableFactory.Get().CreateTransform();
        _transform.setRot(_n[0], _n[1], _n[2], -angle);
        _transform.setPos(startPos[0], startPos[1], startPos[2]);
        // Only z is scaled, so the cylinder's length equals the distance between the atoms while
        // its radius is unchanged.
        _transform.setScale(1.0f, 1.0f, (float)d);

        _drawable.setColor(color1);
        _drawable.init();
        
        // Holds the spin about the bond axis; transform() rewrites it on every draw.
        _transform2 = beldetia.marvin.space.drawing.DrawableFactory.Get().CreateTransform();
    }

    /**
     * Spins the cylinder about its axis so its modelled side faces the viewer. The angle is atan2
     * of the projected view vector's y and x, minus 90 degrees.
     */
    private void transform(){
        /*(view matrix * viewVect) transform viewVect in cylinder-coord
         * InvRotMat producess a viewVect which has only rotation about objects x axes (y componetnt is 0)
         * The rotation fake the cylinder rotation about its axes (feels like infinitley long bond)
         **/
        float[] vm = _drawable.getTransform().getViewMatrix();//modell view matrix
        float[] transformedViewVect = VectorUtil.MatMul(vm, viewVect);//viewVect in cylinder-coord
        VectorUtil.Normalize(viewVect);//view vect has to be unit vector!!
        float[] projectedViewVect = VectorUtil.MatMul(_bondInvMat, transformedViewVect);
        VectorUtil.Normalize(projectedViewVect);
        
        // atan2 keeps the quadrant. Projected (0,1) gives 90, which becomes 0 after the offset.
        float spinAngle = (float) VectorUtil.RadToDeg(Math.atan2(projectedViewVect[1], projectedViewVect[0]));//this angle stores the new rot info of y axes
        
        spinAngle -= 90.0f; //axes with 0 rot and the offcet.
        _transform2.setRot(_e[0], _e[1], _e[2], spinAngle);
    }


	public void draw() {
        transform();
        _transform.push();
        _transform.translate();
        // The spin is applied between translate and the tilt. Changing this order changes the axis
        // the spin acts about.
        _transform2.rotate();
        _transform.rotate();
        _transform.scale();
        _drawable.draw();
        _transform.pop();
	}

    public void init() {
        _drawable.init();
    }

    public void cleanup()
    {
        _drawable.cleanup();
    }

    public void select(boolean select)
    {
        _drawable.select(select);
    }
    
    public void setColor(byte[] color){
        _drawable.setColor(color);
    }

    public DrawType getDrawType()
    {
        // Dynamic because the spin is recomputed from the view on every draw.
        return DrawType.DYNAMIC;
    }

    public int getVertexCount()
    {
        return _drawable.getVertexCount();
    }
}
