/*
 * Builds molecules and a cube file in memory and checks the surfaces made from them by their
 * vertex distances from known centres: Connolly and solvent-accessible surfaces of one atom, an
 * isosurface of a radial field at two iso values, CPK colouring split between two atoms, reported
 * bad keys, and a palette change in the toolbar that recolours the image.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.space.gui.JMSpaceToolBar;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SurfaceTest {

	/** A molfile of carbons and oxygens at the given x positions. */
	private static String mol(String... atoms) {
		StringBuilder b = new StringBuilder("atoms\n  test      3D\n\n");
		// The atom count is half the arguments, since each atom takes a symbol and an x value.
		b.append(String.format("%3d  0  0  0  0  0  0  0  0  0999 V2000\n", atoms.length / 2));
		for (int i = 0; i < atoms.length; i += 2) {
			// Each atom sits at (x, 2, 3).
			b.append(String.format(Locale.US, "%10.4f%10.4f%10.4f %-3s 0  0\n", Double.parseDouble(atoms[i + 1]), 2.0, 3.0, atoms[i]));
		}
		return b.append("M  END\n").toString();
	}

	/** The smallest and largest distance of the vertices from (x, y, z). */
	private static double[] radii(SurfaceComponent s, double x, double y, double z) {
		// The minimum starts at Double.MAX_VALUE, so the first vertex always sets it.
		double[] r = {Double.MAX_VALUE, 0};
		for (int i = 0; i < s.getVertexCount(); i++) {
			double dx = s.getVertexX(i) - x, dy = s.getVertexY(i) - y, dz = s.getVertexZ(i) - z, d = Math.sqrt(dx * dx + dy * dy + dz * dz);
			r[0] = Math.min(r[0], d);
			r[1] = Math.max(r[1], d);
		}
		return r;
	}

	@Test
	public void connollySurfaceOfOneAtomLiesAtItsVdwRadius() throws Exception {
		MSpaceEasy ms = new MSpaceEasy(true);
		ms.openMolecule(mol("C", "1.0"));
		ms.getGraphicScene().processEvent("ShowSurface", "Connolly");
		ms.getGraphicScene().processEvent("ShowSurface", "Solvent-accessible");
		GraphicCell cell = ms.getGraphicScene().getCell(0);
		SurfaceComponent ses = (SurfaceComponent) cell.getComponent(1), sas = (SurfaceComponent) cell.getComponent(2);
		assertTrue(ses.getVertexCount() > 200);
		double[] r = radii(ses, 1, 2, 3);
		assertEquals(1.7, r[0], 0.08);
		// The Connolly surface of one carbon lies at 1.7 from its centre, within 0.08.
		assertEquals(1.7, r[1], 0.08);
		r = radii(sas, 1, 2, 3);
		// The solvent-accessible surface lies 1.4 further out, at 3.1.
		assertEquals(3.1, r[0], 0.05);
		assertEquals(3.1, r[1], 0.05);
		ms.getGraphicScene().processEvent("ShowSurface", "Gaussian Cube");
		// A molfile has no volumetric data, so a cube surface is refused with an error.
		assertTrue(ms.getEventHandler().getLastError().contains("No volumetric data"));
	}

	/** A cube file in Angstrom (negative axis counts) of max(0, 0.15 - 0.05 r) around the origin. */
	private static String cube() {
		int n = 25;
		// The grid starts at (-3, -3, -3); with 25 steps of 0.25 it ends at +3 on each axis.
		StringBuilder b = new StringBuilder("radial\ntest\n    1   -3.0   -3.0   -3.0\n");
		for (int k = 0; k < 3; k++) {
			b.append(String.format(Locale.US, "  %d %6.2f %6.2f %6.2f\n", -n, k == 0 ? 0.25 : 0, k == 1 ? 0.25 : 0, k == 2 ? 0.25 : 0));
		}
		b.append("    8    8.0    0.0    0.0    0.0\n");
		for (int x = 0; x < n; x++) {
			for (int y = 0; y < n; y++) {
				for (int z = 0; z < n; z++) {
					double r = Math.sqrt(Math.pow(-3 + x * 0.25, 2) + Math.pow(-3 + y * 0.25, 2) + Math.pow(-3 + z * 0.25, 2));
					// A line break follows every sixth z value and the last z value of a row.
					b.append(String.format(Locale.US, " %.5e%s", Math.max(0, 0.15 - 0.05 * r), z % 6 == 5 || z == n - 1 ? "\n" : ""));
				}
			}
		}
		return b.toString();
	}

	@Test
	public void cubeFileShowsItsIsosurfaceAtTheIsoValue() throws Exception {
		MSpaceEasy ms = new MSpaceEasy(true);
		ms.openMolecule(cube());
		GraphicCell cell = ms.getGraphicScene().getCell(0);
		assertEquals(2, cell.getComponentCount()); // no negative values: one surface
		SurfaceComponent s = (SurfaceComponent) cell.getComponent(1);
		double[] r = radii(s, 0, 0, 0);
		// At the default iso value the sphere's radius is 2.5, where the field 0.15 - 0.05 × 2.5
		// is 0.025.
		assertEquals(2.5, r[0], 0.03);
		assertEquals(2.5, r[1], 0.03);
		ms.getGraphicScene().processEvent("Surface.IsoValue", "0.1");
		r = radii(s, 0, 0, 0);
		// At 0.1 the radius is 1, since 0.15 - 0.05 × 1 = 0.1.
		assertEquals(1, r[0], 0.03);
		assertEquals(1, r[1], 0.03);
	}

	@Test
	public void cpkColouringGivesEachVertexTheColourOfTheNearerAtom() throws Exception {
		Molecule m = new Molecule();
		m.add(new MolAtom(6, 0, 0, 0));
		m.add(new MolAtom(8, 7, 0, 0));
		ArrayList molecules = new ArrayList();
		molecules.add(new MacroMoleculeComponent.MoleculeVisualizer(m, Color.white));
		final ArrayList<byte[]> put = new ArrayList<byte[]>();
		// The subclass records a copy of each colour sent to a vertex, in vertex order.
		SurfaceComponent s = new SurfaceComponent(SurfaceComponent.CONNOLLY, molecules, null, 1) {
			public void putColor(byte[] rgb) {
				put.add(rgb.clone());
				super.putColor(rgb);
			}
		};
		s.compute(0);
		s.setColorType("CPK");
		// The atoms are at x = 0 and x = 7, so vertices left of 3.5 must get the carbon colour and
		// the rest the oxygen colour.
		assertCpkColours(s, put);
		// A coloring that is reset and run again rebuilds its atom entries.
		SurfaceColoring coloring = new SurfaceColoring(molecules, s);
		coloring.doColoring(SurfaceColoring.BUILT_IN_CPK_MAPPING);
		coloring.reset();
		put.clear();
		coloring.doColoring(SurfaceColoring.BUILT_IN_CPK_MAPPING);
		assertCpkColours(s, put);
	}

	private static void assertCpkColours(SurfaceComponent s, ArrayList<byte[]> put) {
		// Each vertex gets exactly one colour.
		assertEquals(s.getVertexCount(), put.size());
		for (int i = 0; i < put.size(); i++) {
			assertArrayEquals(Colors.getCPKByteColor(s.getVertexX(i) < 3.5 ? 6 : 8), put.get(i));
		}
	}

	@Test
	public void badSurfaceValuesAreReported() throws Exception {
		MSpaceEasy ms = new MSpaceEasy(true);
		ms.getGraphicScene().processEvent("Surface.ColorType", "Plaid");
		// The error names the unknown colour type.
		assertTrue(ms.getEventHandler().getLastError().contains("Plaid"));
		ms.getGraphicScene().processEvent("Surface.IsoValue", "x");
		// The error names the key whose value could not be read.
		assertTrue(ms.getEventHandler().getLastError().contains("Surface.IsoValue"));
	}

	@Test
	public void anotherPaletteInTheToolBarRecoloursABFactorSurface() throws Exception {
		final MSpaceEasy ms = ViewerTest.showViewer(1, 1);
		ms.addToolBar((JFrame) SwingUtilities.getWindowAncestor(ms.getGraphicScene()));
		GraphicScene scene = ms.getGraphicScene();
		ms.openMolecule(ViewerTest.resource("/tiny.pdb"));
		scene.processEvent("ShowSurface", "Connolly");
		scene.processEvent("Surface.ColorType", "B-factor");
		BufferedImage before = ViewerTest.readImage(scene);
		// The palette is changed on the event thread, and the test waits for it.
		SwingUtilities.invokeAndWait(() -> ((JMSpaceToolBar) ms.getEventHandler().getToolBar()).getPaletteChooser().setSelectedIndex(0));
		BufferedImage after = ViewerTest.readImage(scene);
		int changed = 0;
		for (int y = 0; y < before.getHeight(); y++) {
			for (int x = 0; x < before.getWidth(); x++) {
				changed += before.getRGB(x, y) != after.getRGB(x, y) ? 1 : 0;
			}
		}
		// The recolouring must change more than 1000 pixels of the image.
		assertTrue("changed pixels: " + changed, changed > 1000);
	}
}
