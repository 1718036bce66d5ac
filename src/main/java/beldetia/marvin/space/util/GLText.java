package beldetia.marvin.space.util;

import beldetia.common.util.GeomCalc;
import beldetia.util.StringUtil;

import com.jogamp.opengl.util.gl2.GLUT;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

/**
 * Text annotation for JOGL image.
 * The color of the text, background and border can be set.
 * The border can be switched on and off.
 */
public class GLText {
    
    /** Small GLUT bitmap font, 10 pixel high */
    public static final int SMALL_CHARS = GLUT.BITMAP_HELVETICA_10;
    /** Medium-size GLUT bitmap font, 12 pixel high */
    public static final int MED_CHARS = GLUT.BITMAP_HELVETICA_12;
    /** Large GLUT bitmap font, 18 pixel high */
    public static final int LARGE_CHARS = GLUT.BITMAP_HELVETICA_18;

    /**
     * GL state changed by the draw methods (matrices, lighting, depth test, polygon mode) is
     * restored before they return.
     */
    private GL2 gl;
    private GLU glu;
    private GLUT glut = new GLUT();
    private int font = LARGE_CHARS;
    /**
     * Colors are signed bytes, so 127 is full intensity and full opacity for glColor*bv.
     */
    private byte[] foreground = {127, 127, 127, 127};
    private byte[] background = {0, 0, 0, 127};
    private byte[] border = {127, 127, 127, 127};
    /**
     * Shared output of gluProject that the label methods then move in place; it holds the final
     * box corner after a relative draw.
     */
    private double[] textPosWindow = new double[3];
    private float borderWidth = 1.0f;
    private float textLineWidth = 2.0f;
    private float scale = 1.0f;
    private boolean drawBorder = true;
    private boolean drawBackground = true;
    private int width;
    private int height;
    
    public GLText(GL2 gl, GLU glu) {
        this.gl = gl;
        this.glu = glu;
    }
    
    /**
     * Returns the window coordinates of the original label 3D position (returned in double[3] array).
     * It is only set after calling the appropriate drawLabel method.
     */
    public double[] getTextPosition() {
        return textPosWindow;
    }
    
    /**
     * Returns the window coordinate X of the original label 3D position
     * It is only set after calling the appropriate drawLabel method.
     */
    public double getTextPositionX() {
        return textPosWindow[0];
    }
    
    /**
     * Returns the window coordinate Y of the original label 3D position
     * It is only set after calling the appropriate drawLabel method.
     */
    public double getTextPositionY() {
        return textPosWindow[1];
    }
    
    /**
     *
     * Prints a string at the given 3D position, using the current font.
     *
     */
    public void printString(int position, String s) {
        gl.glColor3bv(foreground, 0);
        gl.glRasterPos3d(GeomCalc.getX(position), GeomCalc.getY(position), GeomCalc.getZ(position));
        glut.glutBitmapString(font, s);
    }

    /**
     * Prints a string from a two-dimensional window position.
     */
    public void printString2D(double x, double y, String s) {
        gl.glColor4bv(foreground, 0);
        gl.glRasterPos2d(x, y);
        glut.glutBitmapString(font, s);
    }

    
    /**
     * Draws a text lying into a box at the given position.
     * Coordinates of text position should be specified in GeomCalc.FLOATx3 format.
     */
    public void drawLabel3D(int textPosition, String text, int irm) {
        float x = GeomCalc.getX(textPosition);
        float y = GeomCalc.getY(textPosition);
        float z = GeomCalc.getZ(textPosition);
        
        // Stroke text is drawn at its natural width; 119 is the height used for the background box
        // in stroke units.
        int w = glut.glutStrokeLength(GLUT.STROKE_ROMAN, text);
        int h = 119;

            
        gl.glPushMatrix();
        
        gl.glTranslated( x, y, z);
        gl.glMultMatrixf(GeomCalc.getMatrix(irm), 0);
        gl.glTranslated(0.3f, 0.3f, 0.3f);
        // Divides by 100 so a scale of 1 maps stroke units to about hundredths of model units.
        gl.glScalef(scale/100f, scale/100f, scale/100f);

        if(drawBackground) {
            gl.glColor4bv(background, 0);
            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
            gl.glBegin(GL2.GL_QUADS);
            gl.glNormal3f(0,0,1);
            gl.glVertex3f(0, 0, 0);
            gl.glVertex3f(w+2, 0, 0);
            gl.glVertex3f(w+2, h+3, 0);
            gl.glVertex3f(0, h+3, 0);
            gl.glEnd();

        }
     
        if(drawBorder) {
            gl.glLineWidth(borderWidth);
            gl.glColor4bv(border, 0);
            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_LINE);
            gl.glBegin(GL2.GL_QUADS);
            gl.glNormal3f(0,0,1);
            gl.glVertex3f(0, 0, 0);
            gl.glVertex3f(w+2, 0, 0);
            gl.glVertex3f(w+2, h+3, 0);
            gl.glVertex3f(0, h+3, 0);
            gl.glEnd();

        }
        
