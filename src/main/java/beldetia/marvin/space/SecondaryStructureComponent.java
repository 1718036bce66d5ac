package beldetia.marvin.space;

import beldetia.marvin.space.drawing.DefaultSettingsProvider;
import beldetia.marvin.space.drawing.VectorUtil;
import beldetia.struc.MacroMolecule;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL2;

/**
 * The cartoon of the proteins of a macromolecule along their C-alpha traces, smoothed by a
 * Catmull-Rom spline: helices as wide ribbons, sheet strands as flat arrows, coil and turns as
 * thin tubes. Each chain has a VisibleMolecule of the SecondaryStructure target; its colour type
 * colours the residues through DefaultSettingsProvider.
 */
public class SecondaryStructureComponent extends GraphicComponent {

	/** Settings target of the SecondaryStructure.* scene keys. */
	public static final String SECONDARY_STRUCTURE = "SecondaryStructure";
	/** Spline points per residue and points around the cross-section. */
	private static final int STEPS = 8, SIDES = 12;

	protected MacroMoleculeComponent macroMoleculeComponent;
	protected ArrayList<VisibleMolecule> visibleMolecules = new ArrayList<VisibleMolecule>();
	private boolean changed = true;
	private int coordinateChanges, displayList;

	public SecondaryStructureComponent(MacroMoleculeComponent mmc) {
		macroMoleculeComponent = mmc;
		for (VisibleMolecule p : mmc.getVisibleMolecules()) {
			if (p.molecule instanceof PolymerVisualizer
					&& ((PolymerVisualizer) p.molecule).getPolymer() instanceof MacroMolecule.Protein) {
				// Settings changes only mark the cartoon for recompiling at the next draw.
				VisibleMolecule vm = new VisibleMolecule(p.molecule, SECONDARY_STRUCTURE, 0) {
					public void changed() {
						SecondaryStructureComponent.this.changed = true;
					}
				};
				vm.colorType = 5;
				vm.visible = false; // no atoms to draw or pick
				// These are the chain visible molecule's own objects, so its settings and palettes
				// also apply to the cartoon.
				vm.props = p.props;
				vm.rainbowPalette = p.rainbowPalette;
				vm.bfactorPalette = p.bfactorPalette;
				visibleMolecules.add(vm);
			}
		}
	}

	public List<VisibleMolecule> getVisibleMolecules() {
		return visibleMolecules;
	}

	public String getName() {
		return "Secondary structure";
	}

	/** Compiles the cartoon into a display list after a change, then calls the list. */
	public void draw() {
		if (!visible) {
			return;
		}
		GL2 gl = getGL();
		// Also recompiles when the macromolecule's coordinate change count has moved since the
		// last compile.
		if (changed || coordinateChanges != macroMoleculeComponent.coordinateChanges) {
			changed = false;
			coordinateChanges = macroMoleculeComponent.coordinateChanges;
			// The list id is made once and reused for every recompile.
			displayList = displayList == 0 ? gl.glGenLists(1) : displayList;
			gl.glNewList(displayList, GL2.GL_COMPILE);
			for (VisibleMolecule vm : visibleMolecules) {
				drawChain(gl, vm);
			}
			gl.glEndList();
		}
		gl.glCallList(displayList);
	}

	public void cleanup() {
		if (displayList != 0) {
			getGL().glDeleteLists(displayList, 1);
		}
		// After cleanup, the next draw makes a new list and compiles it.
		displayList = 0;
		changed = true;
	}

