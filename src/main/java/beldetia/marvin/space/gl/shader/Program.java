package beldetia.marvin.space.gl.shader;

import beldetia.marvin.space.drawing.gl.def.GLBase;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import javax.media.opengl.GL2;
import javax.swing.SwingUtilities;

/**
 * Links a vertex and a fragment Shader into one GL program. Create, use and drop it on the thread
 * that owns the GL context.
 */
public class Program extends GLBase {

    private int _po;
    
    
    public static final Charset charset = Charset.forName("UTF-8");
    public static final CharsetDecoder decoder = charset.newDecoder();
    private String threadName;
    
    private Shader _vso, _fso;
    
    public Program(Shader vso, Shader fso) throws Exception {
        _po = gl.glCreateProgram();         
        
        this._vso = vso;
        this._fso = fso;
        
        // Remembered so that finalize can report a thread other than the one that created the
        // program.
        threadName = Thread.currentThread().getName();
        // Reports any GL error left over from earlier calls before linking, so it is not blamed on
        // the link.
        dumpError("Program ctor.", true);
        gl.glAttachShader(_po, vso.getShader());
        gl.glAttachShader(_po, fso.getShader());
        
        gl.glLinkProgram(_po);
                
        

        // prints out some information about the linking
        handleError();
    }
    
    private void handleError() throws Exception {
        // A failed link raises no GL error, so the status below is read whatever this returns.
        gl.glGetError();

        //now checking for link error
        IntBuffer ib = Buffers.newDirectIntBuffer(1);		
        // Preset to -1 so that a query which writes nothing is not read as a failed link (GL_FALSE).
        ib.put(0, -1);
        ib.rewind();

        gl.glGetProgramiv(_po, GL2.GL_LINK_STATUS, ib);
                
        // The info log is read only when the link status is GL_FALSE.
        if (ib.get(0) == GL2.GL_FALSE) {//ok, now for sure we have a link error

            gl.glGetProgramiv(_po, GL2.GL_INFO_LOG_LENGTH, ib);
            // Sized from GL_INFO_LOG_LENGTH, which counts the terminating NUL, so the decoded
            // message ends with that character.
            ByteBuffer bb = Buffers.newDirectByteBuffer(ib.get(0));
            gl.glGetProgramInfoLog(_po, ib.get(0), null, bb);
            String message = decoder.decode(bb).toString();
            dumpError("Program", message, true);
        }
    }
    
    /* Forgets the program and shader ids of the lost context */
    public void dropContext() {
        // Only the ids are forgotten and nothing is deleted, because the context that owned them
        // is already gone.
        _po = 0;
        _vso.dropContext();
        _fso.dropContext();
    }
    
    /* Returns the Program ID */
    public int getProgram() {
        return _po;
    }
    
    /**
     * Program 0 switches back to the fixed-function pipeline.
     */
    public static void fixedFunc() {
        gl.glUseProgram(0);
    }
    
    public void use() {
        gl.glUseProgram( _po);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs on the Swing event thread. It only prints a message and frees no GL resources.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Compares names by equals, so equal names held in different String objects match.
                if (Program.this._po != 0 && !Program.this.threadName.equals(Thread.currentThread().getName())) {
                    System.out.println(">>>OpenGL Thread problem !!! " + Program.this.threadName + " " + Thread.currentThread().getName());
                }
            }
        });
        super.finalize();
    }
}
