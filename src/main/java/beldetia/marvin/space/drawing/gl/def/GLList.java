/*
 * Compiles another drawable into an OpenGL display list and replays it on draw. The constructor
 * reserves the list id, so the GL handle must already be set. init must run before draw, because
 * it builds the wrapped drawable and records its draw calls.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.iface.IDrawable;

import javax.media.opengl.GL2;

public class GLList extends GLBase implements IDrawable {
    private int _list = 0;
    private String threadName;
	protected IDrawable _drawable;

    public GLList(IDrawable drawable) {
        _list = gl.glGenLists(1);
        threadName = Thread.currentThread().getName();
        _drawable = drawable;
    }
    
    @Override
    public void cleanup() {            
        if (_list != 0) {
            try {
                gl.glDeleteLists(_list, 1);
            } 
            catch (Exception ex) {
                System.out.println(this.getClass().getName() +
                                   ": error calling glDeleteLists: " + ex.getMessage());
            }
            // Resetting the id to 0 makes a second cleanup do nothing.
            _list = 0;            
        }
    }
    
    @Override
    public void draw() {
    	gl.glCallList(_list);
    }
    
    @Override
    public void select(boolean select){
		_drawable.select(select);		
    }

    @Override
    public void init() {
        _drawable.init();
        gl.glNewList(_list, GL2.GL_COMPILE);
        // Only the GL calls made here are recorded. Later changes to the wrapped drawable, such as
        // select, appear only after init runs again.
        _drawable.draw();
        gl.glEndList();
    }
    
	@Override
	public DrawType getDrawType() {
		return DrawType.STATIC;
	}	
	
	@Override
	public int getVertexCount() {
		return _drawable.getVertexCount();
	}    
}
