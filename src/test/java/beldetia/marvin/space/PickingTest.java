/*
 * Drives a real window with synthetic mouse events on a four-atom chain of known geometry. Each
 * atom's window position is found by projecting its coordinates with the cell's matrices from the
 * last draw, so every mouse action must follow a draw and is followed by one. Clicks select atoms,
 * feed distance, angle and dihedral monitors and place a pharmacophore point, and a shift-drag
 * moves the molecule.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.space.monitor.MeasurementMonitor;
import beldetia.struc.MolAtom;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Clicks and drags on the projected window positions of atoms of a known geometry. */
public class PickingTest {

	// O-C 1.5 A, O-C-C 90 degrees, O-C-C-N trans
	private static final String MOL = "chain\n\n\n  4  3  0  0  0  0  0  0  0  0999 V2000\n"
		+ "    0.0000    1.5000    0.0000 O   0  0\n    0.0000    0.0000    0.0000 C   0  0\n"
		+ "    1.5000    0.0000    0.0000 C   0  0\n    1.5000   -1.5000    0.0000 N   0  0\n"
		+ "  1  2  1  0\n  2  3  1  0\n  3  4  1  0\nM  END\n";

	private JFrame frame = new JFrame();
	private GraphicScene scene;
	private MoleculeComponent mc;

	@Before
	public void open() throws Exception {
		MSpaceEasy mspace = new MSpaceEasy(true);
		// The canvas must be in a shown frame so that the scene draws and sets up its matrices and
		// viewport.
		mspace.addCanvas(frame.getContentPane());
		frame.setSize(400, 400);
		frame.setVisible(true);
		mc = (MoleculeComponent) mspace.openMolecule(MOL).get(0);
		scene = mspace.getGraphicScene();
		// Drawing once fills the modelview and projection matrices that position() reads.
		draw();
	}

	@After
	public void close() {
		frame.dispose();
	}

	private void draw() throws Exception {
		// The scene is drawn on the event thread, and the test waits for it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				scene.display();
			}
		});
	}

	/** The AWT position of atom i, projected by GLU with the matrices of the last draw. */
	private int[] position(int i) {
		GraphicCell cell = scene.getCell(0);
		ViewPort vp = cell.getViewPort();
		MolAtom a = mc.getMolecule().getAtom(i);
		double[] w = new double[3];
		// gluProject maps model coordinates to window coordinates through the last draw's
		// modelview, projection and viewport.
		new GLU().gluProject(a.getX(), a.getY(), a.getZ(), cell.modelview, 0, cell.projection, 0,
			new int[] {vp.getLeft(), vp.getBottom(), vp.getWidth(), vp.getHeight()}, 0, w, 0);
		// GL counts y from the bottom and AWT from the top, so y becomes the scene height minus
		// the projected y.
		return new int[] {(int) Math.round(w[0]), scene.getHeight() - (int) Math.round(w[1])};
	}

	/** Presses the left button on atom i, drags by dx, dy (if not 0) and releases it. */
	private void mouse(int i, int dx, int dy) throws Exception {
		final int[] p = position(i);
		// No offset gives a plain press and release; an offset adds a drag to it and releases
		// there.
		final int[][] steps = dx == 0 && dy == 0
			? new int[][] {{MouseEvent.MOUSE_PRESSED, 0, 0}, {MouseEvent.MOUSE_RELEASED, 0, 0}}
			: new int[][] {{MouseEvent.MOUSE_PRESSED, 0, 0}, {MouseEvent.MOUSE_DRAGGED, dx, dy},
				{MouseEvent.MOUSE_RELEASED, dx, dy}};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int[] s : steps) {
					// The release carries no button-down modifier, while the press and the drag
					// do.
					scene.dispatchEvent(new MouseEvent(scene, s[0], 0, s[0] == MouseEvent.MOUSE_RELEASED ? 0
						: InputEvent.BUTTON1_DOWN_MASK, p[0] + s[1], p[1] + s[2], 1, false, MouseEvent.BUTTON1));
				}
			}
		});
		// Redraws so that the next position() sees the matrices after this action.
		draw();
	}

	@Test
	public void clickSelectsTheAtomUnderTheMouseAndFiresSelection() throws Exception {
		final int[] events = {0};
		scene.addPropertyChangeListener("selection", e -> events[0]++);
		mouse(2, 0, 0);
		assertArrayEquals(new boolean[] {false, false, true, false}, mc.getAtomSelections());
		// One click fires exactly one selection event.
		assertEquals(1, events[0]);
		mouse(2, 0, 0);
		// A second click on the same atom clears its selection again.
		assertArrayEquals(new boolean[4], mc.getAtomSelections());
	}

	@Test
	public void monitorsMeasureDistanceAngleAndDihedral() throws Exception {
		String[] types = {"Distance", "Angle", "Dihedral"}, texts = {"1.50 \u00c5", "90.00\u00b0", "180.00\u00b0"};
		for (int t = 0; t < 3; t++) {
			scene.getEventHandler().measure(types[t], true);
			// Distance takes atoms 0 and 1, angle 0 to 2 and dihedral 0 to 3, so pass t clicks t +
			// 2 atoms.
			for (int i = 0; i < t + 2; i++) {
				mouse(i, 0, 0);
			}
			// The molecule is component 0, so the monitors follow at 1, 2 and 3 in the order they
			// were made.
			assertEquals(texts[t], ((MeasurementMonitor) scene.getCell(0).getComponent(1 + t)).getText());
		}
		scene.getEventHandler().measure("Dihedral", false);
		// Switching measuring off clears the atom selections.
		assertArrayEquals(new boolean[4], mc.getAtomSelections());
	}

	@Test
	public void pointButtonPlacesAPharmacophorePointOnTheClickedAtom() throws Exception {
		scene.getEventHandler().placePharmacophorePoint(true);
		mouse(3, 0, 0);
		PharmacophoreComponent p = (PharmacophoreComponent) scene.getCell(0).getComponent(1);
		assertEquals("Pharmacophore point", p.getName());
		// The point lands on atom 3 at (1.5, -1.5, 0).
		assertArrayEquals(new float[] {1.5f, -1.5f, 0}, p.position, 1e-4f);
	}

	@Test
	public void shiftDragMovesEveryAtomByTheSameVector() throws Exception {
		double[][] before = new double[4][], after = new double[4][];
		for (int i = 0; i < 4; i++) {
			before[i] = coordinates(i);
		}
		int[] p = position(0);
		scene.getEventHandler().control("Shift", true);
		mouse(0, 40, -25);
		for (int i = 0; i < 4; i++) {
			after[i] = coordinates(i);
			for (int j = 0; j < 3; j++) {
				// Every atom's shift equals atom 0's shift within 1e-4, so the molecule moves as a
				// whole.
				assertEquals(after[0][j] - before[0][j], after[i][j] - before[i][j], 1e-4);
			}
		}
		// the atom follows the mouse; the camera stays
		assertArrayEquals(new int[] {p[0] + 40, p[1] - 25}, position(0));
	}

	private double[] coordinates(int i) {
		MolAtom a = mc.getMolecule().getAtom(i);
		return new double[] {a.getX(), a.getY(), a.getZ()};
	}
}
