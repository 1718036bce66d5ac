/*
 * Graphic component offering one element, of type 1 and index 0, and drawing itself only when
 * visible.
 */
package beldetia.marvin.space;

public class CoordinateComponent extends GraphicComponent {

    public ComponentElement getComponentElement() {
        // element type 1, element index 0
        return new ComponentElement(this, 1, 0);
    }

    public void draw() {
        if (!visible) { return; }
        super.draw();
    }

}
