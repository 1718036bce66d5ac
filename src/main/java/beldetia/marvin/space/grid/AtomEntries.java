package beldetia.marvin.space.grid;

import beldetia.marvin.space.ProgressBarInterface;
import beldetia.marvin.space.SurfaceColoring;
import beldetia.marvin.space.SurfaceComponent;
import beldetia.struc.MoleculeIterators;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The first stage of surface colouring: for each vertex of a surface, the atoms whose entry
 * sphere (vdW radius, vdW radius plus an extension, or a constant radius) holds it. The atoms are
 * put on a lookup grid, so each vertex only looks at the grid cells around it.
 */
public class AtomEntries {

	/**
	 * Defaults to vdW radius plus a 1.5 extension.
	 */
	private int radiusMode = SurfaceColoring.RADIUS_VDW_EXTENDED;
	private float extension = 1.5f, constantRadius = 3f;
	private ProgressBarInterface progressBar;
	private int startProgress, endProgress;

	/** Per vertex: molecule index (in the list) and atom index of each atom in range, in pairs. */
	int[][] entries;
	/** Per vertex: the distances of those atoms from the vertex. */
	float[][] distances;

	public void setProgressBar(ProgressBarInterface pb, int start, int end) {
		progressBar = pb;
		startProgress = start;
		endProgress = end;
	}

	public void reset() {
		entries = null;
		distances = null;
	}

	public void setEntryRadiusMode(int mode) {
		radiusMode = mode;
	}

	public void setAtomRadiusExtension(float r) {
		extension = r;
	}

	public void setConstantAtomRadius(float r) {
		constantRadius = r;
	}

	/** The lookup grid has cells of 2 Angstrom. */
	public void setEntries(ArrayList molecules, SurfaceComponent s) throws Exception {
		setEntries(molecules, s, 2f);
	}

	/**
	 * @param molecules the MoleculeInterfaces whose atoms (hydrogens too) are collected
	 * @param step the cell size of the lookup grid
	 */
	public void setEntries(ArrayList molecules, SurfaceComponent s, float step) throws Exception {
		// x, y, z, entry radius, molecule index, atom index
		ArrayList<float[]> atoms = new ArrayList<float[]>();
		HashMap<Long, ArrayList<float[]>> cells = new HashMap<Long, ArrayList<float[]>>();
		// The largest entry radius, which sets how many cells each vertex must search.
		float reach = 0;
		for (int m = 0; m < molecules.size(); m++) {
			MoleculeIterators.AtomIteratorInterface ai = ((MoleculeIterators.MoleculeInterface) molecules.get(m))
				.getAtomIterator(true);
			for (ai.reset(); ai.hasNext(); ai.next()) {
				float[] a = {ai.getX(), ai.getY(), ai.getZ(), radius(radiusMode, ai.getAtomType(), extension, constantRadius),
					m, ai.current()};
				atoms.add(a);
				reach = Math.max(reach, a[3]);
				// Each atom goes into the one cell holding its centre; offsets are zero here.
				Long key = cell(a[0] / step, a[1] / step, a[2] / step, 0, 0, 0);
				if (!cells.containsKey(key)) {
					cells.put(key, new ArrayList<float[]>());
				}
				cells.get(key).add(a);
			}
		}
		// r cells each way cover the largest sphere: reach 3.3 with step 2 gives r 2, a 5 by 5 by
		// 5 block. No vertices leaves empty arrays.
		int n = s.getVertexCount(), r = (int) Math.ceil(reach / step);
		// Sized for every atom, the most one vertex can find; reused for each vertex and cut to
		// length below.
		int[] found = new int[2 * atoms.size()];
		float[] dist = new float[atoms.size()];
		entries = new int[n][];
		distances = new float[n][];
		for (int i = 0; i < n; i++) {
			float x = s.getVertexX(i), y = s.getVertexY(i), z = s.getVertexZ(i);
			int k = 0;
			for (int dx = -r; dx <= r; dx++) {
				for (int dy = -r; dy <= r; dy++) {
					for (int dz = -r; dz <= r; dz++) {
						ArrayList<float[]> list = cells.get(cell(x / step, y / step, z / step, dx, dy, dz));
						for (int j = 0; list != null && j < list.size(); j++) {
							float[] a = list.get(j);
							// The boundary counts: an atom exactly at its entry radius is found.
							float d = (float) Math.sqrt((a[0] - x) * (a[0] - x) + (a[1] - y) * (a[1] - y) + (a[2] - z) * (a[2] - z));
							if (d <= a[3]) {
								dist[k] = d;
								// Indices are kept as floats in the atom array and cast back; they
								// are exact below 16777216.
								found[2 * k] = (int) a[4];
								found[2 * k++ + 1] = (int) a[5];
							}
						}
					}
				}
			}
			// Pairs follow the cell scan order, not distance.
			entries[i] = Arrays.copyOf(found, 2 * k);
			distances[i] = Arrays.copyOf(dist, k);
			// Updated every 1000 vertices; start 0, end 50, n 4000 at i 2000 gives 25.
			if (progressBar != null && i % 1000 == 0) {
				progressBar.setProgress(startProgress + (endProgress - startProgress) * i / n);
			}
		}
	}

	/** The radius of an atom by mode: vdW, vdW plus the extension, or the constant. */
	static float radius(int mode, int atomType, float extension, float constant) {
		float vdw = (float) PeriodicSystem.getAtomicRadius(atomType);
		// Any mode besides the two vdW modes uses the constant.
		return mode == SurfaceColoring.RADIUS_VDW ? vdw : mode == SurfaceColoring.RADIUS_VDW_EXTENDED ? vdw + extension
			: constant;
	}

	private static Long cell(float x, float y, float z, int dx, int dy, int dz) {
		// Each floored coordinate plus offset is shifted by 2^20 into a 21 bit field at bits 42,
		// 21 and 0. Keys stay distinct for cell indices from -2^20 to 2^20 - 1.
		long b = 1 << 20;
		return (((long) Math.floor(x) + dx + b) << 42) + (((long) Math.floor(y) + dy + b) << 21) + (long) Math.floor(z)
			+ dz + b;
	}
}
