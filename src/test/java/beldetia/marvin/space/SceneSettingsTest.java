/*
 * Sends scene keys to a headless viewer and checks their effect on the viewport and on molecules
 * opened before and after, that unreadable values are reported and change nothing, that popup
 * items send the keys, and that the component tree follows the scene.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The scene keys, the popup that sends them, and the component tree.
 */
public class SceneSettingsTest {

	private MSpaceEasy mspace;
	private GraphicScene scene;

	private VisibleMolecule open() throws Exception {
		// The viewer is made once per test, so a second open() adds a molecule to the same scene.
		if (mspace == null) {
			mspace = new MSpaceEasy(1, 1, true);
			scene = mspace.getGraphicScene();
		}
		return ((MoleculeComponent) mspace.openMolecule(ViewerTest.resource("/acetate.mol")).get(0)).visibleMolecule;
	}

	@Test
	public void keysReachTheViewPortsAndMolecules() throws Exception {
		VisibleMolecule vm = open();
		ViewPort vp = scene.getCell(0).getViewPort();
		scene.processEvent("Depthcue.Near", "-10");
		scene.processEvent("Depthcue.Far", "25");
		scene.processEvent("Clipping.Near", "-50");
		scene.processEvent("Clipping.Far", "120");
		assertTrue(vp.fogEnabled);
		assertEquals(-10, vp.fogModifierNear);
		assertEquals(25, vp.fogModifierFar);
		// The near clipping value is kept as an offset from the default: -50 + DEFAULT_NEAR_CLIP.
		assertEquals(-50 + ViewPort.DEFAULT_NEAR_CLIP, vp.clippingPlanePosition, 1e-6);
		assertEquals(120, vp.farClippingPlanePosition, 1e-6);

		scene.processEvent("Ligand.DrawType", "Spacefill");
		scene.processEvent("Ligand.Hydrogens", "true");
		scene.processEvent("Quality", "High");
		// Spacefill gives draw type 7.
		assertEquals(7, vm.drawType);
		assertTrue(vm.drawHydrogens);
		// Quality High gives ball precision 3 and bond slice precision 18.
		assertEquals(3, vm.ballPrecision);
		assertEquals(18, vm.bondSlicePrecision);
		assertNull(mspace.getEventHandler().getLastError());
		// a molecule added later takes the settings made so far
		VisibleMolecule later = open();
		assertEquals(7, later.drawType);
		assertTrue(later.drawHydrogens);
		assertEquals(3, later.ballPrecision);
	}

	@Test
	public void unreadableValuesAreReportedAndChangeNothing() throws Exception {
		VisibleMolecule vm = open();
		ViewPort vp = scene.getCell(0).getViewPort();
		String[][] bad = {{"Depthcue.Near", "near"}, {"Clipping.Far", "1e"}, {"Ligand.DrawType", "Cubes"},
			{"Ligand.Hydrogens", "maybe"}, {"Quality", "Best"}, {"Background.Color", "red"}, {"Nothing.Known", "1"}};
		for (String[] kv : bad) {
			// The error is cleared before each key, so each bad value must report its own error.
			mspace.getEventHandler().lastError = null;
			scene.processEvent(kv[0], kv[1]);
			assertNotNull(kv[0], mspace.getEventHandler().getLastError());
		}
		// All values keep their defaults: fog off, draw type 6, no hydrogens, ball precision 2.
		assertFalse(vp.fogEnabled);
		assertEquals(6, vm.drawType);
		assertFalse(vm.drawHydrogens);
		assertEquals(2, vm.ballPrecision);
	}

	@Test
	public void popupItemsSendTheirKeys() throws Exception {
		VisibleMolecule vm = open();
		mspace.addPopupMenu();
		JMenu drawType = (JMenu) mspace.getEventHandler().popupMenu.getComponent(1);
		JMenu quality = (JMenu) mspace.getEventHandler().popupMenu.getComponent(2);
		// The third draw type item gives draw type 4, and the seventh switches hydrogens on.
		drawType.getItem(2).doClick();
		assertEquals(4, vm.drawType);
		drawType.getItem(6).doClick();
		assertTrue(vm.drawHydrogens);
		quality.getItem(2).doClick();
		// The third quality item gives ball precision 1.
		assertEquals(1, vm.ballPrecision);
	}

	@Test
	public void theTreeListsTheComponentsAndSelectsOne() throws Exception {
		open();
		JFrame frame = new JFrame();
		mspace.addCanvas(frame.getContentPane());
		mspace.addSelectionPanelAndProgressBar(frame);
		open();
		// The empty task waits until the tree updates queued on the event thread have run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		JSplitPane split = (JSplitPane) frame.getContentPane().getComponent(0);
		assertEquals(scene, split.getRightComponent());
		JTree tree = (JTree) ((JScrollPane) split.getLeftComponent()).getViewport().getView();
		// The tree has three rows, the last of which is the second molecule opened.
		assertEquals(3, tree.getRowCount());
		assertEquals("acetate", tree.convertValueToText(tree.getPathForRow(2).getLastPathComponent(), false, false, true, 2, false));
		tree.setSelectionRow(2);
		MoleculeComponent a = (MoleculeComponent) scene.getCell(0).getComponent(0), b = (MoleculeComponent) scene.getCell(0).getComponent(1);
		assertFalse(a.isSelected());
		// Selecting that row selects only the second component.
		assertTrue(b.isSelected());
		scene.removeAllComponents();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// After all components are removed only one row is left.
		assertEquals(1, tree.getRowCount());
		frame.dispose();
	}
}
