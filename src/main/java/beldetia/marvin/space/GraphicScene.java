package beldetia.marvin.space;

import beldetia.marvin.space.drawing.DrawableFactory;
import beldetia.marvin.space.drawing.gl.def.GLDefaultDrawableFactory;
import beldetia.struc.MacroMolecule;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;
import javax.swing.JOptionPane;

/**
 * The heavyweight GL canvas of the viewer. It holds the cells, owns the event handler and applies
 * the scene settings (processEvent).
 */
public class GraphicScene extends GLCanvas implements GLEventListener {

	protected CopyOnWriteArrayList<GraphicCell> cells = new CopyOnWriteArrayList<GraphicCell>();
	protected int rows, cols;
	protected MSpaceEventHandler eventHandler;
	protected float[] background = {0, 0, 0};
	protected boolean smoothBackground = false;
	/** The molecule settings applied so far, given to every component added later. */
	protected Properties settings = new Properties();
	/** Components whose GL resources are freed at the next draw. */
	protected ArrayList<GraphicComponent> removed = new ArrayList<GraphicComponent>();
	/** The cell new components go into. */
	protected int currentCell = 0;

	public GraphicScene(int rows, int cols) {
		// Needs a GL2 profile, because drawing uses the fixed-function calls.
		super(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
		// There is always at least one cell, even for zero or negative sizes.
		this.rows = Math.max(1, rows);
		this.cols = Math.max(1, cols);
		for (int i = 0; i < this.rows * this.cols; i++) {
			cells.add(new GraphicCell(this, i));
		}
		// The handler is made after the cells exist.
		eventHandler = new MSpaceEventHandler(this);
		addGLEventListener(this);
	}

	public MSpaceEventHandler getEventHandler() {
		return eventHandler;
	}

	public int getCellCount() {
		return cells.size();
	}

	public GraphicCell getCell(int i) {
		return cells.get(i);
	}

	public GraphicCell getCurrentCell() {
		// A current cell past the end falls back to the last cell.
		return cells.get(Math.min(currentCell, cells.size() - 1));
	}

	public void setCurrentCell(int i) {
		currentCell = i;
	}

	/**
	 * Appends a cell, which becomes the current one; the grid grows when it is full.
	 */
	public GraphicCell createNewCell() {
		GraphicCell c = new GraphicCell(this, cells.size());
		cells.add(c);
		if (cells.size() > rows * cols) {
			// One growth step per new cell, columns first while cols <= rows: 1x1, 1x2, 2x2, 2x3,
			// 3x3.
			if (cols <= rows) {
				cols++;
			} else {
				rows++;
			}
		}
		currentCell = cells.size() - 1;
		// Uses the present canvas size, which is 0 before the canvas is shown; reshape lays the
		// cells out again later.
		layoutCells(getWidth(), getHeight());
		return c;
	}

	/**
	 * Adds the component to the current cell with the settings applied so far.
	 */
	public void addComponent(GraphicComponent c) {
		// The settings go in before the add, so the component draws with them from its first
		// frame.
		for (VisibleMolecule vm : c.getVisibleMolecules()) {
			for (String key : settings.stringPropertyNames()) {
				applyMoleculeSetting(vm, key, settings.getProperty(key));
			}
		}
		getCurrentCell().addComponent(c);
	}

	public void removeAllComponents() {
		// Locked on removed like display is; the GL resources are freed there, on the GL thread.
		synchronized (removed) {
			for (GraphicCell cell : cells) {
				removed.addAll(cell.components);
				cell.components.clear();
			}
		}
		componentsChanged();
		repaint();
	}

	/**
	 * Tells the "components" listeners (the component tree) that components came or went.
	 */
	public void componentsChanged() {
		// An old value of null makes the event fire even though the list object is the same.
		firePropertyChange("components", null, cells);
	}

	public void refresh() {
		repaint();
	}

	/** Tells the listeners that the atom selection changed. */
	public void fireSelectionChanged() {
		// false and true always differ, so the event always fires.
		firePropertyChange("selection", false, true);
	}

	/**
	 * Rebuilds the drawing of the components whose coordinates changed.
	 */
	public void redraw() {
		for (GraphicCell cell : cells) {
			for (GraphicComponent c : cell.components) {
				if (c instanceof MoleculeComponent) {
					((MoleculeComponent) c).coordinatesChanged();
				}
			}
		}
		repaint();
	}

	/**
	 * Applies a scene setting. A value that cannot be read is reported, not thrown.
	 */
	public void processEvent(String key, String value) {
		try {
			// "Ligand.DrawType" gives the target "Ligand" and the property "DrawType". A key
			// without a dot gives the whole key as both.
			int dot = key.indexOf('.');
			String target = dot < 0 ? key : key.substring(0, dot);
			String property = key.substring(dot + 1);
			if (key.startsWith("Depthcue.") || key.startsWith("Clipping.")) {
				// The number is parsed before the loop, so a bad value changes no viewport.
				int v = Integer.parseInt(value.trim());
				for (GraphicCell cell : cells) {
					ViewPort vp = cell.getViewPort();
					if (key.equals("Depthcue.Near")) {
						vp.setDepthCueNear(v);
					} else if (key.equals("Depthcue.Far")) {
						vp.setDepthCueFar(v);
					} else if (key.equals("Clipping.Near")) {
						vp.setClippingPlane(v);
					} else if (key.equals("Clipping.Far")) {
						vp.setFarClippingPlane(v);
					} else {
						// An unknown key throws at the first cell, before any viewport changes.
						throw new IllegalArgumentException("Unknown key: " + key);
					}
					// Setting either depth-cue end turns fog on.
					if (key.startsWith("Depthcue.")) {
						vp.enableFog(true);
					}
				}
			} else if (key.equals("Background.Color")) {
				// Color.decode takes forms such as "#RRGGBB" or "0xRRGGBB"; the components come
				// out in 0..1.
				background = Color.decode(value.trim()).getRGBColorComponents(null);
			} else if (key.equals("Background.Smooth")) {
				smoothBackground = VisibleMolecule.parseBoolean(value);
			} else if (key.equals("Quality")) {
				if (!value.equals("Low") && !value.equals("Medium") && !value.equals("High")) {
					throw new IllegalArgumentException("Unknown quality: " + value);
				}
				// Stored so that components added later get it too.
				settings.setProperty(key, value);
				forEachVisibleMolecule(key, value);
			} else if (key.equals("ShowSecondaryStructure")) {
				// A cartoon after each macromolecule of the current cell.
				if (!value.equals("Cartoon")) {
					throw new IllegalArgumentException("Unknown style: " + value);
				}
				// The loop runs over a snapshot, so the cartoons it adds are not visited. A count
				// that stays the same means nothing was added.
				int n = getCurrentCell().getComponentCount();
				for (GraphicComponent c : getCurrentCell().components) {
					if (c instanceof MacroMoleculeComponent) {
						addComponent(new SecondaryStructureComponent((MacroMoleculeComponent) c));
					}
				}
				if (n == getCurrentCell().getComponentCount()) {
					throw new IllegalArgumentException("No macromolecule in the cell");
				}
			} else if (key.equals("Colors.HelixColor") || key.equals("Colors.SheetColor") || key.equals("Colors.CoilColor")) {
				Colors.setSecondaryTypeColor(key.equals("Colors.HelixColor") ? MacroMolecule.HELIX
					: key.equals("Colors.SheetColor") ? MacroMolecule.SHEET : MacroMolecule.NONE, Color.decode(value.trim()));
				// Components rebuild their drawing with the new colour.
				redraw();
			} else if (target.equals(VisibleMolecule.LIGAND) || target.equals(VisibleMolecule.MACROMOLECULE)
					|| target.equals(VisibleMolecule.WATER) || target.equals(SecondaryStructureComponent.SECONDARY_STRUCTURE)) {
				// Checked on a fresh molecule first, so a bad value changes nothing.
				new VisibleMolecule(null, target, 0).setProperty(property, value);
				// Stored only after the check passed.
				settings.setProperty(key, value);
				forEachVisibleMolecule(key, value);
			} else if (key.equals("ShowSurface") || target.equals("Surface")) {
				SurfaceComponent.processEvent(this, key, value.trim());
			} else {
				throw new IllegalArgumentException("Unknown key: " + key);
			}
		} catch (RuntimeException e) {
			eventHandler.handleMyErrors("Cannot set " + key + " to " + value + ": " + e.getMessage(), "Setting error",
				JOptionPane.ERROR_MESSAGE);
		}
		repaint();
	}

	private void forEachVisibleMolecule(String key, String value) {
		for (GraphicCell cell : cells) {
			for (GraphicComponent c : cell.components) {
				for (VisibleMolecule vm : c.getVisibleMolecules()) {
					applyMoleculeSetting(vm, key, value);
				}
			}
		}
	}

	private void applyMoleculeSetting(VisibleMolecule vm, String key, String value) {
		if (key.equals("Quality")) {
			vm.setQuality(value);
		} else if (key.startsWith(vm.target + ".")) {
			try {
				vm.setProperty(key.substring(vm.target.length() + 1), value);
			} catch (IllegalArgumentException e) {
				// a colour type that this molecule cannot take
			}
		}
	}

	/** Places the cells on the grid. */
	protected void layoutCells(int width, int height) {
		for (int i = 0; i < cells.size(); i++) {
			// GL y counts from the bottom, so row 0 is at the top. With a height of 600 and 2
			// rows, row 0 spans 300..600. Neighbouring cells share their edges, so integer
			// division leaves no gaps.
			int r = i / cols, c = i % cols;
			int left = c * width / cols, right = (c + 1) * width / cols;
			int top = height - r * height / rows, bottom = height - (r + 1) * height / rows;
			ViewPort vp = cells.get(i).getViewPort();
			vp.setOrigin(left, bottom);
			vp.setSize(right - left, top - bottom);
		}
	}

	public void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// The drawable factory is made per context, on the new gl object.
		DrawableFactory.Set(new GLDefaultDrawableFactory(gl, new GLU()));
		gl.glEnable(GL2.GL_DEPTH_TEST);
		// a second pass over the same lines (monitor outlines) draws on top
		gl.glDepthFunc(GL2.GL_LEQUAL);
		// Scissoring is on; display widens the box to the whole canvas before its full clear.
		gl.glEnable(GL2.GL_SCISSOR_TEST);
		gl.glEnable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_LIGHT0);
		gl.glEnable(GL2.GL_COLOR_MATERIAL);
		gl.glEnable(GL2.GL_NORMALIZE);
		// Back faces are lit as well.
		gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, GL2.GL_TRUE);
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_SPECULAR, new float[]{0.6f, 0.6f, 0.6f, 1}, 0);
		gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, new float[]{0.5f, 0.5f, 0.5f, 1}, 0);
		gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 40f);
		gl.glFogi(GL2.GL_FOG_MODE, GL2.GL_LINEAR);
		// Only the blend function is set here; blending itself is not enabled here.
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		// A new context has none of the old display lists.
		for (GraphicCell cell : cells) {
			for (GraphicComponent c : cell.components) {
				for (VisibleMolecule vm : c.getVisibleMolecules()) {
					vm.changed();
				}
			}
		}
	}

	public void dispose(GLAutoDrawable drawable) {
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		layoutCells(width, height);
	}

	public void display(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		// Removed components are freed here, on the GL thread, where their GL resources live.
		synchronized (removed) {
			for (GraphicComponent c : removed) {
				c.cleanup();
			}
			removed.clear();
		}
		gl.glClearColor(background[0], background[1], background[2], 1f);
		// The fog colour is the background, so distant atoms fade into it.
		gl.glFogfv(GL2.GL_FOG_COLOR, new float[]{background[0], background[1], background[2], 1f}, 0);
		// The grid may have places without a cell (createNewCell); they are cleared too.
		gl.glScissor(0, 0, getWidth(), getHeight());
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
		for (GraphicCell cell : cells) {
			ViewPort vp = cell.getViewPort();
			// The fit waits until the viewport has a size. With width 0 the flag stays set and the
			// fit is retried next frame.
			if (cell.resetPending && vp.getWidth() > 0) {
				cell.resetPending = false;
				vp.resetView(cell.getBoundingBoxAndSetSphereRadius());
			}
			vp.draw();
		}
	}
}
