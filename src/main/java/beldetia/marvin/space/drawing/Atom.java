/*
 * Wraps one atom's drawable and forwards most calls to it, adding selection handling. It remembers
 * the last color set so that deselecting can restore it. In stick mode it also grows a selected
 * joint to ball size through the wrapped transform.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ISettingsProvider;
import beldetia.marvin.space.drawing.iface.ITransformable;

public class Atom implements IDrawable {

    private IDrawable _drawable;
    private byte[] _selectedColor;
    private byte[] _originalColor;
    private boolean _selected = false;

    public Atom(IDrawable drawable) {
        // The selected color is read once, at construction, so later changes to the settings do
        // not reach this atom.
        _selectedColor = DrawableFactory.GetSettingsProvider().getSelectedColor();

        _drawable = drawable;
    }

    public void draw() {
        _drawable.draw();
    }

    public void init() {
        _drawable.init();
    }

    public DrawType getDrawType() {
        return _drawable.getDrawType();
    }

    public void setColor(byte[] color) {
        _originalColor = color;
        _drawable.setColor(color);
    }

    public void select(boolean select) {
        // A call that repeats the current state does nothing, so select(false) before any setColor
        // never applies a null color.
        if (_selected == select) {
            return;
        }
        _selected = select;
        _drawable.setColor(select ? _selectedColor : _originalColor);

        ISettingsProvider sp = DrawableFactory.GetSettingsProvider();

        // in stick mode a selected joint is enlarged to ball size
        if (sp.getDrawType() == DrawableFactory.DRAW_TYPE_STICK) {
            if (_drawable instanceof ITransformable) {
                // E.g. a ball radius of 0.4 and a joint radius of 0.2 scale the joint by 2, and
                // deselecting resets the scale to 1.
                float f = select ? sp.GetBallRadius() / sp.GetJointRadius() : 1;
                ITransformable t = (ITransformable) _drawable;
                t.getTransform().setScale(f, f, f);
            }
        }


    }

    public int getVertexCount() {
        return _drawable.getVertexCount();
    }

    public void cleanup() {
        _drawable.cleanup();
    }
}
