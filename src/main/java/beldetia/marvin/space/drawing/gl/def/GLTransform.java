/*
 * Applies the position, angles and scale stored in AbstractTransform to the current OpenGL matrix
 * through the shared GLBase handle. It also wraps matrix push, pop, identity and reading back the
 * modelview matrix.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.AbstractTransform;

import javax.media.opengl.GL2;

public class GLTransform extends AbstractTransform {

	protected static void translate(float x, float y, float z) {
		GLBase.getGL().getGL2().glTranslatef(x, y, z);
	}

	protected static void rotate(float h, float p, float b) {
		// The calls go x, then y, then z. In the fixed pipeline, later matrix calls act first on
		// vertices, so the z rotation is applied first.
		rotate(1, 0, 0, h);
		rotate(0, 1, 0, p);
		rotate(0, 0, 1, b);
	}

	protected static void rotate(float i, float j, float k, float angle) {
		GLBase.getGL().getGL2().glRotatef(angle, i, j, k);
	}

	protected static void scale(float sx, float sy, float sz) {
		GLBase.getGL().getGL2().glScalef(sx, sy, sz);
	}

	@Override
	public void rotate() {
	    // A nonzero _r uses _h, _p and _b as an axis with _r as the angle; zero treats them as
	    // three per-axis angles.
	    if ( _r != 0.0f ){
		rotate( _h, _p, _b, _r );
	    } else {
		rotate( _h, _p, _b );
	    }
	}

	@Override
	public void translate() {
		translate(_x, _y, _z);
	}

	@Override
	public void scale() {
		scale( _sx, _sy, _sz );
	}
	
	@Override
	public void push() {
		GLBase.getGL().getGL2().glPushMatrix();
	}

	@Override
	public void pop() {
		GLBase.getGL().getGL2().glPopMatrix();
	}

    /**
     * Sets the current matrix model to unit matrix.
     */
	@Override
    public void identity() {
		GLBase.getGL().getGL2().glLoadIdentity();
    }

    /**
     * Returns the current GL_MODELVIEW matrix. Wrapper around glGetFloatv.
     *
     * @return The matrix as an array of length 16.
     */
	@Override
    public float[] getViewMatrix() {
    	// A fresh array on each call, filled with 16 floats in OpenGL's column-major order.
    	float[] modelview = new float[16];
		GLBase.getGL().getGL2().glGetFloatv(GL2.GL_MODELVIEW_MATRIX, modelview, 0);
    	return modelview;
    }
}
