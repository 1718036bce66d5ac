/*
 * Builds the OpenGL drawables for a structure: sticks, bonds, atoms, circles, lines, tori,
 * transforms and color wrappers, sized from the shared settings provider. The constructor stores
 * the GL and GLU handles in GLBase's static fields, which every drawable here reads, so it must
 * run before any drawable is built. Reference cylinders and spheres are made lazily on the first
 * Get and then cached. Bonds wrap a shared cylinder in a per-bond color buffer, and atoms compile
 * a sphere into a display list.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.Bond;
import beldetia.marvin.space.drawing.DrawableCollection;
import beldetia.marvin.space.drawing.DrawableException;
import beldetia.marvin.space.drawing.DrawableFactory;
import beldetia.marvin.space.drawing.OrthoBond;
import beldetia.marvin.space.drawing.Transform;
import beldetia.marvin.space.drawing.geom.Circle;
import beldetia.marvin.space.drawing.geom.Torus;
import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ITransform;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

public class GLDefaultDrawableFactory extends DrawableFactory {
	
	/**
	 * Each cached reference shape stays null until its Get method first runs, and is replaced
	 * whenever the matching Create is called again.
	 */
	private IDrawable _referenceCylinderStick = null;
	private IDrawable _referenceCylinderBond = null;
	private IDrawable _referenceCylinderDoubleAndTripleBond = null;	
	private GLUniformSphere _referenceBall = null;
	private GLUniformSphere _referenceJoint = null;
	
	
    @Override
    public IDrawable CreateReferenceCylinderStick() {
    	// The assignment inside the return caches the new cylinder, which has unit height and a
    	// single segment.
    	return _referenceCylinderStick = new GLCylinder(GetSettingsProvider(). 
                GetStickRadius(), 1f, GetSettingsProvider().GetStickSlicePrecision(), 1);
    }
    public IDrawable GetReferenceCylinderStick() {
    	return _referenceCylinderStick == null ? CreateReferenceCylinderStick() : _referenceCylinderStick;
    }


    @Override
    public IDrawable CreateReferenceCylinderBond() {
        return _referenceCylinderBond = new GLCylinder(
                GetSettingsProvider().GetBondRadius(),
                1f, 
                GetSettingsProvider().GetBondSlicePrecision(),
                1);
    }
    public IDrawable GetReferenceCylinderBond() {
    	return _referenceCylinderBond == null ? CreateReferenceCylinderBond() : _referenceCylinderBond;
    }
    

    @Override
    public IDrawable CreateReferenceCylinderDoubleAndTripleBond() {
        return _referenceCylinderDoubleAndTripleBond = new GLCylinder(
                GetSettingsProvider().GetDoubleBondRadius(),
                1f,
                GetSettingsProvider().GetBondSlicePrecision(),
                1);
    }
    public IDrawable GetReferenceCylinderDoubleAndTripleBond() {
    	return _referenceCylinderDoubleAndTripleBond == null ? CreateReferenceCylinderDoubleAndTripleBond() : _referenceCylinderDoubleAndTripleBond;
    }


	/**
	 * The orthogonal style applies only when the setting is on and the bond type is neither 1 nor
	 * 4. For example, type 2 with the setting on gives an OrthoBond, while type 4 always gives a
	 * Bond.
	 */
	@Override
	public IDrawable CreateBond(int drawType, int bondType, float[] startPos,
			float[] endPos, byte[] color1, byte[] color2)
			throws DrawableException {

        // bond types 1 and 4 are single and aromatic bonds
        return GetSettingsProvider().OrthogonalBonds() &&
                (bondType != 1) &&
                (bondType != 4) ?
                new OrthoBond( drawType, bondType, startPos, endPos, color1, color2 ) :
                new Bond( drawType, bondType, startPos, endPos, color1, color2);
	}
     

    @Override
    public IDrawable CreateReferenceBall() {
    	return _referenceBall =new GLUniformSphere(
                GetSettingsProvider().GetBallRadius(),
                GetSettingsProvider().GetBallPrecision());
    }
    @Override
    public IDrawable GetReferenceBall() {
    	// The first call returns the new sphere itself. Later calls return clones that share its
    	// buffers, so the geometry is built once.
    	return _referenceBall == null ? CreateReferenceBall() : _referenceBall.clone();
    }
      

    @Override
    public IDrawable CreateReferenceJoint() {
    	return _referenceJoint = new GLUniformSphere(
                GetSettingsProvider().GetJointRadius(),
                GetSettingsProvider().GetJointPrecision());
    }
    @Override
    public IDrawable GetReferenceJoint() {
    	return _referenceJoint == null ? CreateReferenceJoint() : _referenceJoint.clone();
    }
         
    
    /**
     * Writes the shared static GL handles that every drawable and GLTransform use.
     */
    public GLDefaultDrawableFactory(GL2 gl, GLU glu) {
    	GLBase.setGL( gl );
    	GLBase.setGLU( glu );
    }

	@Override
	public IDrawable CreateCircle(float r, int s) {
		return new GLCircle(r,s);
	}
	
	@Override
	public IDrawable CreateCircle(float r) {
		// Uses Circle.S as the default segment count.
		return new GLCircle(r, Circle.S);
	}

	@Override
	public IDrawable CreateLines(FloatBuffer vertices) {
		return new GLLine(vertices);
	}

	@Override
	public IDrawable CreateLines(float[] vertices) {
		return new GLLine(vertices);
	}

	@Override
	public IDrawable CreateTorus(float r1, float r2, int s1, int s2) {
		return new GLTorus(r1,r2,s1,s2);
	}
	
	@Override
	public IDrawable CreateTorus(float r2) {
		// The inner radius comes from the settings and the segment counts from Torus's defaults.
		return new GLTorus(GetSettingsProvider().GetARingR1(),r2, Torus.S1, Torus.S2);
	}
		
	/**
	 * Writes vertexCount/2 pairs of RGB triples, color2 then color1, to follow the strip's
	 * alternating ring order in GLCylinder. Only the first three bytes of each color are used. A
	 * 20-vertex stick gets 10 pairs, or 60 bytes.
	 */
	private ByteBuffer CreateCylinderColorBuffer(int vertexCount, byte[] color1, byte[] color2) {
		ByteBuffer colorBuffer = Buffers.newDirectByteBuffer(vertexCount * 3);
        for ( int i = 0; i < vertexCount >> 1; i++ ) {
				colorBuffer.put(color2[0]);
				colorBuffer.put(color2[1]);
				colorBuffer.put(color2[2]);
				colorBuffer.put(color1[0]);
				colorBuffer.put(color1[1]);
				colorBuffer.put(color1[2]);
        }
        // Rewinds so the consumer reads from the first byte.
        colorBuffer.rewind();
        return colorBuffer;
	}
	
	/**
	 * Every bond shares the same reference cylinder; only the color wrapper is new for each call.
	 */
	public IDrawable ColorBufferBond(IDrawable drawable, byte[] color1, byte[] color2) throws DrawableException {
		ByteBuffer colorBuffer = CreateCylinderColorBuffer(drawable.getVertexCount(), color1, color2);
		return CreateColorBuffer(drawable, colorBuffer);
	}
	@Override
	public IDrawable CreateBond(int drawType, int bondType, byte[] color1, byte[] color2) throws DrawableException {
		// Stick drawing gives one two-colored cylinder, whatever the bond type.
		if (drawType == DRAW_TYPE_STICK) return ColorBufferBond(GetReferenceCylinderStick(), color1, color2);
		if (drawType == DRAW_TYPE_BALL_AND_STICK) {
			int n;
			// n counts parallel cylinders: 3 for bond type 3, 2 for type 2, otherwise 1.
			n = bondType == 3 ? 3 : bondType == 2 ? 2 : 1;
			HashMap<Integer, IDrawable> bonds = new HashMap<Integer, IDrawable>(n);

			// single or aromatic bond
			if (bondType == 1 || bondType == 4) {
				return ColorBufferBond(GetReferenceCylinderBond(), color1, color2);
			}

			for (int i = 0; i < n; i++) {
				// Each copy gets its own color wrapper and transform. It is shifted by the
				// settings offset for position i+1 of n and stored under key i. For example,
				// bondType 2 gives keys 0 and 1.
				Transform transform = new Transform(ColorBufferBond(GetReferenceCylinderDoubleAndTripleBond(), color1, color2));
				float[] pos=GetSettingsProvider().GetBondShifting( i+1, n, drawType);
                transform.getTransform().setPos(pos[0], pos[1], pos[2]);
                bonds.put( i, transform );
			}
			return new DrawableCollection(bonds);
		}
		// Any other draw type gives null.
		return null;
	}

	
	@Override
	public IDrawable CreateAtom(int drawType) {
		// Atoms are display lists of a sphere: the joint sphere in stick mode, the ball sphere
		// otherwise. GLList reserves a list id right away, so GL must already be set.
		if (drawType == DRAW_TYPE_STICK) return new GLList(GetReferenceJoint());
		return new GLList(GetReferenceBall());	
	}


	@Override
	public ITransform CreateTransform() {
		return new GLTransform();
	}


	@Override
	public IDrawable _CreateStaticDrawable(IDrawable drawable) {		
		// Static drawables are compiled into a display list.
		return new GLList(drawable);		
	}

	@Override
	public IDrawable CreateColorBuffer(IDrawable drawable, ByteBuffer colorBuf) {
		return new GLColorBuffer(drawable, colorBuf);
	}
	
	@Override
	public IDrawable CreateColorBuffer(IDrawable drawable, byte[] colorBuf) {
		return new GLColorBuffer(drawable, colorBuf);
	}


}
