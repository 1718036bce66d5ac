/* Stand-in for the outside chemistry library's 3D point: a small working replacement written for this project. */
package beldetia.struc;

/**
 * A point or vector in 3D space.
 */
public class DPoint3 {
	public double x, y, z;

	public DPoint3() {
	}

	public DPoint3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
