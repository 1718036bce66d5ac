/*
 * Builds a closed circle outline as a line strip: each constructor fills a direct float buffer
 * with Circle's vertices, and the inherited GLLine drawing renders it.
 */
package beldetia.marvin.space.drawing.gl.def;

import beldetia.marvin.space.drawing.geom.Circle;

import com.jogamp.common.nio.Buffers;

import javax.media.opengl.GL2;

public class GLCircle extends GLLine {
	private Circle _circle;
	
	public GLCircle(float r, int s) {
		_circle = new Circle(r,s);
		createGeometry();
	}

	public GLCircle() {
		_circle = new Circle();
		createGeometry();
	}

	@Override
	public int getElementType() {
        return GL2.GL_LINE_STRIP;
	}

	@Override
	public int getVertexCount() {
		// One extra vertex repeats point 0 so the strip closes; s=8 gives 9 vertices.
		return _circle.getS() + 1;
	}

	private void createGeometry() {
        _vertices = Buffers.newDirectFloatBuffer(getVertexCount()*3);
		for (int u = 0; u < _circle.getS(); u++) {
			_circle.createVertex(u,_vertices);
		}
        // close the shape
		_circle.createVertex(0,_vertices);
	}
}
