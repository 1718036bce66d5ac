/* Example host: plays the sketcher program that opens the 3D viewer through callbacks; not part of the viewer. */
package host;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.space.gui.MSpaceFrameViewer;
import beldetia.marvin.space.gui.MSpaceViewer;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Opens MSpaceViewer's dialog (or, with the argument "frame", MSpaceFrameViewer's frame), hands it
 * the sketch panel, sketches benzene, and three seconds later pyridine.
 */
public class SketcherHost {

	public static void main(String[] args) throws Exception {
		boolean frame = args.length > 0 && args[0].equals("frame");
		SketchPanel sketch = new SketchPanel();
		// The argument "frame" picks the frame viewer; anything else gives the dialog.
		CallbackIface viewer = frame ? new MSpaceFrameViewer(true, null) : new MSpaceViewer(true, null);
		viewer.callback("setTitle", "3D view of the sketch");
		// A failure comes back as the returned Exception, not as a throw.
		Object o = viewer.callback(frame ? "getMSpaceFrame" : "getMSpaceDialog", sketch);
		if (o instanceof Exception) {
			throw (Exception) o;
		}
		final Window w = (Window) o;
		w.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the viewer window ends the whole program.
				w.dispose();
				System.exit(0);
			}
		});
		viewer.callback("setSketchPanel", sketch);
		// The viewer only listens to the panel, so the sketch goes in after the hand-over.
		sketch.setMol(ring(6));
		w.setVisible(true);
		// The second sketch replaces the first on the same panel, and the viewer follows it.
		Thread.sleep(3000);
		// Atomic number 7 as the first atom turns the benzene ring into pyridine.
		sketch.setMol(ring(7));
	}

	/** A flat six-ring as a sketcher draws it, the first atom of the given element. */
	static Molecule ring(int firstAtno) {
		Molecule m = new Molecule();
		for (int i = 0; i < 6; i++) {
			// The six atoms sit 60 degrees apart on a circle of radius 1.4 in the z = 0 plane.
			m.add(new MolAtom(i == 0 ? firstAtno : 6, 1.4 * Math.cos(i * Math.PI / 3), 1.4 * Math.sin(i * Math.PI / 3), 0));
		}
		for (int i = 0; i < 6; i++) {
			// Bond orders alternate 1, 2, 1, 2, 1, 2, and the last bond closes atom 5 back to atom
			// 0.
			m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), 1 + i % 2));
		}
		// Marks the molecule as a flat 2D sketch.
		m.setDim(2);
		return m;
	}
}
