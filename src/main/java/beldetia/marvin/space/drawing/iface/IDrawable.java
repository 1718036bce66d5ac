/*
 * Declares init, draw and cleanup for a drawable object, plus color, selection, vertex count and a
 * static or dynamic draw type.
 */
package beldetia.marvin.space.drawing.iface;

public interface IDrawable {
    public static enum DrawType {
        STATIC, DYNAMIC
    }

    void draw();

    void init();

    DrawType getDrawType();

    void setColor(byte[] colors);

    void select(boolean value);

    int getVertexCount();

    void cleanup();
}
