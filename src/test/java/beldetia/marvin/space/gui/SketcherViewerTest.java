/*
 * Tests MSpaceViewer as a sketcher drives it, through string-named callbacks. "getMSpaceDialog"
 * returns a dialog holding the scene, and "setSketchPanel" makes that dialog follow a
 * SketchPanel's molecule. sketch builds a flat carbon chain to pass to setMol. An empty
 * invokeAndWait then lets the event queue run the events posted before it, before the scene is
 * checked. The second test checks that each dialog, when disposed, removes the listener it added
 * to the panel.
 */
package beldetia.marvin.space.gui;

import static org.junit.Assert.assertEquals;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.space.GraphicCell;
import beldetia.marvin.space.GraphicScene;
import beldetia.marvin.space.MoleculeComponent;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The viewer a sketcher opens through callbacks follows the sketch panel's molecule.
 */
public class SketcherViewerTest {

	/** A flat chain of carbons, as a sketcher draws it. */
	static Molecule sketch(int n) {
		Molecule m = new Molecule();
		for (int i = 0; i < n; i++) {
			// Atom i sits at x = 1.3·i, with y alternating between 0 and 0.75, giving a zigzag;
			// for n = 3: (0, 0), (1.3, 0.75), (2.6, 0).
			m.add(new MolAtom(6, 1.3 * i, 0.75 * (i % 2), 0));
			if (i > 0) {
				// Each atom after the first gets a single bond to the one before it.
				m.add(new MolBond(m.getAtom(i - 1), m.getAtom(i), 1));
			}
		}
		m.setDim(2);
		return m;
	}

	@Test
	public void aMolChangeReplacesTheSceneMoleculeIn3D() throws Exception {
		MSpaceViewer viewer = new MSpaceViewer(true, null);
		JDialog dialog = (JDialog) viewer.callback("getMSpaceDialog", null);
		SketchPanel panel = new SketchPanel();
		viewer.callback("setSketchPanel", panel);
		panel.setMol(sketch(2));
		// The second setMol must replace the first molecule rather than add to it, so the cell
		// ends with one component.
		panel.setMol(sketch(3));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// The GraphicScene is the first component of the dialog's content pane.
		GraphicCell cell = ((GraphicScene) dialog.getContentPane().getComponent(0)).getCell(0);
		assertEquals(1, cell.getComponentCount());
		Molecule shown = ((MoleculeComponent) cell.getComponent(0)).getMolecule();
		assertEquals(3, shown.getDim());
		// Propane is C3H8, so 3 + 8 = 11 atoms once hydrogens are added.
		assertEquals("propane with its hydrogens", 11, shown.getAtomCount());
		assertEquals("the sketch itself stays flat", 2, panel.getMol().getDim());
		dialog.dispose();
	}

	@Test
	public void closingAnOlderViewerLeavesTheNewerOneFollowingTheSketch() throws Exception {
		MSpaceViewer viewer = new MSpaceViewer(true, null);
		SketchPanel panel = new SketchPanel();
		int listeners = panel.getPropertyChangeListeners().length;
		JDialog first = (JDialog) viewer.callback("getMSpaceDialog", null);
		viewer.callback("setSketchPanel", panel);
		JDialog second = (JDialog) viewer.callback("getMSpaceDialog", null);
		viewer.callback("setSketchPanel", panel);
		first.dispose();
		// Disposing the first dialog removes its listener, leaving only the second dialog's
		// listener above the starting count.
		assertEquals(listeners + 1, panel.getPropertyChangeListeners().length);
		panel.setMol(sketch(2));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals(1, ((GraphicScene) second.getContentPane().getComponent(0)).getCell(0).getComponentCount());
		second.dispose();
		// Disposing the second dialog restores the panel's starting listener count.
		assertEquals(listeners, panel.getPropertyChangeListeners().length);
	}
}
