/*
 * Builds a latitude and longitude sphere as separate triangles, two for each grid cell, from
 * Sphere's vertices. The constructor does not build the geometry, so the inherited init must run
 * before draw. clone returns a new object that shares this one's buffers, color array and Sphere.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.geom.Sphere;
import beldetia.marvin.space.drawing.iface.IDrawable;

import javax.media.opengl.GL2;

public class GLSphere extends GLDrawableGeometry {

	private Sphere _sphere;

	public GLSphere(float r, int t) {
		_sphere = new Sphere(r,t);
	}

	private GLSphere() {}

	@Override
	public int getElementType() {
		return GL2.GL_TRIANGLES;
	}

	@Override
	public int getVertexCount() {
		int segmentsLen=_sphere.getT();
		// Reserves 6 vertices for each of t*t cells; t=8 gives 384.
		return segmentsLen*segmentsLen*3 * 2;
	}

	@Override
	protected void createGeometry() {
		/* iterate over number of segments */
		for (int u = 0; u < _sphere.getT() >> 1; u++)
			/* iterate along longitude */
			for (int v = 0; v < _sphere.getT(); v++) {
				// Walks t>>1 bands across t steps and splits each cell along the (u,v) to
				// (u+1,v+1) diagonal.
				_sphere.createVertex(u, v, _vertices, _normals);
				_sphere.createVertex(u+1, v, _vertices, _normals);
				_sphere.createVertex(u+1, v+1, _vertices, _normals);

				_sphere.createVertex(u, v, _vertices, _normals);
				_sphere.createVertex(u+1, v+1, _vertices, _normals);
				_sphere.createVertex(u, v+1, _vertices, _normals);
			}
	}

	@Override
	public void select(boolean select) {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public IDrawable clone() {
		// The private constructor leaves _sphere null, and the fields are filled in just below.
		// Because the buffers are shared, init on the copy skips rebuilding them.
		GLSphere res = new GLSphere();
		res._color = _color;
		res._sphere = _sphere;
		res._normals = _normals;
		res._vertices = _vertices;
		return res;
	}
}
