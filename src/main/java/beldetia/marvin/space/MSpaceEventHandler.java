package beldetia.marvin.space;

import beldetia.marvin.space.gui.ErrorDialog;
import beldetia.marvin.space.gui.JMSpaceToolBarIface;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Handles the mouse on the scene (drag turns, Shift-drag or middle-drag moves, the wheel zooms),
 * the popup menu, and the operations on the scene that the GUI and scripts start.
 */
public class MSpaceEventHandler extends MouseAdapter {

	protected GraphicScene scene;
	protected JPopupMenu popupMenu;
	protected JMSpaceToolBarIface toolBar;
	protected GraphicCell dragCell;
	protected int lastX, lastY;
	/** The last error reported, or null. */
	protected String lastError;

	public MSpaceEventHandler(GraphicScene scene) {
		this.scene = scene;
		scene.addMouseListener(this);
		scene.addMouseMotionListener(this);
		scene.addMouseWheelListener(this);
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public void setToolBar(JMSpaceToolBarIface toolBar) {
		this.toolBar = toolBar;
	}

	public String getLastError() {
		return lastError;
	}

	/** The cell under the canvas point (AWT coordinates). */
	protected GraphicCell getCellAt(int x, int y) {
		int glY = scene.getHeight() - y;
		for (int i = 0; i < scene.getCellCount(); i++) {
			ViewPort vp = scene.getCell(i).getViewPort();
			if (x >= vp.getLeft() && x < vp.getRight() && glY >= vp.getBottom() && glY < vp.getTop()) {
				return scene.getCell(i);
			}
		}
		return scene.getCell(0);
	}

	public void mousePressed(MouseEvent e) {
		if (showPopup(e)) {
			return;
		}
		dragCell = getCellAt(e.getX(), e.getY());
		lastX = e.getX();
		lastY = e.getY();
	}

	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private boolean showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && popupMenu != null) {
			popupMenu.show(scene, e.getX(), e.getY());
			return true;
		}
		return false;
	}

	public void mouseDragged(MouseEvent e) {
		if (dragCell == null || SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		int dx = e.getX() - lastX, dy = e.getY() - lastY;
		lastX = e.getX();
		lastY = e.getY();
		ViewPort vp = dragCell.getViewPort();
		if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 || SwingUtilities.isMiddleMouseButton(e)) {
			// one pixel moves by its size at the depth of the rotation centre
			double unit = 2 * vp.getCameraZ() * Math.tan(Math.toRadians(vp.getFovY() / 2)) / Math.max(1, vp.getHeight());
			vp.shift(dx * unit, -dy * unit);
		} else {
			vp.rotate(dy * 0.5, dx * 0.5, 0);
		}
		refresh();
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		ViewPort vp = getCellAt(e.getX(), e.getY()).getViewPort();
		vp.zoom(e.getWheelRotation() * Math.max(1, vp.getCameraZ() * 0.1));
		refresh();
	}

	public void refresh() {
		scene.refresh();
	}

	/** Fits the view of every cell to its components. */
	public void resetView() {
		for (int i = 0; i < scene.getCellCount(); i++) {
			scene.getCell(i).resetPending = true;
		}
		refresh();
	}

	/**
	 * Adds a component to the current cell, the new cell when one was just created.
	 *
	 * @param c the component
	 * @param reset fit the view to the new content
	 * @param after unused: components are appended
	 * @param redraw repaint the scene
	 */
	public void addComponent(GraphicComponent c, boolean reset, GraphicComponent after, boolean redraw) {
		scene.addComponent(c);
		if (reset) {
			scene.getCurrentCell().resetPending = true;
		}
		if (redraw) {
			refresh();
		}
	}

	/** Closes a scene-changing operation. */
	public void finishOperation() {
		refresh();
	}

	public void handleMyErrors(Throwable t, String title) {
		String msg = t.getMessage() != null ? t.getMessage() : t.toString();
		handleMyErrors(msg, title, javax.swing.JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Reports the error on standard error and in a dialog that does not block.
	 */
	public void handleMyErrors(final String message, final String title, int jOptionPaneMessageType) {
		lastError = message;
		System.err.println(title + ": " + message);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, scene);
				new ErrorDialog(owner, title, title, message, false).setVisible(true);
			}
		});
	}
}
