/*
 * Builds a little-endian grid file in memory and checks how CharmmGridImport reads it. Each record
 * is framed by its byte length, written before and after it. The buffer holds a 44-byte header (3
 * ints + 4 doubles = 12 + 32), a 48-byte record of zeros, and the float data. The size adds up as
 * 52 = 4 + 44 + 4, 56 = 4 + 48 + 4, 8 for the data record's two markers, and 4·24 data bytes.
 */
package beldetia.marvin.space.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import beldetia.marvin.modules.mprop.VolumetricData;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class CharmmGridImportTest {

	@Test
	public void readsALittleEndianGridFile() throws Exception {
		int nx = 3, ny = 2, nz = 4;
		ByteBuffer b = ByteBuffer.allocate(52 + 56 + 8 + 4 * nx * ny * nz).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(44).putInt(nx).putInt(ny).putInt(nz).putDouble(0.5).putDouble(1).putDouble(2).putDouble(3).putInt(44);
		b.putInt(48).put(new byte[48]).putInt(48);
		b.putInt(4 * nx * ny * nz);
		for (int x = 0; x < nx; x++) {
			for (int y = 0; y < ny; y++) {
				for (int z = 0; z < nz; z++) {
					// Each value encodes its position as 100x + 10y + z, with z varying fastest.
					b.putFloat(100 * x + 10 * y + z);
				}
			}
		}
		b.putInt(4 * nx * ny * nz);

		VolumetricData v = new VolumetricData();
		new CharmmGridImport(new ByteArrayInputStream(b.array())).readVolumetricData(v);

		// Sizes come back in reverse order, and the grid is indexed [z][y][x]; grid[3][1][2] is
		// z=3, y=1, x=2, giving 213.
		assertArrayEquals(new int[] {nz, ny, nx}, v.size);
		assertArrayEquals(new float[] {0.5f, 0.5f, 0.5f}, v.step, 0f);
		// The expected origin equals the last three doubles minus half the grid span; for x: 1 −
		// (3 − 1)·0.5/2 = 0.5, for z: 3 − (4 − 1)·0.5/2 = 2.25.
		assertArrayEquals(new float[] {0.5f, 1.75f, 2.25f}, v.origo, 1e-6f);
		assertEquals(213f, v.grid[3][1][2], 0f);
		assertEquals(102f, v.grid[2][0][1], 0f);
	}
}
