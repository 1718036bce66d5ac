package beldetia.marvin.space.grid;

import beldetia.marvin.space.PolymerVisualizer;
import beldetia.marvin.space.ProgressBarInterface;
import beldetia.marvin.space.SurfaceColoring;
import beldetia.marvin.space.SurfaceComponent;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MoleculeIterators;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The second stage of surface colouring: a value per vertex (sValues), or weighted values
 * (mValues, [value, Float weight, ...] with weights adding up to 1) with DISTANCE_WEIGHTED, from
 * the atoms AtomEntries found. An atom's factor falls off with its distance from the vertex
 * relative to its distance radius (vdW, vdW plus the extension, or the constant): linearly or
 * squared to zero at that radius, or as the reciprocal constant over the distance squared.
 */
public class WeightedValues {

	/** One value per vertex, null where no atom is in range. */
	public Object[] sValues;
	/** Per vertex the values and Float weights of the atoms in range, null where there is none. */
	public Object[][] mValues;

	private Object propertyObject;
	private int mappingMode = SurfaceColoring.ATOM_PROPERTY_MAPPING;
	private Method propertyMethod;
	private int builtInMode = 0;
	private int weightMode = SurfaceColoring.NEAREST_VALUE;
	private int distanceMode = SurfaceColoring.DISTANCE_FROM_VDW_EXTENDED;
	private float extension = 1.5f, constantRadius = 3f;
	private int decrease = SurfaceColoring.DECREASE_LINEAR;
	private double reciprocalConstant = 1;
	private double min, max;
	private ProgressBarInterface progressBar;
	private int startProgress, endProgress;

	public void setProgressBar(ProgressBarInterface pb, int start, int end) {
		progressBar = pb;
		startProgress = start;
		endProgress = end;
	}

	/** Drops the values and the property source. */
	public void reset() {
		sValues = null;
		mValues = null;
		propertyObject = null;
		propertyMethod = null;
		builtInMode = 0;
	}

	/**
	 * @param o with GRID_MAPPING sampled at each vertex (the method takes x, y, z); with
	 *        ATOM_PROPERTY_MAPPING the method takes an atom index, and a null o stands for each
	 *        polymer's own atom properties
	 */
	public void setPropertyObject(Object o, int mappingMode) {
		propertyObject = o;
		this.mappingMode = mappingMode;
		// Choosing a property source cancels any built-in mode.
		builtInMode = 0;
	}

	public void setPropertyMethod(Method m) throws Exception {
		propertyMethod = m;
		builtInMode = 0;
	}

	/**
	 * The values of SurfaceColoring's built-in modes, as Integers: atom type (2), residue type (3),
	 * chain number (4), secondary structure type (5), residue ordinal along a protein chain (6).
	 */
	public void setBuiltInPropertyMethod(int mappingMode) throws Exception {
		// Only modes from CPK to rainbow mapping are accepted.
		if (mappingMode < SurfaceColoring.BUILT_IN_CPK_MAPPING || mappingMode > SurfaceColoring.BUILT_IN_RAINBOW_MAPPING) {
			throw new IllegalArgumentException("Unknown built-in mapping: " + mappingMode);
		}
		builtInMode = mappingMode;
	}

	public void setWeightMode(int mode) {
		weightMode = mode;
	}

	public void setDistanceRadiusMode(int mode) {
		distanceMode = mode;
	}

	public void setDistanceRadiusExtension(float r) {
		extension = r;
	}

	public void setConstantDistanceRadius(float r) {
		constantRadius = r;
	}

	public void setPropertyValueDecreasement(int decrease) {
		this.decrease = decrease;
	}

	public void setReciprocalConstant(double c) {
		reciprocalConstant = c;
	}

	public boolean singleAtomEntries() {
		// && binds tighter than ||: only DISTANCE_WEIGHTED with a non-grid source or a built-in
		// mode gives several values per vertex.
		return weightMode != SurfaceColoring.DISTANCE_WEIGHTED || mappingMode == SurfaceColoring.GRID_MAPPING
			&& builtInMode == 0;
	}

	public double getMinimumValue() {
		return min;
	}

	public double getMaximumValue() {
		return max;
	}

