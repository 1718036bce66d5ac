/*
 * Checks small geometry helpers: a bounding box that grows to take in a point, Euler rotation
 * built from the three axis rotations, and one vertex and normal of a torus.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import beldetia.marvin.space.drawing.VectorUtil;
import beldetia.marvin.space.drawing.geom.Torus;

import java.nio.FloatBuffer;

import org.junit.Test;

public class GeometryTest {

	@Test
	public void aBoxWithGivenBoundsGrowsFromThem() {
		BoundingBox box = new BoundingBox(0, 0, 0, 10, 10, 10);
		// Only z = 12 lies outside the given bounds, so only maxz moves, from 10 to 12.
		box.setWithCondition(1, 1, 12);
		box.ready();
		assertArrayEquals(new float[] {0, 0, 0, 10, 10, 12}, new float[] {box.minx(), box.miny(), box.minz(), box.maxx(), box.maxy(), box.maxz()}, 0);
		// The centre in x is (0 + 10) / 2 = 5.
		assertEquals(5, box.centerx(), 0);
	}

	@Test
	public void eulerRotationIsTheProductOfTheAxisRotations() {
		float a = 0.3f, b = 0.5f, g = 0.7f;
		float[] v = {1, 2, 3};
		// The expected vector applies the x rotation first, then y, then z.
		float[] expected = VectorUtil.MatMul(VectorUtil.RotMatZ(g), VectorUtil.MatMul(VectorUtil.RotMatY(b), VectorUtil.MatMul(VectorUtil.RotMatX(a), v)));
		assertArrayEquals(expected, VectorUtil.MatMul(VectorUtil.RotMat(a, b, g), v), 1e-5f);
		// A quarter turn about y takes x to -z.
		assertArrayEquals(new float[] {0, 0, -1}, VectorUtil.MatMul(VectorUtil.RotMatY((float) (Math.PI / 2)), new float[] {1, 0, 0}), 1e-6f);
	}

	@Test
	public void torusNormalsPointOutOfTheTube() {
		Torus t = new Torus(0.1f, 1, 10, 20);
		FloatBuffer vertices = FloatBuffer.allocate(3), normals = FloatBuffer.allocate(3);
		// Writes exactly one vertex and one normal, three floats each, into the buffers.
		t.createVertex(5, 0, vertices, normals);
		// u 5 of 20 is a quarter round the ring and v 0 the outer rim, at (0, 1.1, 0).
		assertArrayEquals(new float[] {0, 1.1f, 0}, vertices.array(), 1e-6f);
		assertArrayEquals(new float[] {0, 1, 0}, normals.array(), 1e-6f);
	}
}
