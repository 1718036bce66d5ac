/*
 * Gives the straight-line distance between the two selected items, using the GeomCalc vectors that
 * the base class keeps in step with the items and caching the result until a move resets it to -1.
 */
package beldetia.marvin.space.monitor;

import beldetia.common.util.GeomCalc;

/**
 * Measures the distance of two selected items in ångströms.
 */
public class DistanceMonitor extends MeasurementMonitor {

	public DistanceMonitor() {
		// The leading space makes the text read as, for example, "1.50 Å".
		unit = " \u00c5";
	}

	public double measurement() {
		if (measurement == -1) {
			float[] a = GeomCalc.getVector(selectedItemCoordinates[0]), b = GeomCalc.getVector(selectedItemCoordinates[1]);
			// For items at (0, 1.5, 0) and (0, 0, 0) the three squared differences are 0, 2.25 and
			// 0, so the value is 1.5.
			measurement = Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
		}
		return measurement;
	}

	public int maximumItemCount() {
		return 2;
	}
}
