package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.gui.ErrorDialog;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

/**
 * Holds the GL2 and GLU contexts as statics shared by every drawable, so all instances draw into
 * whichever context was set last.
 */
public class GLBase {
	protected static GL2    gl;
	protected static GLU   glu;

	/**
	 * Default interior color as signed RGBA bytes; color() passes only the first three to
	 * glColor3bv.
	 */
	protected byte[] _color = { 95, 95, 95, 127 };
	public static final boolean _prgSupported = false;
	
    /**
     * Returns the GL context for further drawing.
     *
     * @return the actual gl object.
     */
    public static GL2 getGL() {
        return gl;
    }
    
    /**
     * Returns the GLU context for further drawing.
     *
     * @return the actual glu object.
     */
    public static GLU getGLU() {
        return glu;
    }
    /**
     * Sets the GL object.
     *
     * @param gl the gl context.
     */
    public static void setGL( GL2 gl ) {
        GLBase.gl = gl;
    }
    
    /**
     * Sets the GLU object.
     *
     * @param glu the glu object.
     */
    public static void setGLU( GLU glu ) {
        GLBase.glu = glu;
    }
    
    /**
     * Helper method to check OpenGL errors.
     * 
     * @param context the current context of the application,
     * usually the drawing method where the error occurred
     *         
     * @return number of the error, zero if no error has occurred.   
     */
    public int dumpError(String context) {
    	// Swallows any exception and reports 0, so callers cannot tell a swallowed failure from no
    	// error.
    	try {
    		return dumpError(context, false);
    	} catch (Exception e){
		    return 0;
    	}
    }
    
    /**
     * Set interior color.
     */
    public void color() {
        gl.glColor3bv(_color, 0);
    }
  
    public void setColor(byte[] color) {    	
		this._color = color;
    }
    
    /**
     * Helper method to report OpenGL errors.
     * 
     * @param context the current context of the application,
     * usually the drawing method where the error occurred
     * @param errorMessage the error message to report
     * @param fatal whether an error dialog is shown and an exception thrown
     */
    public static void dumpError(String context, String errorMessage, boolean fatal) throws Exception{
    	// A null message or the text "no error" counts as no error; with fatal set, a null message
    	// still takes the branch below.
    	if (errorMessage!=null && !errorMessage.equals("no error")) {    	
    		// A null context prints an empty line instead of a message.
    		String msg = context==null ? "" : context + " error:  >>>  " + errorMessage + "  <<<  ";
    		System.out.println(msg);
    		// Fatal errors show a modal-less dialog first, then throw so the caller's drawing
    		// stops.
    		if (fatal) {
    			ErrorDialog err = new ErrorDialog(null, "Error", context, errorMessage, false);
    			err.setVisible(true);
    			throw new Exception(msg);  
    		}
    	}
	    else if (fatal) { // error message missing
	    	ErrorDialog err = new ErrorDialog(null, "Error", context, "general error", false);
			err.setVisible(true);		
			throw new Exception();  
	    }
    	return;
    }
    
    /**
     * Helper method to check OpenGL errors.
     * 
     * @param context the current context of the application,
     * usually the drawing method where the error occurred
     *         
     * @return number of the error, zero if no error has occurred.   
     */
    public static int dumpError(String context, boolean fatal) throws Exception{
	    int errorCode;
	    String    errorMessage;
	    // glGetError returns and clears one error flag per call, so only the oldest pending error
	    // is reported here.
	    errorCode = gl.glGetError();
	    if (errorCode==GL2.GL_NO_ERROR) {    
	    	return errorCode;
	    }
	    
	    errorMessage = glu.gluErrorString(errorCode);
	    // The message ends up holding the text twice, e.g. "invalid enum 0x500: invalid enum" for
	    // code 0x500.
	    errorMessage += " 0x" + Integer.toHexString(errorCode) + ": " + errorMessage;
	    dumpError(context, errorMessage, fatal);
	    return errorCode;
    }
}
