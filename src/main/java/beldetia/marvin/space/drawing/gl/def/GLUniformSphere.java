/*
 * Draws a sphere as separate triangles whose vertices and normals UniformSphere writes into the
 * buffers. clone returns an object that shares the same sphere, color and buffers, so geometry
 * built once serves every copy.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.geom.UniformSphere;
import beldetia.marvin.space.drawing.iface.IDrawable;

import javax.media.opengl.GL2;

public class GLUniformSphere extends GLDrawableGeometry {

	private UniformSphere _sphere;

	public GLUniformSphere(float r, int t) {
		_sphere = new UniformSphere(r,t);
	}

	private GLUniformSphere() {}

	@Override
	public int getElementType() {
		return GL2.GL_TRIANGLES;
	}

	@Override
	public int getVertexCount() {
		// Each level after the first multiplies the triangle count by 4, at 3 vertices each:
		// maxLevel 1 gives DEFAULT_TRIANGLE_COUNT*3, and maxLevel 3 gives 16 times that.
		return (int) (UniformSphere.DEFAULT_TRIANGLE_COUNT * (Math.pow(4,_sphere.getMaxLevel()-1)*3));
	}

	@Override
	protected void createGeometry() {
		_sphere.createVertices(_vertices, _normals);
	}

	@Override
	public void select(boolean select) { }

	@Override
	public void cleanup() {
	}

	@Override
	public IDrawable clone() {
		// The private constructor leaves _sphere null until the copies below fill it in.
		GLUniformSphere res = new GLUniformSphere();
		res._color = _color;
		res._sphere = _sphere;
		res._normals = _normals;
		res._vertices = _vertices;
		return res;
	}
}
