/*
 * Holds the position, rotation and scale a transform applies, starting at the origin with unit
 * scale and no rotation; subclasses apply each part through rotate, translate and scale. Two
 * setters share the three rotation fields plus _r: the three-argument form stores its values and
 * zeroes _r, and the four-argument form stores an axis in the same fields and the angle in _r,
 * which getRotQ returns as a fourth value.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.ITransform;

public abstract class AbstractTransform implements ITransform {

    protected float _x;
    protected float _y;
    protected float _z;
    protected float _h;
    protected float _p;
    protected float _b;
    protected float _sx;
    protected float _sy;
    protected float _sz;
    protected float _r = 0f;

    public AbstractTransform() {
        _b = 0f;
        _p = 0f;
        _h = 0f;

        _z = 0f;
        _y = 0f;
        _x = 0f;

        _sz = 1f;
        _sy = 1f;
        _sx = 1f;
    }

    public void setPos(float x, float y, float z) {
        _x = x;
        _y = y;
        _z = z;
    }

    public void setRot(float h, float p, float b) {
        _h = h;
        _p = p;
        _b = b;
        _r = 0f;
    }

    public void setRot(float x, float y, float z, float r) {
        _h = x;
        _p = y;
        _b = z;
        _r = r;
    }

    public void setScale(float sx, float sy, float sz) {
        _sx = sx;
        _sy = sy;
        _sz = sz;
    }

    /**
     * Each getter builds a new array, so writing into the result leaves the transform unchanged.
     */
    public float[] getRot() {
        return new float[]{_h, _p, _b};
    }

    public float[] getRotQ() {
        return new float[]{_h, _p, _b, _r};
    }

    public float[] getPos() {
        return new float[]{_x, _y, _z};
    }

    public float[] getScale() {
        return new float[]{_sx, _sy, _sz};
    }

    abstract public void rotate();

    abstract public void translate();

    abstract public void scale();
}
