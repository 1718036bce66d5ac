package beldetia.marvin.space.gui;

import beldetia.marvin.space.MSpaceEasy;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Viewer presenting MarvinSpace in a frame.
 */
public class MSpaceFrameViewer extends MSpaceViewerBase {

	JFrame frame = null;
	

	private static final String INITIAL_TITLE = "MarvinSpace";


	/**
	 * Initialize properties that would normally be passed as
	 * applet parameters.
	 */
	public MSpaceFrameViewer(boolean install, URL codebase) {

		super(install, codebase);
		title = INITIAL_TITLE;
	}



	/**
	 * Initialize properties that would normally be passed as
	 * applet parameters.
	 */
	public MSpaceFrameViewer(boolean install, URL codebase, boolean verbose) {

		super(install, codebase, verbose);
		title = INITIAL_TITLE;
	}


	protected Object get(String method, Object arg) {

		// Errors are returned rather than thrown, so the caller gets an Exception object in place
		// of the frame.
		if (method.equals("getMSpaceFrame")) {
			try {
				return getMSpaceFrame(arg);
			} catch(Exception e) {
				return e;
			}
		} 
			return super.get(method, arg);
	}

	protected boolean set(String method, Object arg) {

		return super.set(method, arg);

	}


	public Window getMSpaceViewer(Object parent) throws Exception {

		return getMSpaceFrame(parent);
	}



	/**
	 * Creates the MarvinSpace frame with its canvas, menus and tool bar.
	 */
	public JFrame getMSpaceFrame(Object parent) throws Exception {

		mspace = new MSpaceEasy(install, verbose, codebase);
		// Made before the frame, whose dispose override keeps it with the scene.
		createListener();

		// Stores the new frame in the field too, which the dispose override uses.
		JFrame frame = createFrame();
		frame.setTitle(title);

		mspace.addCanvas(frame.getContentPane());


		mspace.addSelectionPanelAndProgressBar(frame);
		mspace.addMenuBar(frame);
		mspace.addToolBar(frame);
		mspace.addPopupMenu();

		mspace.setSize(800, 600);

		// Refresh and pack come after all the parts are added, so the frame is sized to its full
		// contents.
		mspace.refresh();
		frame.pack();

		return frame;
	}




	/**
	 * Creates the frame that releases the scene and the sketcher listener on dispose.
	 */
	private JFrame createFrame() {
		// Each frame keeps its own scene and listener, so closing an older frame leaves the newer
		// one's alone; the sketch panel is let go only by the newest.
		final MSpaceEasy ms = mspace;
		final PropertyChangeListener l = pcl;
		frame = new MSpaceFrame() {
			public void dispose() {
				// Clears the scene before the frame goes away.
				ms.getGraphicScene().removeAllComponents();

				if (sketchPanel != null) {
					// Detaches the sketcher listener so the panel no longer refers to this viewer
					// once the frame is gone.
					sketchPanel.removePropertyChangeListener(l);
					if (l == pcl) sketchPanel = null;
				}

				super.dispose();
			}
		};

		return frame;
	}
}