	/** Computes the values of the vertices of s from the atoms e found for them. */
	public void setAtomEntries(ArrayList molecules, SurfaceComponent s, AtomEntries e) throws Exception {
		int n = s.getVertexCount();
		Object[][] value = new Object[molecules.size()][];
		float[][] radius = new float[molecules.size()][];
		for (int m = 0; m < molecules.size(); m++) {
			MoleculeIterators.MoleculeInterface mi = (MoleculeIterators.MoleculeInterface) molecules.get(m);
			MoleculeIterators.AtomIteratorInterface ai = mi.getAtomIterator(true);
			PolymerVisualizer polymer = mi instanceof PolymerVisualizer ? (PolymerVisualizer) mi : null;
			MoleculeIterators.AtomPropertyInterface own = polymer != null ? polymer.getAtomProperty() : null;
			Object props = propertyObject != null ? propertyObject : own;
			// Indexed by ai.current(), so sized by the largest index. Atoms given no value stay
			// null and are skipped below.
			value[m] = new Object[ai.getMaxIndex()];
			radius[m] = new float[ai.getMaxIndex()];
			// Counted per molecule; the first atom is residue 0.
			int residue = 0, previous = -1;
			for (ai.reset(); ai.hasNext(); ai.next()) {
				int i = ai.current();
				radius[m][i] = AtomEntries.radius(distanceMode, ai.getAtomType(), extension, constantRadius);
				if (builtInMode == SurfaceColoring.BUILT_IN_CPK_MAPPING) {
					value[m][i] = ai.getAtomType();
				} else if (builtInMode == SurfaceColoring.BUILT_IN_RESIDUE_MAPPING && own != null) {
					value[m][i] = own.getResidueTypeId(i);
				} else if (builtInMode == SurfaceColoring.BUILT_IN_CHAIN_MAPPING && polymer != null) {
					value[m][i] = polymer.getChainNumber();
				} else if (builtInMode == SurfaceColoring.BUILT_IN_SECONDARY_STRUCTURE_MAPPING) {
					value[m][i] = ai.getSecondaryStructureType();
				} else if (builtInMode == SurfaceColoring.BUILT_IN_RAINBOW_MAPPING) {
					if (ai instanceof MacroMolecule.Protein.AtomIterator) {
						// The counter grows when an atom leaves the previous atom's residue:
						// residues A, A, B, C give 0, 0, 1, 2.
						residue += previous < 0 || ((MacroMolecule.Protein.AtomIterator) ai).sameResidue(previous, i) ? 0 : 1;
						previous = i;
						value[m][i] = residue;
					}
				} else if (builtInMode == 0 && mappingMode == SurfaceColoring.ATOM_PROPERTY_MAPPING && props != null) {
					value[m][i] = propertyMethod.invoke(props, i);
				}
			}
		}
		// Exactly one of the two arrays is set.
		sValues = singleAtomEntries() ? new Object[n] : null;
		mValues = singleAtomEntries() ? null : new Object[n][];
		// Inverted so the first value sets both; with no value they become 0 below.
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		for (int v = 0; v < n; v++) {
			// Grid mapping samples at the vertex and ignores the atom entries.
			if (builtInMode == 0 && mappingMode == SurfaceColoring.GRID_MAPPING) {
				sValues[v] = propertyMethod.invoke(propertyObject, s.getVertexX(v), s.getVertexY(v), s.getVertexZ(v));
				range(sValues[v]);
				continue;
			}
			int[] en = e.entries[v];
			float[] d = e.distances[v];
			Object[] row = new Object[en.length];
			int k = 0, nearest = -1;
			float nearestGap = 0, sum = 0;
			double sumValues = 0;
			for (int j = 0; j < d.length; j++) {
				// en holds molecule and atom index pairs for the value and radius tables.
				Object o = value[en[2 * j]][en[2 * j + 1]];
				if (o == null) {
					continue;
				}
				float r = radius[en[2 * j]][en[2 * j + 1]], f = factor(d[j], r);
				// Nearest by gap to the sphere surface (d - r), not to the centre. nearest is the
				// row index of the value, and its weight sits at nearest + 1.
				if (nearest < 0 || d[j] - r < nearestGap) {
					nearest = k;
					nearestGap = d[j] - r;
				}
				row[k++] = o;
				row[k++] = f;
				sum += f;
				// Values must be Numbers here, else ClassCastException.
				sumValues += f * ((Number) o).doubleValue();
			}
			// the factors become weights adding up to 1; all zero leaves the nearest atom alone
			for (int j = 1; j < k; j += 2) {
				// Factors 0.6 and 0.2 become weights 0.75 and 0.25.
				row[j] = sum > 0 ? (Float) row[j] / sum : j == nearest + 1 ? 1f : 0f;
			}
			// Values 10 and 20 with factors 0.6 and 0.2 give a sum of 10 and a mean of 12.5. An
			// unknown weight mode gives null.
			Object result = k == 0 ? null : weightMode == SurfaceColoring.NEAREST_VALUE ? row[nearest]
				: weightMode == SurfaceColoring.SUM_OF_VALUES ? (Object) sumValues
				: weightMode == SurfaceColoring.MEAN_VALUE ? (sum > 0 ? (Object) (sumValues / sum) : row[nearest]) : null;
			if (singleAtomEntries()) {
				sValues[v] = result;
				range(result);
			} else if (k > 0) {
				mValues[v] = Arrays.copyOf(row, k);
				for (int j = 0; j < k; j += 2) {
					range(row[j]);
				}
			}
			if (progressBar != null && v % 1000 == 0) {
				progressBar.setProgress(startProgress + (endProgress - startProgress) * v / n);
			}
		}
		if (min > max) {
			min = max = 0;
		}
	}

	/** How much an atom at distance d, with distance radius r, counts, by the decrease mode. */
	private float factor(float d, float r) {
		// t is capped at 1 so linear and squared factors reach zero at the radius and never go
		// negative: d 1.5 with r 3 gives 0.5 and 0.25.
		float t = Math.min(1, d / r);
		switch (decrease) {
			case SurfaceColoring.DECREASE_LINEAR:
				return 1 - t;
			case SurfaceColoring.DECREASE_SQUARE:
				return (1 - t) * (1 - t);
			case SurfaceColoring.DECREASE_RECIPROCAL_SQUARE:
				// Ignores r. d squared is floored at 1e-6 so a vertex at an atom centre does not
				// divide by zero; constant 1 with d 2 gives 0.25.
				return (float) (reciprocalConstant / Math.max(1e-6, d * d));
			default:
				// An unknown decrease mode counts every atom in full.
				return 1;
		}
	}

	private void range(Object o) {
		// Values that are not Numbers leave the range as it is.
		if (o instanceof Number) {
			min = Math.min(min, ((Number) o).doubleValue());
			max = Math.max(max, ((Number) o).doubleValue());
		}
	}
}
