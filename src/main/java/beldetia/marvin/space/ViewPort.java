package beldetia.marvin.space;

import beldetia.common.util.GeomCalc;
import beldetia.marvin.space.drawing.gl.def.GLBase;

import javax.media.opengl.GL2;

/**
 * This class takes care of drawing in the GLAutoDrawable.
 * <b>Structure of the base vectors:</b><br>
 * x -> towards the right(when the viewing direction is the default)<br>
 * y -> upwards(when the viewing direction is the default)<br>
 * z -> reaches out of the screen to the user(when the viewing direction is the default)<br>
 *
 */
public class ViewPort extends GLBase {

    protected static final float DEFAULT_NEAR_CLIP = 0.1f;
    protected static final float DEFAULT_FAR_CLIP = 450f;
    protected static final float DEFAULT_FOVY = 15.0f;
    protected static final int DEFAULT_CAMERA_Z = 30;
    protected static final int ACCUM_NUMBER = 5;
    /**
     * Sub-pixel jitter offsets as (x, y) pairs, one pair for each accumulation pass.
     */
    protected static final double[] JITTER_OFFSETS = {0.5, 0.5, 0.3, 0.1, 0.7, 0.9,
        0.9, 0.3, 0.1, 0.7};
    /**
     * (x,y), where the drawing space starts.
     */
    protected int left, bottom;
    /**
     * The width and height of the drawing space in pixels.
     */
    protected int width, height;
    /**
     * The nearClip and the far clip is computed from the distance from the camera, 
     * when the lookat matrix and the gluLookAt matrix is used(not engaging the lookAt matrix);
     * with the following formulas:<br> 
     * nearClip  = cameraZ + clippingPlanePosition<br> 
     * farClip  = cameraZ + farClippingPlanePosition<br>
     * <br>
     * When engaging the lookAt matrix, getBoundingBox should be called to set the 
     * radius of the spheres inside the atoms.
     */
    protected float nearClip = DEFAULT_NEAR_CLIP, farClip = DEFAULT_FAR_CLIP;

    /**
     * The component drawn will be inside this solid angle.
     */
    protected float fovY = DEFAULT_FOVY;
    /**
     * The nearClip and the far clip is computed from the distance from the camera, 
     * when the lookat matrix and the gluLookAt matrix is used(not engaging the lookAt matrix);
     * with the following formulas:<br> 
     * nearClip  = cameraZ + clippingPlanePosition<br> 
     * farClip  = cameraZ + farClippingPlanePosition<br>
     * <br>
     * When engaging the lookAt matrix, getBoundingBox should be called to set the 
     * radius of the spheres inside the atoms.
     */
    protected float clippingPlanePosition = -59.9f, farClippingPlanePosition = DEFAULT_FAR_CLIP;
    /**
     * Camera is moving when the mouse wheel rotated, not growing at a fix point<br>
     * not possible to use when the lookAt matrix is used.
     */
    protected boolean movingCamera = true;
    /**
     * If the wheel is rotated the drawing space scale changes.
     */
    protected double scalingFactor = 1.0;
    protected double cameraZ = DEFAULT_CAMERA_Z;
    protected double cameraX = 0.0;
    protected double cameraY = 0.0;
    /**
     * Array for the lookAt matrix.
     */
    protected double[] lookAt = new double[16];
    /**
     * The camera z the lookAt matrix was last computed for; it starts different from
     * cameraZ so that the matrix is computed on first use.
     */
    protected double prevCameraZ = cameraZ - 1;
    protected float[] origin = {0.0f, 0.0f, 0.0f};
    /**
     * Its length is 16.
     */
    protected float[] rotateMatrix = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    protected double rotateX = 0.0, rotateY = 0.0, rotateZ = 0.0;
    protected double shiftx = 0.0, shifty = 0.0;
    protected boolean fogEnabled = false;
    protected float fogstart = 30.0f, fogend = 30.0f;
    protected boolean fogModified = false;
    protected int fogModifierNear = 0, fogModifierFar = 40;

