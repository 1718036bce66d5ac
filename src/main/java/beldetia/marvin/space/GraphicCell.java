package beldetia.marvin.space;

import beldetia.marvin.space.drawing.gl.def.GLBase;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.opengl.GL2;

/**
 * One cell of the scene: its components and the ViewPort that draws them on its share of the
 * canvas.
 */
public class GraphicCell {

	private static final float[] LIGHT_POSITION = {0.4f, 0.6f, 1f, 0f};

	protected GraphicScene scene;
	protected ViewPort viewPort;
	protected CopyOnWriteArrayList<GraphicComponent> components = new CopyOnWriteArrayList<GraphicComponent>();
	/** The view is fitted to the components at the next draw. */
	protected boolean resetPending = true;
	protected int index;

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
		c.setId(new CellOrComponentId(index, components.size()));
		components.add(c);
		scene.componentsChanged();
	}

	/**
	 * Called while the projection matrix is set up; a pick would narrow the view here.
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
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glViewport(viewPort.getLeft(), viewPort.getBottom(), viewPort.getWidth(), viewPort.getHeight());
		gl.glDisable(GL2.GL_DEPTH_TEST);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_FOG);
		gl.glBegin(GL2.GL_QUADS);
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
		for (GraphicComponent c : components) {
			c.draw();
		}
	}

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