	private void drawChain(GL2 gl, VisibleMolecule vm) {
		PolymerVisualizer pv = (PolymerVisualizer) vm.molecule;
		MacroMolecule.Protein.AtomIterator ca = ((MacroMolecule.Protein) pv.getPolymer()).getCAlphaAtomIterator();
		DefaultSettingsProvider sp = new DefaultSettingsProvider(vm);
		int n = ca.getCount();
		// The spline needs at least three C-alphas; shorter chains draw nothing.
		if (n < 3) {
			return;
		}
		float[][] p = new float[n][], guide = new float[n][];
		int[] ss = new int[n];
		byte[][] color = new byte[n][];
		for (int i = 0; ca.hasNext(); ca.next(), i++) {
			p[i] = new float[]{ca.getX(), ca.getY(), ca.getZ()};
			ss[i] = ca.getSecondaryStructureType();
			color[i] = sp.getColor(ca, pv);
		}
		// The C-alpha bends away from its neighbours: outwards on a helix, up and down on a strand.
		for (int i = 1; i < n - 1; i++) {
			guide[i] = VectorUtil.VSub(p[i], mix(p[i - 1], 0.5f, p[i + 1], 0.5f));
			if (VectorUtil.Len(guide[i]) < 0.01f) { // a straight trace: any side will do
				guide[i] = VectorUtil.Cross(VectorUtil.VSub(p[i + 1], p[i]), new float[]{0.6f, 0.8f, 0.1f});
			}
			// Outside helices, a guide that points against the previous one is negated (mix with
			// -1 and 0). This stops strands twisting half a turn at every residue.
			if (ss[i] != MacroMolecule.HELIX && i > 1 && VectorUtil.Dot(guide[i], guide[i - 1]) < 0) {
				guide[i] = mix(guide[i], -1, p[i], 0);
			}
		}
		// The end residues have no two neighbours, so they copy the guide next to them.
		guide[0] = guide[1];
		guide[n - 1] = guide[n - 2];
		// For example, n = 3 gives 17 points. At j = 16, i stays 1 and t = 1, so the spline ends
		// exactly on p[2].
		int m = (n - 1) * STEPS + 1;
		float[][] pos = new float[m][];
		for (int j = 0; j < m; j++) {
			int i = Math.min(j / STEPS, n - 2);
			float t = (j - i * STEPS) / (float) STEPS, t2 = t * t, t3 = t2 * t;
			// At the chain ends, the outer control points are clamped to the end residues.
			float[] a = p[Math.max(i - 1, 0)], d = p[Math.min(i + 2, n - 1)];
			// Catmull-Rom weights: t = 0 gives p[i] and t = 1 gives p[i + 1].
			pos[j] = mix(mix(a, (-t + 2 * t2 - t3) / 2, p[i], (2 - 5 * t2 + 3 * t3) / 2), 1,
				mix(p[i + 1], (t + 4 * t2 - 3 * t3) / 2, d, (t3 - t2) / 2), 1);
		}
		float[][] ring = null, normal = null;
		for (int j = 0; j < m; j++) {
			float u = j / (float) STEPS;
			// k is the residue nearest to the point and sets its shape and colour; i is the spline
			// segment.
			int k = Math.round(u), i = Math.min(j / STEPS, n - 2);
			float[] tangent = VectorUtil.VSub(pos[Math.min(j + 1, m - 1)], pos[Math.max(j - 1, 0)]);
			// The guide is blended linearly between residues i and i + 1 by u - i.
			float[] g = mix(guide[i], i + 1 - u, guide[i + 1], u - i);
			float[] w = VectorUtil.Normalized(VectorUtil.Cross(tangent, g));
			// w runs across the ribbon and nv is its face normal; both are perpendicular to the
			// tangent.
			float[] nv = VectorUtil.Normalized(VectorUtil.Cross(w, tangent));
			// Half width and half thickness of the cross-section; a strand ends in an arrow head.
			float hw = 0.3f, ht = 0.3f;
			if (ss[k] == MacroMolecule.HELIX) {
				hw = 1.3f;
				ht = 0.25f;
			} else if (ss[k] == MacroMolecule.SHEET) {
				// The last strand residue narrows from 1.7 at u = k - 0.5 to 0.3 at u = k + 0.5.
				// Checking k == n - 1 first keeps ss[k + 1] in range.
				hw = k == n - 1 || ss[k + 1] != MacroMolecule.SHEET ? 0.3f + 1.4f * (k + 0.5f - u) : 1f;
				ht = 0.25f;
			}
			float[][] r = new float[SIDES + 1][], nr = new float[SIDES + 1][];
			for (int s = 0; s <= SIDES; s++) {
				float c = (float) Math.cos(2 * Math.PI * s / SIDES), sn = (float) Math.sin(2 * Math.PI * s / SIDES);
				r[s] = mix(pos[j], 1, mix(w, hw * c, nv, ht * sn), 1);
				// The normal of an ellipse point (hw cos, ht sin) is along (ht cos, hw sin).
				nr[s] = mix(w, ht * c, nv, hw * sn);
			}
			// The first ring only starts the tube; each later ring is joined to the one before it.
			if (j > 0) {
				gl.glBegin(GL2.GL_QUAD_STRIP);
				for (int s = 0; s <= SIDES; s++) {
					// Uses the colour of the residue nearest to the previous spline point.
					gl.glColor3bv(color[Math.round(u - 1f / STEPS)], 0);
					gl.glNormal3fv(normal[s], 0);
					gl.glVertex3fv(ring[s], 0);
					gl.glColor3bv(color[k], 0);
					gl.glNormal3fv(nr[s], 0);
					gl.glVertex3fv(r[s], 0);
				}
				gl.glEnd();
			}
			ring = r;
			normal = nr;
		}
	}

	/** a * fa + b * fb */
	private static float[] mix(float[] a, float fa, float[] b, float fb) {
		return new float[]{a[0] * fa + b[0] * fb, a[1] * fa + b[1] * fb, a[2] * fa + b[2] * fb};
	}
}
