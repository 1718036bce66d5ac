package beldetia.marvin.space;

import beldetia.marvin.space.drawing.DrawableFactory;
import beldetia.marvin.space.drawing.gl.def.GLBase;
import beldetia.marvin.space.monitor.MeasurementMonitor;
import beldetia.struc.MoleculeIterators;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.opengl.GL2;

/**
 * One cell of the scene: its components and the ViewPort that draws them on its share of the
 * canvas.
 */
public class GraphicCell {

	/**
	 * With w set to 0 this is a direction, not a position: the light comes from the right, from
	 * above and from the front.
	 */
	private static final float[] LIGHT_POSITION = {0.4f, 0.6f, 1f, 0f};

	protected GraphicScene scene;
	protected ViewPort viewPort;
	protected CopyOnWriteArrayList<GraphicComponent> components = new CopyOnWriteArrayList<GraphicComponent>();
	/** The view is fitted to the components at the next draw. */
	protected boolean resetPending = true;
	protected int index;
	/** Modelview and projection matrices of the last draw, which picking projects with. */
	protected double[] modelview = new double[16], projection = new double[16];

	public GraphicCell(GraphicScene scene, int index) {
		this.scene = scene;
		this.index = index;
		viewPort = new ViewPort(this);
	}

	public ViewPort getViewPort() {
		return viewPort;
	}

	public int getComponentCount() {
		return components.size();
	}

	public GraphicComponent getComponent(int i) {
		return components.get(i);
	}

	public void addComponent(GraphicComponent c) {
		// The id is the cell index and the component count before this add, so ids run 0, 1, 2
		// within the cell.
		c.setId(new CellOrComponentId(index, components.size()));
		components.add(c);
		// The notification comes after the add, so listeners see the new list.
		scene.componentsChanged();
	}

	/**
	 * Called while the projection matrix is set up; a pick would narrow the view here. Picking
	 * projects the atoms with the matrices of the last draw instead (pick), so it never narrows.
	 *
	 * @return true while picking
	 */
	public boolean setPickMatrix() {
		return false;
	}

	/**
	 * Called while the newly composed rotation matrix is loaded.
	 */
	public void updateRotationMatrix() {
	}

