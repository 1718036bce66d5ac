package beldetia.marvin.space;

import beldetia.marvin.modules.mprop.VolumetricData;
import beldetia.marvin.space.gui.JMSpaceToolBarIface;
import beldetia.struc.MoleculeIterators;
import beldetia.struc.PeriodicSystem;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.media.opengl.GL2;

/**
 * A triangulated surface with normals and per-vertex colours: the molecular surface of a cell's
 * molecules (Connolly or solvent-accessible) or an isosurface of a cube file's volumetric data.
 * All come from one isosurface routine. Colouring protocol: coloring(true), then putColor once per
 * vertex in vertex order; the colours are shown when the last one is put.
 */
public class SurfaceComponent extends GraphicComponent {

	/**
	 * These are indices into TYPES.
	 */
	public static final int CONNOLLY = 0, SOLVENT_ACCESSIBLE = 1, CUBE = 2;
	/** The values of ShowSurface, by type. */
	public static final List<String> TYPES = Arrays.asList("Connolly", "Solvent-accessible", "Gaussian Cube");
	/** The values of Surface.ColorType; the first five are SurfaceColoring's built-in modes 2 to 6. */
	public static final List<String> COLOR_TYPES = Arrays.asList("CPK", "Residue", "Chain", "SecondaryStructure",
		"Rainbow", "B-factor");
	public static final float PROBE_RADIUS = 1.4f;
	/** The iso value of cube surfaces until Surface.IsoValue is set; the toolbar spinner starts here. */
	public static final String DEFAULT_ISO_VALUE = "0.025";

	protected int type;
	/** The MoleculeInterfaces of the cell the surface was made for. */
	protected ArrayList molecules;
	protected VolumetricData data;
	/** 1, or -1 for the negative lobe of a cube surface. */
	protected float sign = 1;
	protected byte[] color3 = {110, 110, 105};
	protected String colorType;
	protected SurfaceColoring surfaceColoring;
	/** Built-in palette of the B-factor colouring. */
	protected int palette = SurfaceColoring.COLOR_MAPPER_BLUE_TO_RED;

	/** Vertices and normals (x, y, z each), triangles (vertex indices), as one value for the GL thread. */
	private static class Mesh {
		float[] v, n;
		FloatBuffer vb, nb;
		IntBuffer tb;
		int count, triangles;
		BoundingBox box = new BoundingBox();
	}
	private Mesh mesh = new Mesh();
	private boolean coloring = false;
	private byte[] newColors;
	private int cursor;
	private ByteBuffer colors;

	public SurfaceComponent(int type, ArrayList molecules, VolumetricData data, float sign) {
		this.type = type;
		this.molecules = molecules;
		this.data = data;
		this.sign = sign;
		if (sign < 0) {
			color3 = new byte[] {120, 60, 60};
		}
	}

	public String getName() {
		return TYPES.get(type) + " surface";
	}

	/**
	 * Must follow compute: the colour buffer is sized to the current vertex count.
	 */
	public void coloring(boolean on) {
		coloring = on;
		newColors = new byte[3 * mesh.count];
		cursor = 0;
	}

	public int getVertexCount() {
		return mesh.count;
	}

	public void putColor(byte[] rgb) {
		System.arraycopy(rgb, 0, newColors, 3 * cursor, 3);
		// Colours take effect only when every vertex has one. A partial colouring keeps the
		// previous colours.
		if (++cursor == mesh.count) {
			colors = Buffers.newDirectByteBuffer(newColors);
		}
	}

	public byte[] getColor3() {
		return color3;
	}

	public float getVertexX(int i) {
		return mesh.v[3 * i];
	}

	public float getVertexY(int i) {
		return mesh.v[3 * i + 1];
	}

	public float getVertexZ(int i) {
		return mesh.v[3 * i + 2];
	}

	public BoundingBox getBoundingBox() {
		return mesh.count == 0 ? null : mesh.box;
	}

	public void draw() {
		// mesh and colors are read once, so a replacement made meanwhile cannot mix two meshes in
		// one draw.
		Mesh m = mesh;
		ByteBuffer c = colors;
		if (!visible || m.triangles == 0) {
			return;
		}
		gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
		gl.glVertexPointer(3, GL2.GL_FLOAT, 0, m.vb);
		gl.glNormalPointer(GL2.GL_FLOAT, 0, m.nb);
		// Colours made for a mesh with another vertex count are ignored.
		if (coloring && c != null && c.capacity() == 3 * m.count) {
			gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
			gl.glColorPointer(3, GL2.GL_BYTE, 0, c);
		} else {
			gl.glColor3bv(color3, 0);
		}
		gl.glDrawElements(GL2.GL_TRIANGLES, 3 * m.triangles, GL2.GL_UNSIGNED_INT, m.tb);
		gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
	}

