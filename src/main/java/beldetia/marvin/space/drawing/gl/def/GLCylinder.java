/*
 * Draws a cylinder as a triangle strip. Each constructor sets _cyl and then calls the base init,
 * which sizes the vertex and normal buffers from getVertexCount and fills them through
 * createGeometry. The init override here is empty, so later init calls do nothing.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.geom.Cylinder;

import javax.media.opengl.GL2;

public class GLCylinder extends GLDrawableGeometry{

	private Cylinder _cyl;
	
	public GLCylinder(float r, float h, int s, int seg) {
		// _cyl must be set before super.init, because getVertexCount and createGeometry read it
		// there.
		_cyl = new Cylinder(r, h, s, seg);
		super.init();
	}

	public GLCylinder() {
		_cyl = new Cylinder();
		super.init();
	}
	
	@Override
	public void init() {}
	
	@Override
	public void cleanup() {}
	
	@Override
	public int getElementType() {
		return GL2.GL_TRIANGLE_STRIP;
	}

	@Override
	public int getVertexCount() {
		// Each segment emits 2 vertices for each of s+1 positions, plus 2 repeated ones; s=8 and
		// seg=1 give 20.
		return (_cyl.getS() + 2) * 2 * _cyl.getSeg();
	}


	/**
     * Create the geometry for the cylinder.
     */
	@Override
	protected void createGeometry() {
		for (int u = 0; u < _cyl.getSeg(); u++) {
			int v;
			for (v = 0; v <= _cyl.getS(); v++) {
				// Alternating ring u+1 and ring u zips one band of the strip.
				_cyl.createVertex(u + 1, v, _vertices, _normals);
				_cyl.createVertex(u, v, _vertices, _normals);
			}
			// Close the shape
			_cyl.createVertex(u + 1, v - 1, _vertices, _normals);
			// Move on to the next segment
			_cyl.createVertex(u + 1, v - 1, _vertices, _normals);
		}
	}

	@Override
	public void select(boolean select) {	
	}
}
