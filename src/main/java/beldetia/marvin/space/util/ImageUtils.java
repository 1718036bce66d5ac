package beldetia.marvin.space.util;

import java.awt.image.BufferedImage;
import java.nio.IntBuffer;

import javax.media.opengl.GL2;

/**
 * This class provides util functions to write/read images into/from the
 * frame buffer
 *
 */
public class ImageUtils {
	
	
	/**
	 * Grabs the the color image from the frame buffer and returns it as
	 * a BufferedImage
	 * @param  gl
	 * @param  x left corner of the part to be read
	 * @param  y bottom corner of the part to be read
	 * @param  width of the part to be read
	 * @param  height of the part to be read
	 * @return image read from the frame buffer as a buffered image
	 */
	public static BufferedImage readPixels(GL2 gl, int x, int y, int width, int height) {
		// The new image is always TYPE_INT_ARGB, the layout convertGLToJava produces.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		ImageUtils.readPixels(gl, x, y, width, height, image);
		
		return image;
	}
	
	/**
	 * Grabs the the color image from the frame buffer and stores it in the
	 * input image
	 * @param  gl
	 * @param  x left corner of the part to be read
	 * @param  y  bottom corner of the part to be read
	 * @param  width of the part to be read
	 * @param  height of the part to be read
	 * @param  image input BufferedImage to store the data
	 */
	public static void readPixels(GL2 gl, int x, int y, int width, int height, BufferedImage image) {
		// One int per pixel, because GL_UNSIGNED_INT_8_8_8_8 packs a whole RGBA pixel into one
		// int.
		int tex[] = new int[width*height];
		// The push/pop pair keeps the pack alignment change from reaching other GL reads.
		gl.glPushClientAttrib(GL2.GL_CLIENT_PIXEL_STORE_BIT);
		gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
		gl.glReadPixels(x,y, width, height, GL2.GL_RGBA, GL2.GL_UNSIGNED_INT_8_8_8_8, IntBuffer.wrap(tex));
		gl.glPopClientAttrib();
		
		// GL returns rows bottom-up as 0xRRGGBBAA, while setRGB expects top-down 0xAARRGGBB rows.
		convertGLToJava(width, height, tex);
		image.setRGB(0, 0, width, height, tex, 0, width);
		
	
	
	}
	
	
	
	
	public static void drawPixels(GL2 gl, BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        
        
        // getRGB with a null array returns a new width*height array in ARGB order, with row 0 at
        // the top.
        int[] tex = image.getRGB(0, 0, width, height, null, 0, width);
        convertJavaToGL(width, height, tex);
        
        gl.glPushClientAttrib(GL2.GL_CLIENT_PIXEL_STORE_BIT);
        // Each row is 4*width bytes, so an alignment of 4 adds no row padding.
        gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 4);
        gl.glDrawPixels(width,  height, GL2.GL_RGBA, GL2.GL_UNSIGNED_INT_8_8_8_8, IntBuffer.wrap(tex));
        gl.glPopClientAttrib();
    }
	
	
	
	
	
	
	public static void texImage2D(GL2 gl, BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        
        
        int[] tex = image.getRGB(0, 0, width, height, null, 0, width);
        convertJavaToGL(width, height, tex);
        
        gl.glPushClientAttrib(GL2.GL_CLIENT_PIXEL_STORE_BIT);
        gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 4);
        // Internal format 4 asks for four components, which keeps the alpha channel.
        gl.glTexImage2D(GL2.GL_TEXTURE_2D,  0,  4, width, height, 0, GL2.GL_RGBA, GL2.GL_UNSIGNED_INT_8_8_8_8, IntBuffer.wrap(tex));
        gl.glPopClientAttrib();
    }
	
	
	/**
     * Swaps pixel components before and after writing/reading into/from the GL
     * @param w Image width
     * @param h Image height
     * @param data data to be written into the image
     */
    private static void convertJavaToGL(int w, int h, int[] data) {
       // Rows are swapped from both ends toward the middle to flip the image vertically. For an
       // odd height the middle row has p1 == p2 and is rotated only once, since the same value is
       // written twice. Height 0 skips the loop.
       int p1=0, p2=h-1;
       while(p1<=p2) {
            for(int i=0; i<w; i++) {
                int p1d = data[p1*w+i];
                int p2d = data[p2*w+i];
                              
                // Rotate left by 8 bits, e.g. ARGB 0x44112233 becomes RGBA 0x11223344.
                p1d = (p1d << 8) | (p1d >>> 24);
                p2d = (p2d << 8) | (p2d >>> 24);
                
                data[p1*w+i] = p2d;
                data[p2*w+i] = p1d;
            }
            
            p1 = p1+1;
            p2 = p2-1;
        }
    }
    
    
    /**
     * Swaps pixel components before and after writing/reading into/from the GL
     * @param w Image width
     * @param h Image height
     * @param data data to be written into the image
     */
    private static void convertGLToJava(int w, int h, int[] data) {
        int p1=0, p2=h-1;
        while(p1<=p2) {
            for(int i=0; i<w; i++) {
                int p1d = data[p1*w+i];
                int p2d = data[p2*w+i];
                
                // Rotate right by 8 bits, e.g. RGBA 0x11223344 becomes ARGB 0x44112233.
                p1d = (p1d << 24) | (p1d >>> 8);
                p2d = (p2d << 24) | (p2d >>> 8);
                
                data[p1*w+i] = p2d;
                data[p2*w+i] = p1d;
            }
            
            p1 = p1+1;
            p2 = p2-1;
        }
    }
    
    
    /**
     * util function to print the input data array
     * @param w
     * @param h
     * @param data
     */
    private static void printData(int w, int h, int[] data) {
        System.out.println("");
        for(int i=0; i<h; i++) {
            for(int j=0; j<w; j++) {
                System.out.print(data[i*w+j] + " ");
            }
            System.out.println("");
        }
        System.out.println("");
    }
    
}