    protected boolean perspectiveProjection = true;
    protected boolean projectionMatrixNeedsRefresh = true;
    protected boolean antialias = false;
    protected double needsResetZoom = -1;
    protected GraphicCell gc;

    public ViewPort(GraphicCell gc) {
        this.gc = gc;
    }

    public float[] getRotationMatrix() {
        return rotateMatrix;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        computeFovY();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setCameraZ(double z) {
        this.cameraZ = z;
    }

    public void setCameraX(double x) {
        this.cameraX = x;
    }

    /** 
     * @param fogNear: starting distance from the camera where fog begins
     * @param fogFar:  ending distance form the camera where we have the max fog
     */
    public void setFog(int fogNear, int fogFar) {
        fogModifierNear = fogNear;
        fogModifierFar = fogFar;
        fogModified = true;
    }

    public void setDepthCueNear(int fogNear) {
        fogModifierNear = fogNear;
        fogModified = true;
    }

    public void setDepthCueFar(int fogFar) {
        fogModifierFar = fogFar;
        fogModified = true;
    }

    public float[] getOrigin() {
        return origin;
    }

    public void setShiftX(double shift) {
        this.shiftx = shift;
        projectionMatrixNeedsRefresh = true;
    }

    public void setShiftY(double shift) {
        this.shifty = shift;
        projectionMatrixNeedsRefresh = true;
    }

    public void setOrigin(int left, int bottom) {
        this.left = left;
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeft() {
        return left;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getBottom() {
        return bottom;
    }

    public int getTop() {
        return bottom + height;
    }

    public int getRight() {
        return left + width;
    }

    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }

    public void setMatrices() {
        computeClippingPlanes();
        gl.glViewport(left, bottom, width, height);

        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        // The pick matrix has to be multiplied in before the projection, so it narrows the
        // projected view. Its return value replaces the refresh flag.
        projectionMatrixNeedsRefresh = gc.setPickMatrix();
        if (perspectiveProjection) {
            glu.gluPerspective(fovY, ((float) width) / ((float) height), nearClip, farClip);
        } else {
            // The orthographic box takes the mean of the near and far clip as its half-depth, so
            // it spans -d to d around the eye. Note that d is passed as near and -d as far.
            double d = (nearClip + farClip) / 2.0;
            glOrtho(fovY, (float) width / (float) height, d, -d);
        }

        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    
    public void setAccMatrices(int jitter) {

        computeClippingPlanes();
 
        gl.glViewport(left, bottom, width, height);
 
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
 
        // Each pass uses the next (x, y) pair from JITTER_OFFSETS, so jitter must stay below
        // JITTER_OFFSETS.length / 2 = 5, which matches ACCUM_NUMBER.
        accPerspective(fovY, ((float) width) / ((float) height), nearClip, farClip,
                JITTER_OFFSETS[jitter * 2], JITTER_OFFSETS[jitter * 2 + 1], 0.0, 0.0, 1.0);
 
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    
    
    public void setModelviewMatrix() {

        // The lookAt matrix is rebuilt only when the camera distance changed; otherwise the cached
        // matrix is reused.
        if (cameraZ != prevCameraZ) {
            
            int minCamZ = getMinCameraZ();
            int maxCamZ = getMaxCameraZ();
            // Clamps the camera to the range 1..800 before building the matrix, so the stored
            // cameraZ is changed as well.
            if (cameraZ <= minCamZ) {
                cameraZ = minCamZ;
            } else if (cameraZ >= maxCamZ) {
                cameraZ = maxCamZ;
            }
            // The push and pop keep the current modelview intact while the pure lookAt matrix is
            // built and read back.
            gl.glPushMatrix();
            gl.glLoadIdentity();
            glu.gluLookAt(0.0, 0.0, cameraZ, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0);
            gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, lookAt, 0);
            gl.glPopMatrix();
            gl.glMultMatrixd(lookAt, 0);

            prevCameraZ = cameraZ;
        } else {
            gl.glMultMatrixd(lookAt, 0);
        }
        
        if (shiftx != 0 || shifty != 0) {
            gl.glTranslated(shiftx, shifty, 0.0);
        }
        if (!movingCamera) {
            gl.glScaled(scalingFactor, scalingFactor, scalingFactor);
        }

        // Pending incremental angles are folded into rotateMatrix, which is then reset to zero, so
        // each rotation is applied once.
        if (rotateX != 0 || rotateY != 0 || rotateZ != 0) {
            updateRotationMatrix();
        }
        gl.glMultMatrixf(rotateMatrix, 0);
        // Moves the bounding box center to the rotation center, so the model rotates about its own
        // center.
        gl.glTranslated(-origin[0], -origin[1], -origin[2]);
    }

    /**
     * see glu.gluPerspective(...);
     */
    protected void glOrtho(double fovy, double aspect, double zNear, double zFar) {
        double xmin, xmax, ymin, ymax;

        ymax = zNear * Math.tan(fovy * Math.PI / 360.0);
        ymin = -ymax;
        xmin = ymin * aspect;
        xmax = ymax * aspect;

        gl.glOrtho(xmin, xmax, ymin, ymax, zNear, zFar);
    }

    /**
     * It is needed for the jitter method. It makes possible to have
     * perspective because we are able to change the focus point.
     */
    private void accFrustum(double left, double right, double bottom, double top, double near, double far, double pixdx, double pixdy, double eyedx, double eyedy, double focus) {
        int[] viewport = new int[4];

        gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
        double xwsize = right - left;
        double ywsize = top - bottom;
        // The pixel offset is converted to window units. Example: a window 2 units wide in an
        // 800-pixel viewport with pixdx 0.5 shifts it by 0.00125.
        double dx = -(pixdx * xwsize / viewport[2] + eyedx * near / focus);
        double dy = -(pixdy * ywsize / viewport[3] + eyedy * near / focus);

        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustum(left + dx, right + dx, bottom + dy, top + dy, near, far);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Moves the eye by the eye offset so the focus plane stays fixed; it is zero in every
        // current call.
        gl.glTranslated(-eyedx, -eyedy, 0.0);
    }

    /**
     * This jitter method implements a pseudo perspective,
     * because the perspective is computed for a given position.
     * The perspective based on the middle of the scene:<br>
     * pixdx == eyedx == pixdy == eyedy == 0
     * @param fovy Specifies the field of view angle, in degrees, in the y direction.
     * @param aspect Specifies the aspect ratio that determines the field of view in the x direction.
     *      The aspect ratio is the ratio of x (width) to y (height).
     * @param pixdx see #accFrustum(...)
     * @param pixdy see #accFrustum(...)
     * @param eyedx see #accFrustum(...)
     * @param eyedy see #accFrustum(...)
     * @param focus see #accFrustum(...)
     */
    private void accPerspective(double fovy, double aspect, double near, double far, double pixdx, double pixdy, double eyedx, double eyedy, double focus) {
        double fovy2, top, bottom, right, left;

        fovy2 = fovy * Math.PI / 180.0 / 2;
        // The half-height of the near plane is near * tan(fovy / 2), written as near / cot.
        top = near / (Math.cos(fovy2) / Math.sin(fovy2));
        bottom = -top;
        right = top * aspect;
        left = -right;
        accFrustum(left, right, bottom, top, near, far, pixdx, pixdy, eyedx, eyedy, focus);
    }

    /**
     * This function implements zooming the holecameramoving+scaling.
     * @param factor  important: negative means zooming in, positive means zooming out, only one direction is used
     */
    public void zoom(double factor) {

        if (movingCamera) {//   moving the camera
            // The new value is clamped to 1..800 only in setModelviewMatrix.
            cameraZ += factor;//it will be processed by display method
        } else {//   scaling the world
            //scale has to be between 0.5 and 10.0.
            scalingFactor -= 0.01 * factor;
            if (scalingFactor < 0.5) {
                scalingFactor = 0.5;
            }
            if (scalingFactor > 10) {
                scalingFactor = 10;
            }
        }
        projectionMatrixNeedsRefresh = true;
    }

    /**
     * These functions implement rotating.
     */
    public void rotate(double angleX, double angleY, double angleZ) {
        this.rotateX = angleX;
        this.rotateY = angleY;
        this.rotateZ = angleZ;
    }

    public void shift(double shiftx, double shifty) {
        // Shifts add up, unlike rotate, which replaces the pending angles.
        this.shiftx += shiftx;
        this.shifty += shifty;
    }

    /**
     * Used when resetting the view.
     */
    public void resetCameraZ(BoundingBox boundingBox) {
        if (boundingBox != null) {
            // The smaller window side sets the zoom multiplier. Example: 400 gives 12 - 4 = 8, so
            // cameraZ = 8 × radius; 50 gives 12 + 5 = 17.
            float s = Math.min(width, height);
            if (s >= 100F) {
                s = 12F - s / 100F;
            } else {
                s = 12F + s / 10F;
            }
            cameraZ = s*boundingBox.getBoundingRadius();
        } else {
            cameraZ = DEFAULT_CAMERA_Z;
        }
    }

    public void resetView(BoundingBox boundingBox) {
        GeomCalc.setIdentity(rotateMatrix);
        updateRotationMatrix();

        if (boundingBox != null) {
            origin[0] = boundingBox.centerx();
            origin[1] = boundingBox.centery();
            origin[2] = boundingBox.centerz();
        }
        resetCameraZ(boundingBox);

        shiftx = 0.0;
        shifty = 0.0;

        setAntialias(false);
        setMatrices();
        projectionMatrixNeedsRefresh = true;

    }

    /**
     * Camera could still be in moving state, that's why 'needsResetZoom' is used.
     */
    public void resetZoom(BoundingBox boundingBox) {
        // A value of -1 means no reset is pending. Any value of 0 or more is added to the reset
        // camera distance as an offset.
        if (needsResetZoom > -1) {

            resetCameraZ(boundingBox);

            cameraZ += needsResetZoom;

            setMatrices();
            projectionMatrixNeedsRefresh = true;

            needsResetZoom = -1;
        }
    }

    /**
     * The actual rotation has to be done, after the lookAt method were on the matrix stack.
     */
    public void updateRotationMatrix() {
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glRotated(rotateX, 1.0, 0.0, 0.0);
        gl.glRotated(rotateY, 0.0, 1.0, 0.0);
        gl.glRotated(rotateZ, 0.0, 0.0, 1.0);
        // The new rotation is applied before the accumulated one, so increments are about the
        // fixed screen axes, not the model axes.
        gl.glMultMatrixf(rotateMatrix, 0);
        gl.glGetFloatv(GL2.GL_MODELVIEW_MATRIX, rotateMatrix, 0);

        // Must run while the composed rotation is still on the stack, before the pop.
        gc.updateRotationMatrix();
        gl.glPopMatrix();
        rotateX = 0;
        rotateY = 0;
        rotateZ = 0;
    }

    public float getNearClip() {
        return nearClip;
    }

    public float getFarClip() {
        return farClip;
    }

    /**
     * @return Specifies the field of view angle, in degrees, in the y direction.
     */
    public float getFovY() {
        return fovY;
    }

    /**
     * @param fovY Specifies the field of view angle, in degrees, in the y direction.
     */
    public void setFovY(float fovY) {
        this.fovY = fovY;
    }

    /**
     * Loosely based on the following formula:
     * <pre>
     * 25           1600
     * _____ = _______________
     * R (mm)         d (mm)
     *
     * theta =  arctg(2R/d)    </pre>
     */
    private void computeFovY() {
        // Field of view grows with window height. Example: height 1537.6 gives atan2(25, 40),
        // about 32 degrees.
        double radtheta = Math.atan2(height * 25d / 1537.6d, 40);
        fovY = (float) (radtheta * 180 / Math.PI);
    }

    public double getShiftX() {
        return shiftx;
    }

    public double getShiftY() {
        return shifty;
    }

    public double getCameraZ() {
        return cameraZ;
    }

    public int getMinCameraZ() {
        return 1;
    }

    public int getMaxCameraZ() {
        return 800;
    }

    public void setClippingPlane(float v) {
        // The value is stored with 0.1 added, matching the minimum near distance.
        clippingPlanePosition = v + DEFAULT_NEAR_CLIP;
        projectionMatrixNeedsRefresh = true;
    }

    public void setFarClippingPlane(float v) {
        farClippingPlanePosition = v;
        projectionMatrixNeedsRefresh = true;
    }

    
    public void enableFog(boolean b) {
        fogEnabled = b;
    }

    /** 
     * Enables or disables the fog and updates its range from the camera distance.
     */
    void setFog() {
        // render fog if it is toggled
        if (fogEnabled) {
            gl.glEnable(GL2.GL_FOG);

            // if fogModifiers have been changed we need to reset fogstart and fogend
            if (fogModified // flag of user supplied distance data
                    || cameraZ != prevCameraZ // zoom on model
                    || fogstart == fogend) { // initialization: fogstart == fogend
                // if fog.value == fog.value2, fog computation will gives nan values,
                // while > fog.value works fine.. 
                if (fogModifierNear == fogModifierFar) {
                    // Equal near and far fog distances give a zero-length fog range; moving the
                    // far end out by one keeps the range positive.
                    fogModifierFar++;
                }
                // Fog range follows the camera. Example: cameraZ 30, near 0, far 40 gives fog from
                // 30 to 70.
                fogstart = (float) (cameraZ) + fogModifierNear;
                fogend = (float) (cameraZ) + fogModifierFar;
                fogModified = false;
            }

            gl.glFogf(GL2.GL_FOG_START, fogstart);
            gl.glFogf(GL2.GL_FOG_END, fogend);
        } else {
            gl.glDisable(GL2.GL_FOG);
        }

    }

    protected void computeClippingPlanes() {
        // nearclip
        nearClip = (float) (cameraZ) + clippingPlanePosition;
        // The near plane must stay positive for a perspective projection, so it never drops below
        // 0.1.
        nearClip = nearClip < DEFAULT_NEAR_CLIP ? DEFAULT_NEAR_CLIP : nearClip;
        // farclip
        farClip = (float) (cameraZ) + farClippingPlanePosition;
        // Far clip never exceeds the farthest camera position plus the default far distance, 800 +
        // 450 = 1250.
        farClip = farClip > getMaxCameraZ() + DEFAULT_FAR_CLIP ? getMaxCameraZ() + DEFAULT_FAR_CLIP : farClip;
        // Keeps the far plane strictly beyond the near plane; equal planes would give a degenerate
        // projection. Example: cameraZ 1 with near position -59.9 and far position -100 clamps
        // near to 0.1 and far to 1.1.
        farClip = farClip <= nearClip ? nearClip + 1 : farClip;
    }

    protected void drawAntiAliased() {
        gl.glClear(GL2.GL_ACCUM_BUFFER_BIT);
        // Each pass draws a full frame with a different sub-pixel offset and adds 1/5 of it to the
        // accumulation buffer. The sum of all passes averages them into one smoothed image.
        for (int i = 0; i < ACCUM_NUMBER; i++) {
            gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
            gc.drawSmoothBackground();
            setAccMatrices(i);
            gc.drawComponents();
            gl.glAccum(GL2.GL_ACCUM, 1f / ACCUM_NUMBER);
        }
        // Writes the averaged result back into the color buffer.
        gl.glAccum(GL2.GL_RETURN, 1.0f);
    }


    public void draw() {
        try {
            gl.glScissor(left, bottom, width, height);
            if (antialias) {
                drawAntiAliased();
                // The anti-aliased path skips resetZoom and the error check done below.
                return;
            }
            gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
            resetZoom(gc.getBoundingBoxAndSetSphereRadius());
            gc.drawSmoothBackground();
            setMatrices();

            //  Listening for OpenGL error codes
            int errorCode = gl.glGetError();
            String errorString = glu.gluErrorString(errorCode);
            if (errorString != null && !errorString.equals("no error")) {
                System.out.println("Initialize draw, setting projection matrices:  >>>  " + errorString + "  <<<  ");
            }
            gc.drawCell();
        } catch (NullPointerException npe) {
            System.out.println("Viewport.draw(): GLContext dropped, but no GLEventListener.init() called");
        }
    }

}
