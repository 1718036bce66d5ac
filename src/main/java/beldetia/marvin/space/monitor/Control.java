/*
 * Abstract base for on-screen handles tied to a Monitor and a GraphicComponent. Subclasses supply
 * drawing and the response to drag or value input. The material arrays are static, so every
 * control shares them.
 */
package beldetia.marvin.space.monitor;

import beldetia.marvin.space.GraphicComponent;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

public abstract class Control {

	protected static final int DEFAULT_SIZE = 15;

	protected static float[] ambient = {0.329412f,0.223529f,0.027451f,1};
	protected static float[] diffuse = {0.780392f,0.568627f,0.113725f,1};
	protected static float[] specular = {0.992157f,0.941176f,0.807843f,1};
	protected static float shininess = 27.8974f;
	protected double x, y;
	protected int size = DEFAULT_SIZE;
	protected float[] center = null;
	protected Monitor monitor = null;
	protected GraphicComponent component = null;

	public float[] getCenter() {
		return center;
	}

	public void setCenter(float[] center) {
		this.center = center;
	}

	public void setComponent(GraphicComponent gc) {
		component = gc;
	}

	abstract void draw(GL2 gl, GLU glu);
	
	abstract void drawAxes(GL2 gl);

	public abstract void control(int x, int y);

	public abstract void control(int value);

	/**
	 * A hit is a square of half-width size around (x, y). With size 15 and the control at
	 * (100,100), a click at (114,86) hits and one at (115,100) misses.
	 */
	boolean pick(int x, int y) {
		return Math.abs(this.x - x) < size
			&& Math.abs(this.y - y) < size;
	}

	/**
	 * Delegates to the monitor, so monitor must be set first, as subclass constructors do.
	 */
	protected void projectVector(float[] vector3) {
		monitor.projectVector(vector3);
	}

	public abstract byte[] getColor();
}