	/**
	 * Draws the gradient background when the scene has one.
	 */
	public void drawSmoothBackground() {
		if (!scene.smoothBackground) {
			return;
		}
		GL2 gl = GLBase.getGL();
		float[] c = scene.background;
		// With both matrices set to the identity, the quad's -1..1 corners cover exactly this
		// viewport.
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glViewport(viewPort.getLeft(), viewPort.getBottom(), viewPort.getWidth(), viewPort.getHeight());
		// Without the depth test the quad writes no depth and cannot hide anything drawn later.
		// Without lighting, the glColor values show unchanged.
		gl.glDisable(GL2.GL_DEPTH_TEST);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_FOG);
		gl.glBegin(GL2.GL_QUADS);
		// The bottom edge is 20% of the background and the top edge is the background plus 0.3,
		// capped at 1. For a background of 0.5 that gives 0.1 and 0.8, and GL blends between them.
		gl.glColor3f(c[0] * 0.2f, c[1] * 0.2f, c[2] * 0.2f);
		gl.glVertex2f(-1, -1);
		gl.glVertex2f(1, -1);
		gl.glColor3f(Math.min(1, c[0] + 0.3f), Math.min(1, c[1] + 0.3f), Math.min(1, c[2] + 0.3f));
		gl.glVertex2f(1, 1);
		gl.glVertex2f(-1, 1);
		gl.glEnd();
		gl.glEnable(GL2.GL_DEPTH_TEST);
		gl.glEnable(GL2.GL_LIGHTING);
	}

	/**
	 * Draws the components; the projection is set and the modelview is the identity.
	 */
	public void drawComponents() {
		GL2 gl = GLBase.getGL();
		// The light stays fixed to the viewer.
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, LIGHT_POSITION, 0);
		viewPort.setModelviewMatrix();
		viewPort.setFog();
		// The matrices are read after the view is set up, so project and pick use exactly what
		// this draw used.
		gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelview, 0);
		gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projection, 0);
		// This iterates over a snapshot, so a component added during the draw is drawn from the
		// next frame on.
		for (GraphicComponent c : components) {
			if (c instanceof MeasurementMonitor) {
				((MeasurementMonitor) c).drawMonitor();
			} else {
				c.draw();
			}
		}
	}

	/**
	 * Projects a model point with the matrices of the last draw: window x and y (GL pixels, y from
	 * the bottom), depth (-1 near to 1 far) and the clip w go into out[0..3].
	 */
	public void project(float[] p, double[] out) {
		double[] eye = new double[4];
		for (int i = 0; i < 4; i++) {
			// GL matrices are column-major: row i of column j is at index 4j + i.
			eye[i] = modelview[i] * p[0] + modelview[4 + i] * p[1] + modelview[8 + i] * p[2] + modelview[12 + i];
		}
		for (int i = 0; i < 4; i++) {
			out[i] = projection[i] * eye[0] + projection[4 + i] * eye[1] + projection[8 + i] * eye[2] + projection[12 + i] * eye[3];
		}
		// Perspective divide, then -1..1 mapped to pixels. An x of 0 in a viewport at left 0 with
		// width 800 lands on 400.
		out[0] = viewPort.getLeft() + (out[0] / out[3] + 1) * viewPort.getWidth() / 2;
		out[1] = viewPort.getBottom() + (out[1] / out[3] + 1) * viewPort.getHeight() / 2;
		// out[3] keeps the clip w, which callers need for the pixel size and for the
		// behind-the-eye test.
		out[2] /= out[3];
	}

	/**
	 * A window vector (GL pixels) at the depth of clip w, as a model vector.
	 */
	public float[] toModel(double dx, double dy, double w) {
		// projection[5] is the y scale. One pixel at clip w spans 2w / (projection[5] * height)
		// units: with w 10, projection[5] 2 and a height of 600, that is 1/60.
		double u = 2 * w / (projection[5] * viewPort.getHeight());
		float[] v = new float[3];
		for (int i = 0; i < 3; i++) {
			// Uses the transpose of the modelview's rotation part, which is its inverse for a pure
			// rotation.
			v[i] = (float) ((modelview[4 * i] * dx + modelview[4 * i + 1] * dy) * u);
		}
		return v;
	}

	/**
	 * The atom, or the pharmacophore component, under a window point (GL pixels, y from the
	 * bottom): of those whose drawn radius covers the point, the nearest to the viewer; null if
	 * none. An atom of a component with several visible molecules has the index of its molecule
	 * as part id.
	 */
	public ComponentElement pick(int x, int y, boolean pharmacophore) {
		ComponentElement best = null;
		// bestZ is an array so that covers can lower it; w is a scratch buffer reused for every
		// projection.
		double[] bestZ = {Double.MAX_VALUE}, w = new double[4];
		for (GraphicComponent c : components) {
			// In pharmacophore mode only pharmacophore components are tested; otherwise only the
			// others are.
			if (!c.isVisible() || c instanceof PharmacophoreComponent != pharmacophore) {
				continue;
			}
			if (c instanceof PharmacophoreComponent) {
				PharmacophoreComponent ph = (PharmacophoreComponent) c;
				if (covers(ph.position, ph.size, x, y, w, bestZ)) {
					best = c.getComponentElement();
				}
			}
			// There is no continue, so a pharmacophore's visible molecules are tested as well.
			List<VisibleMolecule> vms = c.getVisibleMolecules();
			for (int part = 0; part < vms.size(); part++) {
				VisibleMolecule vm = vms.get(part);
				// The radius depends on the draw type. Wire atoms get 0, and covers still gives
				// them 3 pixels.
				double r = vm.drawType == DrawableFactory.DRAW_TYPE_STICK ? vm.jointRadius : vm.drawType == DrawableFactory.DRAW_TYPE_WIRE ? 0 : vm.ballRadius;
				MoleculeIterators.AtomIteratorInterface it = vm.molecule.getAtomIterator(vm.drawHydrogens);
				for (it.reset(); vm.visible && it.hasNext(); it.next()) {
					// Atoms with draw type -1 are not drawn and cannot be picked.
					if (vm.atomDrawTypes[it.current()] != -1
							&& covers(new float[] {it.getX(), it.getY(), it.getZ()}, r, x, y, w, bestZ)) {
						// A single visible molecule gets part -1, matching the tree, which lists
						// parts only when there are several.
						best = new ComponentElement(c, vms.size() > 1 ? part : -1, MoleculeComponent.ATOM, it.current());
					}
				}
			}
		}
		return best;
	}

	/**
	 * Whether the ball of radius r (at least 3 pixels) at p covers (x, y) nearer than bestZ[0],
	 * which then takes its depth.
	 */
	private boolean covers(float[] p, double r, int x, int y, double[] w, double[] bestZ) {
		project(p, w);
		// The radius in pixels is r * projection[5] * height / 2 / w. With r 0.5, projection[5] 2,
		// height 600 and w 10, that gives 30 pixels. The result is never below 3.
		double radiusPx = Math.max(3, r * projection[5] * viewPort.getHeight() / 2 / w[3]);
		// A w of 0 or less means the point is behind the eye. Equal depth does not replace the
		// earlier hit, so on a tie the first found wins.
		if (w[3] <= 0 || w[2] >= bestZ[0] || (w[0] - x) * (w[0] - x) + (w[1] - y) * (w[1] - y) > radiusPx * radiusPx) {
			return false;
		}
		bestZ[0] = w[2];
		return true;
	}

	/**
	 * The box around the visible components that have one; hidden components do not count. It is
	 * null when none has a box.
	 */
	public BoundingBox getBoundingBoxAndSetSphereRadius() {
		BoundingBox bb = null;
		for (GraphicComponent c : components) {
			BoundingBox b = c.isVisible() ? c.getBoundingBox() : null;
			if (b != null) {
				if (bb == null) {
					bb = new BoundingBox();
				}
				bb.setWithCondition(b);
			}
		}
		if (bb != null) {
			bb.ready();
		}
		return bb;
	}

	public void drawCell() {
		drawComponents();
	}
}
