/*
 * Declares setters for position, rotation and scale, the no-argument rotate, translate and scale
 * operations, push, pop and identity, and getters returning each value as a float array.
 */
package beldetia.marvin.space.drawing.iface;

public interface ITransform {

    void setPos(float x, float y, float z);

    void setRot(float x, float y, float z);

    void setRot(float x, float y, float z, float angle);

    void setScale(float x, float y, float z);

    void rotate();

    void translate();

    void scale();

    void push();

    void pop();

    void identity();

    float[] getViewMatrix();

    float[] getRot();

    float[] getRotQ();

    float[] getPos();

    float[] getScale();
}
