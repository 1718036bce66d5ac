package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ISettingsProvider;
import beldetia.marvin.space.drawing.iface.ITransform;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * 
 * Abstract/Static factory class for generating
 * IDrawables for different usage.
 *
 */
public abstract class DrawableFactory {
	
	/** 
	 * Default factory instance. 
	 */
	private static DrawableFactory _dF = null;
	
	/**
	 * Setting provider.
	 */
	private static ISettingsProvider _sP = null;
	
	// Draw types
	public static final int DRAW_TYPE_WIRE = 2;
	
	/**
	 * These constants are the values passed as drawType to CreateBond and CreateAtom.
	 */
	public static final int DRAW_TYPE_BALL = 3;
	
	public static final int DRAW_TYPE_STICK = 4;
	
	public static final int DRAW_TYPE_BALL_AND_WIRE = 5;
	
	public static final int DRAW_TYPE_BALL_AND_STICK = 6;
	
	/**
	 * Get default factory instance.
	 * @return DrawableFactory default drawable factory.
	 * 				When one sets this property he or she
	 * 				actually set one of DrawableFactory derivates
	 * 				so casting should be possible.
	 * @throws DrawableException if factory is not set. 
	 */
	public static DrawableFactory Get() throws DrawableException{
		// Set must be called before any drawable is built, because there is no default instance.
		if(_dF == null){
			throw new DrawableException("DrawableFactory uninitialized...");
		}
		return _dF;
	}
	
	/**
	 * Function factory for creating circle.
	 * @param radius float 
	 * @param precision int
	 * @return IDrawable
	 */
	public abstract IDrawable CreateCircle(float radius, int precision);
	
	
	/**
	 * Function factory for creating circle.
	 * @param radius float 
	 * @return IDrawable
	 */
	public abstract IDrawable CreateCircle(float radius);
	
	/**
	 * Function factory for creating torus.
	 * @param tubeRadius float 
	 * @param ringRadius float 
	 * @param tubeSides int 
	 * @param ringSides int 
	 * @return IDrawable
	 */
	public abstract IDrawable CreateTorus(float tubeRadius, float ringRadius, int tubeSides, int ringSides);
	
	/**
	 * Function factory for creating torus.
	 * @param radius float 
	 * @return IDrawable
	 */
	public abstract IDrawable CreateTorus(float radius);
	
	/**
	 * Function factory for creating lines.
	 * @param vertices FloatBuffer containing the vertices. 
	 * @return IDrawable
	 */
	public abstract IDrawable CreateLines(FloatBuffer vertices);
	
	/**
	 * Function factory for creating lines.
	 * @param vertices - float Array containing the vertices.
	 * @return IDrawable
	 */
	public abstract IDrawable CreateLines(float[] vertices);
	
	/**
	 * Function factory for creating bonds.
	 * @param drawType int 
	 * @param bondType int 
	 * @param color1
	 * @param color2
	 * @return IDrawable
	 * @throws DrawableException
	 */
	public abstract IDrawable CreateBond(int drawType, int bondType, byte[] color1, byte[] color2)  throws DrawableException;
	
	/**
	 * Function factory for creating atoms.
	 * @param drawType int 
	 * @return IDrawable
	 */
	public abstract IDrawable CreateAtom(int drawType);
	
	/**
	 * Function factory for creating reference stick.
	 * @return IDrawable
	 */
	
	public abstract IDrawable CreateReferenceCylinderStick();
	
	/**
	 * Function factory for creating reference bond.
	 * @return IDrawable
	 */
	
	
	public abstract IDrawable CreateReferenceCylinderBond();
	
	/**
	 * Function factory for creating reference double and triple bond.
	 * @return IDrawable
	 */
	public abstract IDrawable CreateReferenceCylinderDoubleAndTripleBond();
	
	/**
	 * Function factory for creating bond.
	 * @param drawType
	 * @param bondType
	 * @param pos1
	 * @param pos2
	 * @param color1
	 * @param color2
	 * @return IDrawable
	 * @throws DrawableException
	 */
	public abstract IDrawable CreateBond(int drawType, int bondType, float[] pos1, float[] pos2, byte[] color1, byte[] color2) throws DrawableException;
	

	/**
	 * Function factory for creating reference ball.
	 * @return IDrawable 
	 */ 
	public abstract IDrawable CreateReferenceBall();
	
	/**
	 * Function factory for creating reference joint.
	 * @return IDrawable 
	 */
	public abstract IDrawable CreateReferenceJoint();
	/**
	 * Get reference ball.
	 * @return IDrawable 
	 */ 
	public abstract IDrawable GetReferenceBall();
	
	/**
	 * Get reference joint
	 * @return IDrawable
	 */
	public abstract IDrawable GetReferenceJoint();
	
	/**
	 * Create 3D (world-world) transformation control.
	 */
	public abstract ITransform CreateTransform();
	
	/**	
	 * Create a static drawable from the given drawable.
	 */
	public abstract IDrawable _CreateStaticDrawable(IDrawable drawable);
	
	
	/**
	 * Create colors but not add them to buffers.
	 * @param colorBuf ByteBuffer containing color data.
	 * @return IDrawable IDrawable with ColorPointer
	 */
	public abstract IDrawable CreateColorBuffer(IDrawable drawable, ByteBuffer colorBuf);
	
	/**
	 * Create color buffers for scheduled drawings. 
	 * @param color byte[] containing color data.
	 * @return IDrawable IDrawable with ColorPointer
	 */
	public abstract IDrawable CreateColorBuffer(IDrawable drawable, byte[] color);
	
	/**
	 * Set your default factory.
	 * @param dF DrawableFactory
	 */
	public static void Set(DrawableFactory dF){
		// The factory is static and shared, so a later call replaces it for every caller.
		_dF = dF;
	}
	
	/**
	 * Set your settings provider.
	 * @param settingsProvider ISettingsProvider
	 */
	public static void RegisterSettingsProvider(ISettingsProvider settingsProvider) {
		// Also static and shared. Bonds reads it during construction, so it must be registered
		// first.
		_sP = settingsProvider;
	}
	
	/**
	 * Get your settings provider.
	 * @return ISettingsProvider
	 */
	public static ISettingsProvider GetSettingsProvider() {
		// Returns null until a provider has been registered.
		return _sP;
	}
	
}
