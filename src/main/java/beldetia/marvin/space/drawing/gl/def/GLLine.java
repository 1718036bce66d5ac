/*
 * Draws unlit line segments from a float buffer of xyz triples. The width comes from the settings
 * and is swapped for the selected width when select is called. Subclasses use the protected
 * constructor, fill _vertices themselves and may change the primitive type.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.DrawableFactory;
import beldetia.marvin.space.drawing.iface.IDrawable;

import com.jogamp.common.nio.Buffers;

import java.nio.FloatBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

public class GLLine extends GLBase implements IDrawable {
	
	protected FloatBuffer _vertices;  /* pointer to vertices */
	/**
	 * Read from the settings when each instance is created, so later settings changes reach only
	 * new lines or select calls.
	 */
	protected float  _lineWidth = DrawableFactory.GetSettingsProvider().GetLineWidth();

	public GLLine(FloatBuffer vertices) {
		_vertices = vertices;
	}
	
	protected GLLine() {
		;
	}

	public GLLine(float[] vertices) {
        _vertices = Buffers.newDirectFloatBuffer(vertices.length);
		_vertices.rewind();
		// The put leaves the position at the end; draw rewinds the buffer before passing it on.
		_vertices.put(vertices);
	}


	public int getElementType() {
        return GL.GL_LINES;
	}	
	
	@Override
	public int getVertexCount() {
		// Counts complete triples: 7 floats give 2 vertices, and the extra float is ignored.
		return _vertices.limit()/3;
	}

	@Override
	public void draw() {
		color();	// color settings.

		gl.glPushClientAttrib((int) GL2.GL_CLIENT_ALL_ATTRIB_BITS);

		gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);

        gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);

        // Lighting and blending are server state, which the client-attribute pop does not restore.
        // The lines below turn blending off and lighting on afterwards, whatever their state was
        // before.
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glEnable(GL.GL_BLEND);  // Enable alpha
        gl.glLineWidth(_lineWidth);
		// Set the pointers to the buffer region
        gl.glVertexPointer(3, GL.GL_FLOAT, 0, _vertices.rewind());

        // Draw the primitives
	    gl.glDrawArrays(getElementType(), 0, getVertexCount());

	    gl.glDisable(GL.GL_BLEND);  // Disable alpha
	    gl.glEnable(GL2.GL_LIGHTING);

		gl.glPopClientAttrib();
	}

	@Override
	public void select(boolean select){
		if (select) {
			_lineWidth = DrawableFactory.GetSettingsProvider().GetSelectedLineWidth();
		}
		else {
			_lineWidth = DrawableFactory.GetSettingsProvider().GetLineWidth();			
		}
	}

	@Override
	public void init() {

	}

	@Override
	public void cleanup() {

	}

	@Override
	public DrawType getDrawType() {
		return DrawType.DYNAMIC;
	}	

}
