package beldetia.marvin.space.monitor;

import beldetia.common.util.GeomCalc;
import beldetia.marvin.space.Colors;
import beldetia.marvin.space.ComponentElement;
import beldetia.marvin.space.util.GLText;

import javax.media.opengl.GL2;

/**
 * Measures a value over a fixed number of selected items (atoms) and shows it as a label with its
 * unit. The items' coordinates are read again before each draw, so the monitor follows moves.
 */
public abstract class MeasurementMonitor extends Monitor {

	private static final byte[] COLOR = {127, 64, 0};

	/** The unit shown after the value. */
	protected String unit = "";
	/** The cached value; -1 = not computed. */
	protected double measurement = -1;
	/**
	 * These initialisers call maximumItemCount() while the superclass is built, so it must return
	 * a constant that needs no subclass field.
	 */
	protected ComponentElement[] selectedItems = new ComponentElement[maximumItemCount()];
	/** GeomCalc handles holding the coordinates of the selected items. */
	protected int[] selectedItemCoordinates = new int[maximumItemCount()];
	protected int count = 0;

	/** The value in display units. */
	public abstract double measurement();

	/** The number of items the measurement needs. */
	public abstract int maximumItemCount();

	/**
	 * Adds an item.
	 *
	 * @return true when the monitor is full
	 */
	public boolean addItem(ComponentElement e) {
		selectedItems[count] = e;
		selectedItemCoordinates[count++] = GeomCalc.newVector();
		updateCoordinates();
		return isFull();
	}

	public boolean isFull() {
		return count == maximumItemCount();
	}

	public boolean hasInvisibleItem() {
		for (int i = 0; i < count; i++) {
			if (!selectedItems[i].isVisible()) {
				return true;
			}
		}
		return false;
	}

	public byte[] getMonitorColor() {
		return COLOR;
	}

	/** The anchor of the label: the centre of the items. */
	public void getCoordinates(float[] c) {
		float[] p = new float[3];
		// With no items the anchor stays at the origin; two items at x 0 and 1.5 give x 0.75.
		c[0] = c[1] = c[2] = 0;
		for (int i = 0; i < count; i++) {
			selectedItems[i].getCoordinates(p);
			for (int j = 0; j < 3; j++) {
				c[j] += p[j] / count;
			}
		}
	}

	/** Reads the items' coordinates again; the value is computed again when one moved. */
	public void updateCoordinates() {
		float[] c = new float[3];
		for (int i = 0; i < count; i++) {
			selectedItems[i].getCoordinates(c);
			float[] v = GeomCalc.getVector(selectedItemCoordinates[i]);
			// Exact comparison: any change drops the cached value, and unchanged coordinates keep
			// it.
			if (v[0] != c[0] || v[1] != c[1] || v[2] != c[2]) {
				GeomCalc.setVector(selectedItemCoordinates[i], c[0], c[1], c[2]);
				measurement = -1;
			}
		}
	}

	/** The value with its unit. */
	public String getText() {
		double v = measurement();
		// Values under 0.005 in size print as 0, so -0.003 shows "0.00" and not "-0.00".
		return String.format("%.2f%s", Math.abs(v) < 0.005 ? 0 : v, unit);
	}

	/**
	 * A stippled line through the items: wide in black, then narrower in the monitor colour.
	 */
	public void draw() {
		if (!visible || hasInvisibleItem()) {
			return;
		}
		// Lighting is off so the plain glColor applies to the lines; it is switched on again at
		// the end.
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		// Factor 1 with 0xF0F0 gives dashes of four pixels on, four off.
		gl.glLineStipple(1, (short) 0xF0F0);
		for (int pass = 0; pass < 2; pass++) {
			// Width 4 in black first, then width 2 in colour on top, leaving a black edge on each
			// side.
			gl.glLineWidth(4 - 2 * pass);
			gl.glColor3bv(pass == 0 ? Colors.black : getMonitorColor(), 0);
			gl.glBegin(GL2.GL_LINE_STRIP);
			for (int i = 0; i < count; i++) {
				gl.glVertex3fv(GeomCalc.getVector(selectedItemCoordinates[i]), 0);
			}
			gl.glEnd();
		}
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		gl.glEnable(GL2.GL_LIGHTING);
	}

	/**
	 * Draws the monitor and then its value as a label at the anchor; the cell calls this instead
	 * of draw. The label uses a bitmap font, which has the unit signs.
	 */
	public void drawMonitor() {
		// Coordinates are read first so the line and the value use the same current positions.
		updateCoordinates();
		draw();
		if (!visible || hasInvisibleItem()) {
			return;
		}
		float[] c = new float[3];
		getCoordinates(c);
		// The label takes a GeomCalc handle, made and deleted on each draw.
		int h = GeomCalc.newVector(c[0], c[1], c[2]);
		new GLText(gl, glu).drawLabel(GL2.GL_RENDER, 0, 0, h, getText());
		GeomCalc.deleteVector(h);
	}

	public String getName() {
		return getClass().getSimpleName() + " " + getText();
	}

	public void cleanup() {
		for (int i = 0; i < count; i++) {
			GeomCalc.deleteVector(selectedItemCoordinates[i]);
		}
		count = 0;
	}
}
