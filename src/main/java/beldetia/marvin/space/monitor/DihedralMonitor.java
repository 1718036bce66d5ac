package beldetia.marvin.space.monitor;

import beldetia.common.util.GeomCalc;

/**
 * Measures the dihedral angle of four selected items in degrees.
 */
public class DihedralMonitor extends MeasurementMonitor {

	public DihedralMonitor() {
		unit = "\u00b0";
	}

	/**
	 * Reads all four handles, so call only once four items are added; the trans chain O-C-C-N in
	 * the tests gives 180.
	 */
	public double measurement() {
		if (measurement == -1) {
			int[] h = selectedItemCoordinates;
			measurement = GeomCalc.dihedral(h[0], h[1], h[2], h[3]);
		}
		return measurement;
	}

	public int maximumItemCount() {
		return 4;
	}
}
