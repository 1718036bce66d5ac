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
 * One compiled GL shader object. Create it on the GL thread, and pair it with another Shader in a
 * Program.
 */
public class Shader extends GLBase {

    private int _so;
    public static final Charset charset = Charset.forName("UTF-8");
    public static final CharsetDecoder decoder = charset.newDecoder();
    private String threadName;

    public Shader(String[] source, int type) throws Exception {        
        _so = gl.glCreateShader(type);
        // Flushes earlier GL errors so that handleError sees only errors from the compile.
        dumpError("Shader ctor.", true);

        //used for the thread check in finalize:
        threadName = Thread.currentThread().getName();

        // Each array element is passed as a separate source string. Lengths are null, so GL reads
        // each string as NUL-terminated.
        gl.glShaderSource(_so, source.length, source, null);
        gl.glCompileShader(_so);
        // prints out some information about the compilation
        handleError();
    }

    private void handleError() throws Exception {
        // A failed compile raises no GL error, so the status below is read whatever this returns.
        gl.glGetError();

        //now checking for compilation error
        IntBuffer ib = Buffers.newDirectIntBuffer(1);
		
        // Preset to -1 so that a query which writes nothing does not look like a compile failure
        // (GL_FALSE).
        ib.put(0, -1);

        gl.glGetShaderiv(_so, GL2.GL_COMPILE_STATUS, ib);
        // As in Program, the compile log is fetched only when the status reads GL_FALSE.
        if (ib.get(0) == GL2.GL_FALSE) {//ok, now for sure we have a compilation error
            gl.glGetShaderiv(_so, GL2.GL_INFO_LOG_LENGTH, ib);
            ByteBuffer bb = Buffers.newDirectByteBuffer(ib.get(0));
            gl.glGetShaderInfoLog(_so, ib.get(0), null, bb);

            String message = decoder.decode(bb).toString();
            dumpError("Shader", message, true);
        }
    }

    /* Forgets the shader id of the lost context */
    public void dropContext() {		
        // Only the id is forgotten and nothing is deleted. The lost context already freed the
        // shader.
        _so = 0;
    }

    /* Returns the Shader ID */
    public int getShader() {
        return _so;
    }

    @Override
    protected void finalize() throws Throwable {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Compares thread names by equals, the same check as in Program.finalize.
                if (Shader.this._so != 0 && !Shader.this.threadName.equals(Thread.currentThread().getName())) {
                    System.out.println(">>>OpenGL Thread problem !!! " + Shader.this.threadName + " " + Thread.currentThread().getName());
                }
            }
        });
        super.finalize();
    }
}
