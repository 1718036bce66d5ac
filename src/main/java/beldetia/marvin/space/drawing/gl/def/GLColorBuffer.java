/*
 * Wraps another drawable so it is drawn with per-vertex colors from a byte buffer. Cleanup, vertex
 * count and selection are passed on to the wrapped drawable, while this wrapper reports itself as
 * dynamic.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.iface.IDrawable;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;

import javax.media.opengl.GL2;

public class GLColorBuffer extends GLBase implements IDrawable{

	private IDrawable _drawable;
	protected ByteBuffer _colorBuffer;

	protected GLColorBuffer(IDrawable drawable){ 
		_drawable = drawable;
	}

	public GLColorBuffer(IDrawable drawable, ByteBuffer colorBuf) {
		_drawable = drawable;
		_colorBuffer = colorBuf;			
	}
	
	public GLColorBuffer(IDrawable drawable, byte[] colorBuf) {
		_drawable = drawable;
		_colorBuffer = Buffers.newDirectByteBuffer(colorBuf.length);
		_colorBuffer.rewind();
		// The put leaves the position at the end; draw rewinds the buffer before handing it to GL.
		_colorBuffer.put(colorBuf);			
	}

	@Override
	public void draw() {	
		// An empty buffer skips drawing entirely, including the wrapped drawable.
		if (_colorBuffer.limit() <=  0) return;
    	gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
    	// Reads three signed bytes per vertex from the start of the buffer, so repeated draws
    	// reuse the same colors.
    	gl.glColorPointer(3, GL2.GL_BYTE, 0, _colorBuffer.rewind());
		_drawable.draw();
		
		// disable color arrays for next element,
		// they set up all again there
        gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
	}

	@Override
	public void init() {

    }

	@Override
	public void cleanup() {
		_drawable.cleanup();
	}

	@Override
	public int getVertexCount() {
		return _drawable.getVertexCount();
	}
	
	@Override
	public DrawType getDrawType() {
		return DrawType.DYNAMIC;
	}

	@Override
	public void select(boolean select) {
		_drawable.select(select);
	}	
	
}
