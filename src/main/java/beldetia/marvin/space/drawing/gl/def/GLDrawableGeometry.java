/*
 * Base for filled shapes drawn from vertex and normal arrays with glDrawArrays. Subclasses supply
 * the vertex count, the primitive type and a createGeometry that fills both buffers. init
 * allocates 3 floats per vertex for each buffer and builds the geometry once; draw then binds the
 * buffers and draws.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.iface.IDrawable;

import com.jogamp.common.nio.Buffers;

import java.nio.FloatBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

public abstract class GLDrawableGeometry extends GLBase implements IDrawable{
	
	protected FloatBuffer _normals;   /* pointer to normals */
	protected FloatBuffer _vertices;  /* pointer to vertices */
	

	protected void allocate() {
        _vertices = Buffers.newDirectFloatBuffer(getVertexCount()*3);
        _normals = Buffers.newDirectFloatBuffer(getVertexCount()*3);
    }
	
	@Override
	public abstract int getVertexCount();
	
	public abstract int getElementType();
	
	protected abstract void createGeometry();

	@Override
	public void init() {
        // A non-null vertex buffer means the geometry already exists, so repeated init calls and
        // clones that share buffers skip rebuilding.
        if (_vertices != null) return;
		allocate();
		createGeometry();
	}
	
	@Override
	public void draw() {
		color();	// color settings.

		// Pushing all client attributes lets the later pop restore the enabled arrays and pointers
		// for the next drawable.
		gl.glPushClientAttrib((int) GL2.GL_CLIENT_ALL_ATTRIB_BITS);

		gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);

        gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);

        // Set the pointers to the buffer region
        gl.glNormalPointer(GL.GL_FLOAT, 0, _normals.rewind());
        gl.glVertexPointer(3, GL.GL_FLOAT, 0, _vertices.rewind());

        // Draw the primitives
	    gl.glDrawArrays(getElementType(), 0, getVertexCount());

		gl.glPopClientAttrib();
	}

	@Override
	public DrawType getDrawType() {
		return DrawType.STATIC;
	}
	

}