        gl.glColor3bv(foreground, 0);
        gl.glLineWidth(textLineWidth);
        
        gl.glTranslated(1,3,1);
            
        int l = glut.glutStrokeLength(GLUT.STROKE_ROMAN, text);
        // w and l are measured the same way, so this scale is 1; an empty string gives 0/0, which
        // is NaN.
        gl.glScalef((float)w/(float)l, (float)w/(float)l, (float)w/(float)l);
        glut.glutStrokeString(GLUT.STROKE_ROMAN, text);
        
        gl.glPopMatrix();
        
        // Polygon mode may have been left in LINE by the border, so it is set back to FILL.
        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
    }
    
    /**
     * Draws a text lying into a box at the given position.
     * Coordinates of text position should be specified in GeomCalc.FLOATx3 format.
     */
    public void drawLabel(int mode, int mousex, int mousey, int textPosition, String text, int[] viewport,
            double[] modelview, double[] projection) {

        computeTextPosWindow(textPosition, viewport, modelview, projection);
        drawLabel(mode, mousex, mousey, text, viewport);


    }
    
    /**
     * Draws a text lying into a box at the given position.
     * Coordinates of text position should be specified in GeomCalc.FLOATx3 format.
     */
    public void drawLabel(int mode, int mousex, int mousey, int textPosition, String text) {
        int[] viewport = new int[4];
        gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
        computeTextPosWindow(textPosition, viewport);
        drawLabel(mode, mousex, mousey, text, viewport);
    }

    private void drawLabel(int mode, int mousex, int mousey, String text, int[] viewport) {
        // gluProject gives coordinates that include the viewport offset; subtracting it matches
        // the 0..width ortho set up below.
        textPosWindow[0] -= viewport[0];
        textPosWindow[1] -= viewport[1];

        int x1 = (int)textPosWindow[0];
        int y1 = (int)textPosWindow[1];

        int x2 = x1+getBitmapLength(font, text);
        int y2 = y1+getBitmapHeight(font);

        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glDisable(GL2.GL_DEPTH_TEST);


        // In selection mode the pick matrix must be multiplied in before the ortho so only a 5x5
        // pixel area around the mouse is hit.
        if(mode == GL2.GL_SELECT)
            glu.gluPickMatrix(mousex, mousey, 5.0, 5.0, viewport, 0);

        gl.glOrtho(0, viewport[2], 0, viewport[3], -1, 1);

        if(drawBackground) {
            gl.glColor4bv(background, 0);
            gl.glRectd(x1-2, y1-2, x2+2, y2+2);
        }

        if(drawBorder) {
            gl.glLineWidth(borderWidth);
            gl.glColor4bv(border, 0);
            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_LINE);
            gl.glRectd(x1-2, y1-2, x2+2, y2+2);
            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
        }

        printString2D(x1, y1, text);

        gl.glPopMatrix();
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPopMatrix();
        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glEnable(GL2.GL_LIGHTING);
    }

    /**
     * Draws a text lying in a box relatively to this label and connected with the label with a line.
     * Coordinates of text position should be specified in GeomCalc.FLOATx3 format.
     */
    public void drawLabelRelatively(int mode, int mousex, int mousey, int textPosition, String text, int shiftx, int shifty) {

        int[] viewport = new int[4];
        gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
        computeTextPosWindow(textPosition, viewport);

        textPosWindow[0] -= viewport[0];
        textPosWindow[1] -= viewport[1];

        drawLabelRelatively(mode, mousex, mousey, text, shiftx, shifty, true);

    }

    /**
     * Draws a text lying in a box relatively to this label, optionally connected with the label with a line.
     * Coordinates of text position should be specified in GeomCalc.FLOATx3 format.
     */
    public void drawLabelRelatively(int mode, int mousex, int mousey, int textPosition, String text, int shiftx,
            int shifty, boolean drawRelation) {
        int[] viewport = new int[4];
        gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
        computeTextPosWindow(textPosition, viewport);

        textPosWindow[0] -= viewport[0];
        textPosWindow[1] -= viewport[1];

        drawLabelRelatively(mode, mousex, mousey, text, shiftx, shifty, drawRelation);
    }

    public void drawLabelRelatively(int mode, int mousex, int mousey, int x, int y, String text, int shiftx, int shifty) {
        int[] viewport = new int[4];
        gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
        
        textPosWindow[0] = x;
        // Mouse-style y counts from the top, while GL window y counts from the bottom.
        textPosWindow[1] = viewport[3]-y;
        drawLabelRelatively(mode, mousex, mousey, text, shiftx, shifty, false);
    }

    public void drawLabelRelatively(int mode, int mousex, int mousey, int x, int y, String text, int shiftx,
            int shifty, boolean drawRelation) {
        int[] viewport = new int[4];
        gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);

        textPosWindow[0] = x;
        textPosWindow[1] = viewport[3]-y;

        drawLabelRelatively(mode, mousex, mousey, text, shiftx, shifty, drawRelation);
    }

    private void drawLabelRelatively(int mode, int mousex, int mousey, String text, int shiftx, int shifty,
            boolean drawRelation) {
        int[] viewport = new int[4];
        gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);

        // The shift is applied from the anchor, and the anchor stays in textPosWindow until the
        // connecting line is drawn.
        int x1 = (int)textPosWindow[0]+shiftx;
        int y1 = (int)textPosWindow[1]+shifty;

        String[] textlines = StringUtil.split(text, "\n");
        int lineHeight = getBitmapHeight(font);

        int x2 = x1+getWidth(textlines);
        int y2 = y1+lineHeight*textlines.length;

        // The size is stored before clamping; clamping only moves the box, so it stays the same
        // size.
        width = (x2-x1);
        this.height = (y2-y1);

        //correcting position for borders
        
        if(x2 > viewport[2]) {
            x1 -= x2-viewport[2];
            x2 = viewport[2];
        }
        
        if(x1 < 0) {
            x2 -= x1;
            x1 = 0;
        }

        if(y2 > viewport[3]) {
            y1 -= y2-viewport[3];
            y2 = viewport[3];
        }
        
        if(y1 < 0) {
            y2 -= y1;
            y1 = 0;
        }

        gl.glDisable(GL2.GL_LIGHTING);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glDisable(GL2.GL_DEPTH_TEST);

        if(mode == GL2.GL_SELECT)
            glu.gluPickMatrix(mousex, mousey, 5.0, 5.0, viewport, 0);

        gl.glOrtho(0, viewport[2], 0, viewport[3], -1, 1);
        
        gl.glColor3bv(foreground, 0);
        gl.glLineWidth(1.0f);

        if(drawRelation) {
            gl.glEnable(GL.GL_BLEND);
            gl.glBegin(GL.GL_LINES);
            gl.glVertex2d(x1, y1);
            gl.glVertex2d((int)textPosWindow[0], (int)textPosWindow[1]);
            gl.glEnd();
            gl.glDisable(GL.GL_BLEND);
        }

        // After the line is drawn, the stored position becomes the box corner, which is what
        // getTextPosition returns afterwards.
        textPosWindow[0] = x1;
        textPosWindow[1] = y1;
        

        if(drawBackground) {
            gl.glColor4bv(background, 0);
            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
            gl.glRectd(x1-2, y1-2, x2+2, y2+2);
        }
        
        if(drawBorder) {
            gl.glLineWidth(borderWidth);
            gl.glColor4bv(border, 0);
            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_LINE);
            gl.glRectd(x1-2, y1-2, x2+2, y2+2);
        }

        if(textlines.length == 1)
            printString2D(x1, y1, text);
        else {
            // Lines stack upward from y1, so the first line is drawn at the top.
            for(int i = 0; i < textlines.length; i++)
                printString2D(x1, y1+(textlines.length-1-i)*lineHeight, textlines[i]);
        }

        gl.glPopMatrix();
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPopMatrix();
        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL); 
        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glEnable(GL2.GL_LIGHTING);
    }

    private void computeTextPosWindow(int textPosition, int[] viewport) {
        double[] modelview = new double[16];
        double[] projection = new double[16];
 
        gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelview, 0);
        gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projection, 0);
        glu.gluProject(GeomCalc.getX(textPosition), GeomCalc.getY(textPosition), GeomCalc.getZ(textPosition), modelview,
                0, projection, 0, viewport, 0, textPosWindow, 0);
    }

    private void computeTextPosWindow(int textPosition, int[] viewport, double[] modelview, double[] projection) {
        glu.gluProject(GeomCalc.getX(textPosition), GeomCalc.getY(textPosition), GeomCalc.getZ(textPosition), modelview,
                0, projection, 0, viewport, 0, textPosWindow, 0);
    }
    /**
     * For drawing text within target coordinates.
     */
    public void drawLabel2D(int x, int y, int w, int h, String text) {
        String[] textlines = StringUtil.split(text, "\n");

        gl.glDisable(GL2.GL_LIGHTING);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glDisable(GL2.GL_DEPTH_TEST);

        // The ortho uses the given w and h, so x and y are pixels in that target area.
        gl.glOrtho(0, w, 0, h, -1, 1);

        int lineHeight = getBitmapHeight(font);

        int x2 = x+getWidth(textlines);
        int y2 = y+lineHeight*textlines.length;

        if(drawBackground) {
            // Uses the 3-component call, so the transparency set for background and border is
            // ignored here.
            gl.glColor3bv(background, 0);
            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
            gl.glRectd(x-2, y-2, x2+2, y2+2);
        }

        if(drawBorder) {
            gl.glLineWidth(borderWidth);
            gl.glColor3bv(border, 0);
            gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_LINE);
            gl.glRectd(x-2, y-2, x2+2, y2+2);
        }


        if(textlines.length == 1)
            printString2D(x, y, text);
        else {
            for(int i = 0; i < textlines.length; i++)
                printString2D(x, y+(textlines.length-1-i)*lineHeight, textlines[i]);
        }

        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
        gl.glPopMatrix();
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glPopMatrix();
        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glEnable(GL2.GL_LIGHTING);
    }

