package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.geom.Torus;

import javax.media.opengl.GL2;

public class GLTorus extends GLDrawableGeometry {

	private Torus _torus;
	
	public GLTorus(float r1, float r2, int s1, int s2) {
		_torus = new Torus(r1,r2,s1,s2);
		// Builds geometry during construction, before any subclass state would exist.
		init();
	}

	public GLTorus() {
		_torus = new Torus();
		init();
	}
	@Override
	public int getElementType() {
		return GL2.GL_TRIANGLE_STRIP;
	}

	@Override
	public int getVertexCount() {
		// Same strip layout as GLCylinder: two vertices per step plus two closing vertices, per
		// ring.
		return (_torus.getS1() + 2) * 2 * _torus.getS2();
	}

	/**
     * Create the geometry for the torus.
     */
	@Override
	protected void createGeometry() {
		for (int u = 0; u < _torus.getS2(); u++) {
			int v;
			// u before u + 1 winds the strip counter-clockwise seen from outside, as the normals point.
			for (v = 0; v <= _torus.getS1(); v++) {
				_torus.createVertex(u, v, _vertices, _normals);
				_torus.createVertex(u + 1, v, _vertices, _normals);
			}
			// Close the shape
			_torus.createVertex(u + 1, v - 1, _vertices, _normals);
			// Move on to the next segment
			_torus.createVertex(u + 1, v - 1, _vertices, _normals);
		}
	}

	@Override
	public void select(boolean select) {	
	}

	@Override
	public void cleanup() {
	}		
}