	/**
	 * Computes the surface: a cube surface at the iso value (times sign), or the molecular surface
	 * of the molecules, then colours it again by its colour type.
	 */
	public void compute(float iso) {
		if (type == CUBE) {
			// On the negative lobe (sign -1), iso 0.025 becomes -0.025, and the inside is where
			// the value is below that.
			setIsosurface(data.grid, data.origo, data.step, sign * iso, sign);
		} else {
			computeMolecularSurface();
		}
		if (colorType != null) {
			setColorType(colorType);
		}
	}

	/**
	 * On a grid: d, the distance from the atoms' vdW spheres grown by the probe radius (the
	 * solvent-accessible surface is d = 0). The probe centres can reach where d >= 0, so the
	 * solvent-excluded (Connolly) surface lies at the probe radius from there: e(p) = min over
	 * reachable grid points q just outside of |p - q| - d(q), each ball around q of radius d(q)
	 * being reachable, and the surface is e = probe radius. Points out of every q's reach keep a
	 * value a little above it, so that they count as inside without spoiling the normals.
	 */
	protected void computeMolecularSurface() {
		ArrayList<float[]> atoms = new ArrayList<float[]>();
		float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, hi = {-Float.MAX_VALUE, -Float.MAX_VALUE,
			-Float.MAX_VALUE};
		for (Object mol : molecules) {
			MoleculeIterators.AtomIteratorInterface ai = ((MoleculeIterators.MoleculeInterface) mol).getAtomIterator(true);
			for (ai.reset(); ai.hasNext(); ai.next()) {
				float[] a = {ai.getX(), ai.getY(), ai.getZ(), (float) PeriodicSystem.getAtomicRadius(ai.getAtomType())
					+ PROBE_RADIUS};
				atoms.add(a);
				for (int d = 0; d < 3; d++) {
					lo[d] = Math.min(lo[d], a[d] - a[3]);
					hi[d] = Math.max(hi[d], a[d] + a[3]);
				}
			}
		}
		if (atoms.isEmpty()) {
			throw new IllegalArgumentException("No atoms for a surface");
		}
		// The step is at least 0.4 Å and keeps the grid near 2e6 points. For example, a 100 Å cube
		// box gives cbrt(0.5) ≈ 0.79.
		float step = (float) Math.max(0.4, Math.cbrt((hi[0] - lo[0]) * (hi[1] - lo[1]) * (hi[2] - lo[2]) / 2e6));
		int[] size = new int[3];
		float[] o = new float[3], s = {step, step, step};
		for (int d = 0; d < 3; d++) {
			// A margin of 3 steps below and about 4 above gives the stamps and the gradient room
			// at the borders.
			o[d] = lo[d] - 3 * step;
			size[d] = (int) Math.ceil((hi[d] - o[d]) / step) + 4;
		}
		float[][][] dist = new float[size[2]][size[1]][size[0]];
		for (float[][] plane : dist) {
			for (float[] row : plane) {
				// Points out of every atom's reach count as 3 steps outside.
				Arrays.fill(row, 3 * step);
			}
		}
		for (float[] a : atoms) {
			// Distances are only exact within 3 steps of a grown sphere; the value is negative
			// inside the sphere.
			stamp(dist, o, step, a, a[3] + 3 * step, a[3]);
		}
		if (type == SOLVENT_ACCESSIBLE) {
			// Here the inside is where d < 0, inside the grown spheres.
			setIsosurface(dist, o, s, 0, -1);
			return;
		}
		float[][][] e = new float[size[2]][size[1]][size[0]];
		for (float[][] plane : e) {
			for (float[] row : plane) {
				// Above the iso value, so points no probe reaches count as inside.
				Arrays.fill(row, PROBE_RADIUS + 3 * step);
			}
		}
		for (int z = 0; z < size[2]; z++) {
			for (int y = 0; y < size[1]; y++) {
				for (int x = 0; x < size[0]; x++) {
					float d = dist[z][y][x];
					// q lies just outside the grown spheres, within one step of them; a probe ball
					// of radius d around q is free.
					if (d >= 0 && d < step) {
						float[] q = {o[0] + x * step, o[1] + y * step, o[2] + z * step};
						stamp(e, o, step, q, PROBE_RADIUS + d + 2 * step, d);
					}
				}
			}
		}
		for (int z = 0; z < size[2]; z++) {
			for (int y = 0; y < size[1]; y++) {
				for (int x = 0; x < size[0]; x++) {
					// Probe centres themselves (d >= 0) are set to 0, well below the iso value, so
					// they are outside.
					e[z][y][x] = dist[z][y][x] >= 0 ? 0 : e[z][y][x];
				}
			}
		}
		setIsosurface(e, o, s, PROBE_RADIUS, 1);
	}

