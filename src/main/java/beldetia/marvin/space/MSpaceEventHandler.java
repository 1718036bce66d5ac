package beldetia.marvin.space;

import beldetia.marvin.space.gui.ErrorDialog;
import beldetia.marvin.space.gui.JMSpaceToolBarIface;
import beldetia.util.FindCodeBase;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Handles the mouse on the scene (drag turns, Shift-drag or middle-drag moves, the wheel zooms),
 * the popup menu, and the operations on the scene that the GUI and scripts start.
 */
public class MSpaceEventHandler extends MouseAdapter {

	protected GraphicScene scene;
	/** The viewer that loads the files of a script. */
	protected MSpaceEasy mspace;
	protected Timer idleTimer;
	protected JPopupMenu popupMenu;
	protected GraphicCell dragCell;
	protected int lastX, lastY;
	/** The last error reported, or null. */
	protected String lastError;
	/** The frame's progress bar, or null. */
	protected ProgressBarInterface progressBar;
	protected JMSpaceToolBarIface toolBar;

	public MSpaceEventHandler(GraphicScene scene) {
		this.scene = scene;
		scene.addMouseListener(this);
		scene.addMouseMotionListener(this);
		scene.addMouseWheelListener(this);
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public void setProgressBar(ProgressBarInterface progressBar) {
		this.progressBar = progressBar;
	}

	public ProgressBarInterface getProgressBar() {
		return progressBar;
	}

	public void setToolBar(JMSpaceToolBarIface toolBar) {
		this.toolBar = toolBar;
	}

	/** The toolbar, or null. */
	public JMSpaceToolBarIface getToolBar() {
		return toolBar;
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

	/**
	 * Turns the scene slowly until switched off.
	 */
	public void idleRotation(boolean on) {
		if (idleTimer == null) {
			idleTimer = new Timer(40, new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					rotateAll(0, 1, 0);
					refresh();
				}
			});
		}
		if (on) {
			idleTimer.start();
		} else {
			idleTimer.stop();
		}
	}

	/** Plays the animation demo's script. */
	public void startAnimation() {
		new AnimationDemo(this);
	}

	private void rotateAll(double x, double y, double z) {
		for (int i = 0; i < scene.getCellCount(); i++) {
			scene.getCell(i).getViewPort().rotate(x, y, z);
		}
	}

	/**
	 * Replays a script off the event thread: after the header line, each line loads a file, sets
	 * a scene key, or is a playback directive starting with "--". With repeat the script plays
	 * again on an emptied scene until the window closes.
	 */
	public void processLog(InputStream is, final boolean repeat) {
		final ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				lines.add(line.trim());
			}
			r.close();
		} catch (Exception e) {
			handleMyErrors(e, "Cannot read the script");
			return;
		}
		if (lines.size() > 0 && lines.get(0).equals("MarvinSpace Log File")) {
			lines.remove(0);
		}
		new Thread("Script") {
			public void run() {
				for (int pass = 0; pass == 0 || repeat && scene.isDisplayable(); pass++) {
					if (pass > 0) {
						scene.removeAllComponents();
					}
					for (String line : lines) {
						if (line.length() > 0) {
							try {
								processLogLine(line);
							} catch (Exception e) {
								handleMyErrors(e, "Script line skipped: " + line);
							}
						}
					}
				}
			}
		}.start();
	}

	/** Executes one script line. */
	protected void processLogLine(String line) throws Exception {
		String[] t = line.split("\\s+");
		ViewPort vp = scene.getCell(0).getViewPort();
		if (t[0].equals("load")) {
			String name = line.substring(4).trim();
			if (!new File(name).exists() && !MSpaceEasy.isURL(name)) {
				name = FindCodeBase.getCodeBaseDir() + File.separator + name;
			}
			mspace.openMolecule(name);
			resetView();
		} else if (t[0].equals("--wait")) {
			redraw();
			Thread.sleep(Long.parseLong(t[1]));
		} else if (t[0].equals("--rotateAnimated")) {
			double x = Double.parseDouble(t[1]), y = Double.parseDouble(t[2]), z = Double.parseDouble(t[3]);
			int n = (int) Math.ceil(Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) / 2);
			for (int i = 0; i < n; i++) {
				rotateAll(x / n, y / n, z / n);
				redraw();
			}
		} else if (t[0].equals("--setVisible")) {
			boolean b = Boolean.parseBoolean(t[1]);
			GraphicComponent c = scene.getCell(Integer.parseInt(t[2])).getComponent(Integer.parseInt(t[3]));
			c.setVisible(Integer.parseInt(t[4]), b);
			redraw();
		} else if (t[0].equals("--zoomAnimatedTo")) {
			double z0 = vp.getCameraZ(), z = Double.parseDouble(t[1]);
			int n = Integer.parseInt(t[2]);
			for (int i = 1; i <= n; i++) {
				vp.setCameraZ(z0 + (z - z0) * i / n);
				redraw();
			}
		} else if (t[0].equals("--shiftAnimated")) {
			// pixels, as the mouse moves
			double unit = 2 * vp.getCameraZ() * Math.tan(Math.toRadians(vp.getFovY() / 2)) / Math.max(1, vp.getHeight());
			int n = Integer.parseInt(t[3]);
			for (int i = 0; i < n; i++) {
				vp.shift(Double.parseDouble(t[1]) * unit / n, Double.parseDouble(t[2]) * unit / n);
				redraw();
			}
		} else if (t.length >= 2 && !t[0].startsWith("--")) {
			scene.processEvent(t[0], line.substring(t[0].length()).trim());
		} else {
			throw new IllegalArgumentException("Unknown command");
		}
	}

	/** Draws the scene now and waits for it. */
	private void redraw() throws InterruptedException {
		if (scene.isDisplayable()) {
			scene.display();
		}
		Thread.sleep(20);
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
		scene.componentsChanged();
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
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