//----------------------------------------------------------------------------------------------
//
//-----------------------------------GET or SET functions---------------------------------------
//
//----------------------------------------------------------------------------------------------

    private int getWidth(String[] textlines) {
        int maxlength = 0;
        for(int i = 0; i < textlines.length; i++) {
            int l = getBitmapLength(font, textlines[i]);
            if(l > maxlength)
                maxlength = l;
        }
        return maxlength;
    }

    /**
     * 
     * Sets the font 
     * @param font the font. Possible values are the following constants defined in the class.
     * SMALL_CHARS, MED_CHARS and LARGE_CHARS.
     * 
     */
    public void setFont(int font) {
        this.font = font;
    }

    /**
     * Sets the scale for drawing the text box.
     */
    public void setScale(float s) {
        scale = s;
    }

    /**
     * Sets if the border should be drawn or not.
     */
    public void setBorderDrawing(boolean b) {
        drawBorder = b;
    }

    /**
     * Sets the foreground color.
     *
     * @param color byte[3] array of red,green,and blue components (0..127) of the color
     */
    public void setForegroundColor(byte[] color) {
        foreground[0] = color[0];
        foreground[1] = color[1];
        foreground[2] = color[2];
    }

    /**
     * Sets the background color.
     * @param color byte[3] array of red,green,and blue components (0..127) of the color;
     *              if null is given, the background won't be drawn
     */
    public void setBackgroundColor(byte[] color) {
        if(color == null)
            drawBackground = false;
        else {
            drawBackground = true;
            background[0] = color[0];
            background[1] = color[1];
            background[2] = color[2];
        }
    }

    /**
     * Sets the border color.
     *  @param color byte[3] array of red,green,and blue components (0..127) of the color;
     *              if null is given, the border won't be drawn
     */
    public void setBorderColor(byte[] color) {
        if(color == null)
            drawBorder = false;
        else {
            drawBorder = true;
            border[0] = color[0];
            border[1] = color[1];
            border[2] = color[2];
        }
    }
    
    /**
     * For setting alpha value. alpha = 0 : totally transparent
     *                          alpha = 127: not transparent
     */
    public void setForegroundTransparency(byte alpha) {
        foreground[3] = alpha;
    }
    
    /**
     * For setting alpha value. alpha = 0 : totally transparent
     *                          alpha = 127: not transparent
     */
    public void setBackgroundTransparency(byte alpha) {
        background[3] = alpha;
    }
    
    /**
     * For setting alpha value. alpha = 0 : totally transparent
     *                          alpha = 127: not transparent
     */
    public void setBorderTransparency(byte alpha) {
        border[3] = alpha;
    }

    /**
     * Sets the border width to one of the available widths (OpenGL specific)
     */
    public void setBorderWidth(float w) {
        borderWidth = w;
    }

    /**
     *  Returns the width of the text if it is drawn.
     */
    public int getBitmapLength(int font, String string) {
        return glut.glutBitmapLength(font, string);
    }

    /**
     *  Returns the height of the text if it is drawn.
     */ 
    public int getBitmapHeight(int font) {
        // Heights match the GLUT bitmap fonts; an unknown font id falls back to 18.
        switch(font) {
            case SMALL_CHARS :
                return 10;
            case MED_CHARS :
                return 12;
            case LARGE_CHARS :
                return 18;
            default :
                return 18;
        }
    }

    /**
     * Returns the width of the last drawn label.
     */
    public int getLastWidth() {
        return width;
    }

    /**
     * Returns the height of the last drawn label.
     */
    public int getLastHeight() {
        return height;
    }
}
