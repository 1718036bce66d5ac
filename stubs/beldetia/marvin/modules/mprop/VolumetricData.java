/* Stand-in for the outside chemistry library's volumetric grid data: a small working replacement written for this project. */
package beldetia.marvin.modules.mprop;

/**
 * Values on a regular grid: size in [z,y,x] order, step and origo (Angstrom) in x,y,z order,
 * values as grid[z][y][x].
 */
public class VolumetricData {
	public int[] size = new int[3];
	public float[] step = new float[3];
	public float[] origo = new float[3];
	public float[][][] grid;
}