	/**
	 * Lowers the grid points p within reach of centre c (x, y, z) to |p - c| - r where that is smaller.
	 */
	private static void stamp(float[][][] g, float[] o, float step, float[] c, float reach, float r) {
		int[] from = new int[3], to = {g[0][0].length - 1, g[0].length - 1, g.length - 1};
		for (int d = 0; d < 3; d++) {
			// The box around the centre is clamped to the grid.
			from[d] = Math.max(0, (int) Math.floor((c[d] - reach - o[d]) / step));
			to[d] = Math.min(to[d], (int) Math.ceil((c[d] + reach - o[d]) / step));
		}
		for (int z = from[2]; z <= to[2]; z++) {
			for (int y = from[1]; y <= to[1]; y++) {
				for (int x = from[0]; x <= to[0]; x++) {
					float dx = o[0] + x * step - c[0], dy = o[1] + y * step - c[1], dz = o[2] + z * step - c[2];
					float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
					// A point keeps the smallest value of all the stamps that reach it.
					if (l <= reach && l - r < g[z][y][x]) {
						g[z][y][x] = l - r;
					}
				}
			}
		}
	}

	/**
	 * Colours the surface by one of COLOR_TYPES through SurfaceColoring: the built-in modes, or
	 * the atoms' B-factors through the palette.
	 */
	public void setColorType(String name) {
		int i = COLOR_TYPES.indexOf(name);
		if (i < 0) {
			throw new IllegalArgumentException("Unknown color type: " + name);
		}
		colorType = name;
		try {
			surfaceColoring = new SurfaceColoring(molecules, this);
			// Indices 0 to 4 map to the built-in modes from BUILT_IN_CPK_MAPPING on; index 5,
			// "B-factor", maps to each atom's getBFactor.
			if (i < 5) {
				surfaceColoring.doColoring(i + SurfaceColoring.BUILT_IN_CPK_MAPPING);
			} else {
				surfaceColoring.setBuiltInColorMapperMethod(palette);
				surfaceColoring.setPropertyObject(null, SurfaceColoring.ATOM_PROPERTY_MAPPING);
				surfaceColoring.setPropertyMethod(MoleculeIterators.AtomPropertyInterface.class.getMethod("getBFactor",
					int.class));
				surfaceColoring.doColoring();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot colour the surface: " + e, e);
		}
	}

	/** Recolours the B-factor coloured surfaces of the scene with the built-in palette. */
	public static void changePalette(GraphicScene scene, int paletteId) {
		for (SurfaceComponent s : getSurfaces(scene)) {
			// The palette is stored on every surface, so a later switch to B-factor uses it. Only
			// surfaces already coloured by B-factor are recoloured now.
			s.palette = paletteId;
			if ("B-factor".equals(s.colorType)) {
				s.surfaceColoring.changeColorMapperColors(paletteId);
				try {
					s.surfaceColoring.updateColors();
				} catch (Exception e) {
					throw new IllegalStateException("Cannot colour the surface: " + e, e);
				}
			}
		}
	}

	private static ArrayList<SurfaceComponent> getSurfaces(GraphicScene scene) {
		ArrayList<SurfaceComponent> list = new ArrayList<SurfaceComponent>();
		for (GraphicCell cell : scene.cells) {
			for (GraphicComponent c : cell.components) {
				if (c instanceof SurfaceComponent) {
					list.add((SurfaceComponent) c);
				}
			}
		}
		return list;
	}

	/**
	 * The surface keys of GraphicScene.processEvent: ShowSurface adds a surface of the current
	 * cell, Surface.IsoValue recomputes the cube surfaces, Surface.ColorType colours all surfaces.
	 * The values are kept in the scene settings for the surfaces added later.
	 */
	static void processEvent(GraphicScene scene, String key, String value) {
		if (key.equals("Surface.IsoValue")) {
			// Parsed before storing, so a value that does not parse never reaches the settings.
			float iso = Float.parseFloat(value);
			scene.settings.setProperty(key, value);
			for (SurfaceComponent s : getSurfaces(scene)) {
				if (s.type == CUBE) {
					s.compute(iso);
				}
			}
		} else if (key.equals("Surface.ColorType")) {
			// Checked before storing, so an unknown type is not kept.
			if (!COLOR_TYPES.contains(value)) {
				throw new IllegalArgumentException("Unknown color type: " + value);
			}
			scene.settings.setProperty(key, value);
			for (SurfaceComponent s : getSurfaces(scene)) {
				s.setColorType(value);
			}
		} else if (key.equals("ShowSurface") && TYPES.contains(value)) {
			ArrayList molecules = new ArrayList();
			VolumetricData data = null;
			for (GraphicComponent c : scene.getCurrentCell().components) {
				for (VisibleMolecule vm : c.getVisibleMolecules()) {
					molecules.add(vm.molecule);
				}
				// If several molecules have volumetric data, the last one wins.
				if (c instanceof MoleculeComponent && ((MoleculeComponent) c).getMolecule().getVolumetricData() != null) {
					data = ((MoleculeComponent) c).getMolecule().getVolumetricData();
				}
			}
			int type = TYPES.indexOf(value);
			if (type == CUBE && data == null) {
				throw new IllegalArgumentException("No volumetric data in the cell");
			}
			float iso = Float.parseFloat(scene.settings.getProperty("Surface.IsoValue", DEFAULT_ISO_VALUE));
			// Cube surfaces get a positive and a negative lobe; the other types get one pass.
			for (int sign = 1; sign >= (type == CUBE ? -1 : 1); sign -= 2) {
				SurfaceComponent s = new SurfaceComponent(type, molecules, data, sign);
				s.colorType = scene.settings.getProperty("Surface.ColorType");
				s.compute(iso);
				// The positive surface is always added; the negative lobe only if it has vertices.
				if (sign > 0 || s.getVertexCount() > 0) {
					scene.getEventHandler().addComponent(s, false, null, true);
				}
			}
			JMSpaceToolBarIface toolBar = scene.getEventHandler().getToolBar();
			if (type == CUBE && toolBar != null) {
				toolBar.getJSpinner().setEnabled(true);
			}
		} else {
			throw new IllegalArgumentException("Unknown " + key + ": " + value);
		}
	}

	/** Kuhn's six tetrahedra of a grid cube (corner bits x 1, y 2, z 4), the same in every cube. */
	private static final int[][] TETRAHEDRA = {{0, 1, 3, 7}, {0, 1, 5, 7}, {0, 2, 3, 7}, {0, 2, 6, 7}, {0, 4, 5, 7},
		{0, 4, 6, 7}};

	/**
	 * Replaces the mesh by the isosurface of the field g[z][y][x] (origin o and step s in x, y, z
	 * order) at iso, by marching tetrahedra. The inside is where sign * (value - iso) > 0; the
	 * normals, from the field's gradient, point out. Vertices on a grid edge are shared.
	 */
	public void setIsosurface(float[][][] g, float[] o, float[] s, float iso, float sign) {
		int nz = g.length, ny = g[0].length, nx = g[0][0].length;
		// A long, so key = min * total + max is unique for each grid edge without int overflow.
		long total = (long) nx * ny * nz;
		HashMap<Long, Integer> edgeVertex = new HashMap<Long, Integer>();
		float[] v = new float[3072], n = new float[3072];
		int[] t = new int[3072];
		int nv = 0, nt = 0;
		int[] ins = new int[4], outs = new int[4], ea = new int[4], eb = new int[4], q = new int[4];
		for (int z = 0; z < nz - 1; z++) {
			for (int y = 0; y < ny - 1; y++) {
				for (int x = 0; x < nx - 1; x++) {
					for (int[] tet : TETRAHEDRA) {
						int ni = 0, no = 0;
						for (int c : tet) {
							int cx = x + (c & 1), cy = y + (c >> 1 & 1), cz = z + (c >> 2);
							int p = (cz * ny + cy) * nx + cx;
							// A value equal to iso counts as outside.
							if (sign * (g[cz][cy][cx] - iso) > 0) {
								ins[ni++] = p;
							} else {
								outs[no++] = p;
							}
						}
						if (ni == 0 || no == 0) {
							continue;
						}
						// the cut edges: around the lone corner, or around the quad of two and two
						int k = ni == 2 ? 4 : 3;
						for (int j = 0; j < k; j++) {
							ea[j] = k == 4 ? ins[j / 2] : ni == 1 ? ins[0] : outs[0];
							eb[j] = k == 4 ? outs[(j + 1) / 2 % 2] : ni == 1 ? outs[j] : ins[j];
							long key = Math.min(ea[j], eb[j]) * total + Math.max(ea[j], eb[j]);
							Integer vi = edgeVertex.get(key);
							if (vi == null) {
								// The arrays double in size as needed.
								if (3 * nv + 3 > v.length) {
									v = Arrays.copyOf(v, 2 * v.length);
									n = Arrays.copyOf(n, 2 * n.length);
								}
								vertexOnEdge(g, o, s, iso, sign, ea[j], eb[j], v, n, 3 * nv);
								edgeVertex.put(key, vi = nv++);
							}
							q[j] = vi;
						}
						for (int j = 1; j + 1 < k; j++) {
							if (3 * nt + 3 > t.length) {
								t = Arrays.copyOf(t, 2 * t.length);
							}
							t[3 * nt] = q[0];
							t[3 * nt + 1] = q[j];
							t[3 * nt + 2] = q[j + 1];
							orient(v, n, t, 3 * nt++);
						}
					}
				}
			}
		}
		Mesh m = new Mesh();
		m.count = nv;
		m.triangles = nt;
		m.v = Arrays.copyOf(v, 3 * nv);
		m.n = Arrays.copyOf(n, 3 * nv);
		m.vb = Buffers.newDirectFloatBuffer(m.v);
		m.nb = Buffers.newDirectFloatBuffer(m.n);
		m.tb = Buffers.newDirectIntBuffer(Arrays.copyOf(t, 3 * nt));
		for (int i = 0; i < nv; i++) {
			m.box.setWithCondition(m.v[3 * i], m.v[3 * i + 1], m.v[3 * i + 2]);
		}
		m.box.ready();
		// Assigned in one step, after the new mesh is complete.
		mesh = m;
	}

	/**
	 * Writes the point where the field crosses iso between grid points a and b (indices x + nx * (y
	 * + ny * z)), and its outward normal, at v[i] and n[i].
	 */
	private static void vertexOnEdge(float[][][] g, float[] o, float[] s, float iso, float sign, int a, int b,
			float[] v, float[] n, int i) {
		int ny = g[0].length, nx = g[0][0].length;
		int[] pa = {a % nx, a / nx % ny, a / nx / ny}, pb = {b % nx, b / nx % ny, b / nx / ny};
		// a is inside and b is not, so the denominator is never 0 and f lies in (0, 1]. For
		// example, va 0.05, vb 0 and iso 0.025 give f = 0.5.
		float va = g[pa[2]][pa[1]][pa[0]], f = (iso - va) / (g[pb[2]][pb[1]][pb[0]] - va), len = 0;
		for (int d = 0; d < 3; d++) {
			v[i + d] = o[d] + s[d] * (pa[d] + f * (pb[d] - pa[d]));
			// With sign 1 the value rises inward, so the gradient is negated to point out.
			// Dividing by s[d] gives it per unit of length.
			n[i + d] = -sign * ((1 - f) * gradient(g, pa, d) + f * gradient(g, pb, d)) / s[d];
			len += n[i + d] * n[i + d];
		}
		// A zero gradient leaves the normal zero.
		for (int d = 0; len > 0 && d < 3; d++) {
			n[i + d] /= (float) Math.sqrt(len);
		}
	}

	/** The field's difference along axis d at grid point p (x, y, z), per grid step. */
	private static float gradient(float[][][] g, int[] p, int d) {
		int[] size = {g[0][0].length, g[0].length, g.length}, lo = p.clone(), hi = p.clone();
		lo[d] = Math.max(0, p[d] - 1);
		hi[d] = Math.min(size[d] - 1, p[d] + 1);
		// A central difference over 2 steps, or one-sided over 1 step at the grid border.
		return (g[hi[2]][hi[1]][hi[0]] - g[lo[2]][lo[1]][lo[0]]) / Math.max(1, hi[d] - lo[d]);
	}

	/** Turns the triangle at t[i] so that it winds counter-clockwise seen from where its normals point. */
	private static void orient(float[] v, float[] n, int[] t, int i) {
		int a = 3 * t[i], b = 3 * t[i + 1], c = 3 * t[i + 2];
		float dot = 0;
		for (int d = 0; d < 3; d++) {
			int d1 = (d + 1) % 3, d2 = (d + 2) % 3;
			float cross = (v[b + d1] - v[a + d1]) * (v[c + d2] - v[a + d2]) - (v[b + d2] - v[a + d2]) * (v[c + d1] - v[a + d1]);
			dot += cross * (n[a + d] + n[b + d] + n[c + d]);
		}
		// The triangle's cross product is compared with the sum of its vertex normals; if they
		// point apart, two corners are swapped.
		if (dot < 0) {
			int swap = t[i + 1];
			t[i + 1] = t[i + 2];
			t[i + 2] = swap;
		}
	}
}
