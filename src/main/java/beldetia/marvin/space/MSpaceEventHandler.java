package beldetia.marvin.space;

import beldetia.marvin.space.gui.ErrorDialog;
import beldetia.marvin.space.gui.JMSpaceToolBarIface;
import beldetia.marvin.space.monitor.AngleMonitor;
import beldetia.marvin.space.monitor.DihedralMonitor;
import beldetia.marvin.space.monitor.DistanceMonitor;
import beldetia.marvin.space.monitor.MeasurementMonitor;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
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
 * Handles the mouse on the scene (drag turns, Shift-drag or middle-drag moves, the wheel zooms, a
 * click picks an atom), the popup menu, and the operations on the scene that the GUI and scripts
 * start. A click selects or deselects an atom, unless a mode of the toolbar is on: measuring
 * (clicks collect the atoms of a monitor), placing pharmacophore points or arrows on atoms, or a
 * control (a drag shifts or turns the molecule, or resizes the pharmacophore item under the mouse).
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
	/** The mouse mode: a measure or control type, "Point", "Arrow", or null for selecting. */
	protected String mode;
	/** The monitor whose atoms the clicks are collecting. */
	protected MeasurementMonitor monitor;
	/** The element a control drag changes, and its clip w. */
	protected ComponentElement target;
	protected double targetW;
	protected boolean dragged;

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
		// AWT y counts down from the top and viewport y counts up from the bottom, so it is
		// flipped. For example, with a height of 400, y 10 becomes glY 390.
		int glY = scene.getHeight() - y;
		for (int i = 0; i < scene.getCellCount(); i++) {
			ViewPort vp = scene.getCell(i).getViewPort();
			if (x >= vp.getLeft() && x < vp.getRight() && glY >= vp.getBottom() && glY < vp.getTop()) {
				return scene.getCell(i);
			}
		}
		// A point outside every viewport falls back to the first cell, so the scene must have at
		// least one cell.
		return scene.getCell(0);
	}

	public void mousePressed(MouseEvent e) {
		if (showPopup(e)) {
			return;
		}
		dragCell = getCellAt(e.getX(), e.getY());
		lastX = e.getX();
		lastY = e.getY();
		dragged = false;
		boolean resize = "Resize".equals(mode);
		// Only the control modes pick a target on press. In every other mode a drag moves the
		// camera.
		target = mode != null && mode.matches("Shift|Rotate|Resize")
			? dragCell.pick(e.getX(), scene.getHeight() - e.getY(), resize) : null;
		// Shift and Rotate keep only molecule targets. Any other pick is dropped, so that drag
		// turns or moves the camera instead.
		if (target != null && (resize || target.getComponent() instanceof MoleculeComponent)) {
			float[] p = new float[3];
			double[] w = new double[4];
			target.getCoordinates(p);
			dragCell.project(p, w);
			// The projected w of the target is kept so that toModel scales mouse pixels at the
			// target's depth.
			targetW = w[3];
		} else {
			target = null;
		}
	}

	public void mouseReleased(MouseEvent e) {
		// The popup trigger is checked on both press and release, since platforms raise it on
		// either. A release after any drag is not a click.
		if (!showPopup(e) && !dragged && SwingUtilities.isLeftMouseButton(e)) {
			click(e.getX(), e.getY());
		}
		// This stops a later drag from moving the previous target.
		target = null;
	}

	/**
	 * A click picks the atom under the mouse: it selects or deselects it, adds it to the monitor
	 * being measured, or gets a pharmacophore point or arrow.
	 */
	protected void click(int x, int y) {
		GraphicCell cell = getCellAt(x, y);
		ComponentElement e = cell.pick(x, scene.getHeight() - y, false);
		if (e == null) {
			return;
		}
		if (mode == null) {
			// A part id of -1 maps to the first visible molecule.
			VisibleMolecule vm = e.getComponent().getVisibleMolecules().get(Math.max(0, e.getComponentPartId()));
			// Each click toggles the selection.
			vm.selected[e.getElementIndex()] ^= true;
			vm.changed();
			scene.fireSelectionChanged();
		} else if (mode.equals("Point") || mode.equals("Arrow")) {
			cell.addComponent(new PharmacophoreComponent(e, mode.equals("Arrow")));
		} else if (mode.matches("Distance|Angle|Dihedral")) {
			// One monitor collects atoms across clicks until addItem reports it complete. Then it
			// goes into the cell and the next click starts a new one.
			if (monitor == null) {
				monitor = mode.equals("Distance") ? new DistanceMonitor() : mode.equals("Angle") ? new AngleMonitor()
					: new DihedralMonitor();
			}
			if (monitor.addItem(e)) {
				cell.addComponent(monitor);
				monitor = null;
			}
		}
		refresh();
	}

	/**
	 * A control drag: shifts the molecule with the mouse, turns it about its centre, or resizes the
	 * pharmacophore item; the atoms get new coordinates, the camera stays.
	 */
	protected void controlDrag(int dx, int dy) {
		GraphicComponent c = target.getComponent();
		if (c instanceof PharmacophoreComponent) {
			((PharmacophoreComponent) c).resize((float) Math.exp(-dy * 0.01));
			return;
		}
		Molecule m = ((MoleculeComponent) c).getMolecule();
		boolean rotate = mode.equals("Rotate");
		// a shift follows the mouse; a turn goes about the axis across the drag, as the camera turns
		float[] shift = rotate ? new float[3] : dragCell.toModel(dx, -dy, targetW), k = dragCell.toModel(dy, dx, targetW);
		// The turn is half a degree per pixel of drag length. A 30/40 px drag (50 px) turns 25
		// degrees.
		double angle = rotate ? Math.toRadians(0.5 * Math.hypot(dx, dy)) : 0;
		// The floor stops a division by zero when dx and dy are both 0.
		double kl = Math.max(1e-9, Math.hypot(k[0], Math.hypot(k[1], k[2]))), cos = Math.cos(angle), sin = Math.sin(angle);
		double[] o = new double[3];
		// The centre is only needed for a turn. When shifting, o stays at the origin and adds
		// nothing. An empty molecule skips the loop.
		for (int i = 0; rotate && i < m.getAtomCount(); i++) {
			MolAtom a = m.getAtom(i);
			o[0] += a.getX() / m.getAtomCount();
			o[1] += a.getY() / m.getAtomCount();
			o[2] += a.getZ() / m.getAtomCount();
		}
		for (int j = 0; j < 3; j++) {
			k[j] /= kl;
		}
		// Rodrigues: q cos + (k x q) sin + k (k.q)(1 - cos) about the centre o
		for (int i = 0; i < m.getAtomCount(); i++) {
			MolAtom a = m.getAtom(i);
			double[] q = {a.getX() - o[0], a.getY() - o[1], a.getZ() - o[2]};
			double kq = (k[0] * q[0] + k[1] * q[1] + k[2] * q[2]) * (1 - cos);
			a.setLocation(new DPoint3(o[0] + shift[0] + q[0] * cos + (k[1] * q[2] - k[2] * q[1]) * sin + k[0] * kq,
				o[1] + shift[1] + q[1] * cos + (k[2] * q[0] - k[0] * q[2]) * sin + k[1] * kq,
				o[2] + shift[2] + q[2] * cos + (k[0] * q[1] - k[1] * q[0]) * sin + k[2] * kq));
		}
		((MoleculeComponent) c).coordinatesChanged();
	}

	/** Measuring mode ("Distance", "Angle" or "Dihedral") on or off. */
	public void measure(String type, boolean on) {
		// Leaving a mode also switches off the toolbar buttons.
		setMode(on ? type : null);
		if (!on) {
			toolBarOff(true);
		}
	}

	/** Control mode ("Shift", "Rotate" or "Resize") on or off. */
	public void control(String type, boolean on) {
		setMode(on ? type : null);
		if (!on) {
			toolBarOff(false);
		}
	}

	public void placePharmacophorePoint(boolean on) {
		setMode(on ? "Point" : null);
	}

	public void placePharmacophoreArrow(boolean on) {
		setMode(on ? "Arrow" : null);
	}

	/** Switches the mouse mode; an unfinished monitor is dropped. */
	protected void setMode(String m) {
		mode = m;
		// A half-collected monitor never reaches a cell.
		monitor = null;
	}

	/**
	 * Switches the toolbar's measuring (or control) buttons off when their mode ends.
	 */
	protected void toolBarOff(boolean measuring) {
		if (toolBar != null) {
			if (measuring) {
				toolBar.measureOff();
			} else {
				toolBar.controlOff();
			}
		}
	}

	private boolean showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && popupMenu != null) {
			popupMenu.show(scene, e.getX(), e.getY());
			return true;
		}
		return false;
	}

	public void mouseDragged(MouseEvent e) {
		// A right-button drag does nothing. dragCell stays null until the first press.
		if (dragCell == null || SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		int dx = e.getX() - lastX, dy = e.getY() - lastY;
		lastX = e.getX();
		lastY = e.getY();
		dragged = true;
		ViewPort vp = dragCell.getViewPort();
		if (target != null) {
			controlDrag(dx, dy);
		} else if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 || SwingUtilities.isMiddleMouseButton(e)) {
			// one pixel moves by its size at the depth of the rotation centre
			double unit = 2 * vp.getCameraZ() * Math.tan(Math.toRadians(vp.getFovY() / 2)) / Math.max(1, vp.getHeight());
			// AWT y grows downward, hence -dy.
			vp.shift(dx * unit, -dy * unit);
		} else {
			// The view turns half a degree per pixel. Vertical motion turns about x and horizontal
			// motion about y.
			vp.rotate(dy * 0.5, dx * 0.5, 0);
		}
		refresh();
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		ViewPort vp = getCellAt(e.getX(), e.getY()).getViewPort();
		// A wheel notch zooms by a tenth of the camera distance, at least 1. At cameraZ 50 a notch
		// moves 5. The sign follows the wheel direction.
		vp.zoom(e.getWheelRotation() * Math.max(1, vp.getCameraZ() * 0.1));
		refresh();
	}

	/**
	 * Turns the scene slowly until switched off.
	 */
	public void idleRotation(boolean on) {
		if (idleTimer == null) {
			// The timer is created once and reused. Every 40 ms it turns one degree about y, which
			// is 25 degrees per second, on the event thread.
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
		// The header is dropped only when it matches exactly after trimming.
		if (lines.size() > 0 && lines.get(0).equals("MarvinSpace Log File")) {
			lines.remove(0);
		}
		// The script runs off the event thread so that its sleeps do not freeze the window.
		new Thread("Script") {
			public void run() {
				// The first pass always runs. Later passes run only with repeat while the scene is
				// displayable, each on an emptied scene.
				for (int pass = 0; pass == 0 || repeat && scene.isDisplayable(); pass++) {
					if (pass > 0) {
						scene.removeAllComponents();
					}
					for (String line : lines) {
						if (line.length() > 0) {
							try {
								processLogLine(line);
							} catch (Exception e) {
								// A failing line is reported and the script goes on.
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
			// The name comes from the raw line after "load", so spaces inside it survive the
			// split.
			String name = line.substring(4).trim();
			// A name that is neither an existing file nor a URL is resolved against the code base
			// directory.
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
			// The turn is taken in steps of at most 2 degrees. A turn of 90 0 0 takes 45 steps.
			// All zeros gives no steps.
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
			// The steps start at 1 so that the last one lands exactly on z. n of 0 or less changes
			// nothing.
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
			// processLog catches this and reports the line.
			throw new IllegalArgumentException("Unknown command");
		}
	}

	/** Draws the scene now and waits for it. */
	private void redraw() throws InterruptedException {
		// The sleep still runs when not displayed, so the pacing stays.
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
			// This only marks the cells. The cell does the fit itself.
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
		// after is ignored.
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
			// The progress bar returns to 0 at the end of each operation.
			progressBar.setProgress(0);
		}
		refresh();
	}

	public void handleMyErrors(Throwable t, String title) {
		// A null message falls back to toString, which names the exception class.
		String msg = t.getMessage() != null ? t.getMessage() : t.toString();
		handleMyErrors(msg, title, javax.swing.JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Reports the error on standard error and in a dialog that does not block.
	 */
	public void handleMyErrors(final String message, final String title, int jOptionPaneMessageType) {
		lastError = message;
		System.err.println(title + ": " + message);
		// Headless, the error is still logged and kept in lastError.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		// The dialog is built on the event thread because script threads call this too.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The owner is null when the scene is not inside a Frame.
				Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, scene);
				new ErrorDialog(owner, title, title, message, false).setVisible(true);
			}
		});
	}
}
