/* Stand-in for the third-party two-thumb slider: a small working replacement written for this project. */
package org.gnf.jext.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider with two thumbs that select an int range [minValue, maxValue] inside
 * [minimum, maximum]. Dragging moves the thumb nearer to the mouse. Every value change notifies
 * the change listeners and fires the property change "minValue" or "maxValue" (Integer values).
 */
public class JDualThumbSlider extends JComponent {

	private static final int THUMB = 6;

	private int minimum = 0, maximum = 100, minValue = 0, maxValue = 100;
	private boolean draggingMin;

	public JDualThumbSlider() {
		setPreferredSize(new Dimension(100, 20));
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				draggingMin = Math.abs(e.getX() - toX(minValue)) < Math.abs(e.getX() - toX(maxValue))
					|| (minValue == maxValue && e.getX() < toX(minValue));
				mouseDragged(e);
			}
			public void mouseDragged(MouseEvent e) {
				int v = minimum + Math.round((float)(e.getX() - THUMB) * (maximum - minimum)
					/ Math.max(1, getWidth() - 2*THUMB));
				if (draggingMin)
					setMinValue(v);
				else
					setMaxValue(v);
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	private int toX(int v) {
		return THUMB + (v - minimum) * (getWidth() - 2*THUMB) / Math.max(1, maximum - minimum);
	}

	public void setMinimum(int m) {
		minimum = m;
		repaint();
	}

	public void setMaximum(int m) {
		maximum = m;
		repaint();
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	/** Sets the lower thumb, kept within [minimum, maxValue]. */
	public void setMinValue(int v) {
		int old = minValue;
		minValue = Math.max(minimum, Math.min(maxValue, v));
		changed("minValue", old, minValue);
	}

	/** Sets the upper thumb, kept within [minValue, maximum]. */
	public void setMaxValue(int v) {
		int old = maxValue;
		maxValue = Math.min(maximum, Math.max(minValue, v));
		changed("maxValue", old, maxValue);
	}

	private void changed(String name, int old, int v) {
		if (old == v)
			return;
		repaint();
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
		firePropertyChange(name, Integer.valueOf(old), Integer.valueOf(v));
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	protected void paintComponent(Graphics g) {
		int y = getHeight() / 2, x1 = toX(minValue), x2 = toX(maxValue);
		g.setColor(Color.gray);
		g.fillRect(THUMB, y - 1, getWidth() - 2*THUMB, 3);
		g.setColor(Color.darkGray);
		g.fillRect(x1, y - 2, x2 - x1, 5);
		for (int x : new int[] {x1, x2}) {
			g.setColor(Color.lightGray);
			g.fill3DRect(x - THUMB/2, y - THUMB - 1, THUMB, 2*THUMB + 2, true);
		}
	}
}
