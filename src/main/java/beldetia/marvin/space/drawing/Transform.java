/*
 * Wraps an IDrawable with its own ITransform from DrawableFactory, so the drawable is drawn under
 * a separate translation, rotation and scale. draw() brackets the wrapped draw between push and
 * pop, and the other IDrawable methods pass straight through to the wrapped object.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ITransform;
import beldetia.marvin.space.drawing.iface.ITransformable;

public class Transform implements IDrawable, ITransformable
{
    protected ITransform _transform;
    protected IDrawable _drawable;

    /**
     * Instaniates a pushable transformable drawable
     * 
     * @param drawable
     * @throws DrawableException
     */
    public Transform(IDrawable drawable) throws DrawableException
    {
        _drawable = drawable;
        _transform = DrawableFactory.Get().CreateTransform();
    }

    /**
     * @see beldetia.marvin.space.drawing.iface.ITransformable#getTransform()
     */
    public ITransform getTransform() {
        // Returns the held transform itself, so settings made on it affect every later draw.
        return _transform;
    }

    /**
     * The three steps run in this fixed order; reordering them changes the result, because these
     * steps do not commute.
     */
    private void transform() {
        _transform.translate();
        _transform.rotate();
        _transform.scale();
    }

    public void draw() {
        // Each push here is matched by the pop after the wrapped draw.
        _transform.push();
        transform();
        _drawable.draw();
        _transform.pop();
    }

    public void init() {
        _drawable.init();
    }

    public void cleanup() {
        _drawable.cleanup();
    }

    public DrawType getDrawType()
    {
        return _drawable.getDrawType();
    }
    
    public void setColor(byte[] color){
        _drawable.setColor(color);
    }

    public void select(boolean select) {
        _drawable.select(select);
    }

    public int getVertexCount()
    {
        return _drawable.getVertexCount();
    }
    
}
