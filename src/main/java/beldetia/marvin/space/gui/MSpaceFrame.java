/*
 * Base frame that carries the program name and version and passes window show, hide and release
 * requests straight to the window itself.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.util.ParentPanelIface;
import beldetia.marvin.version.VersionInfo;

import java.awt.Window;

import javax.swing.JFrame;

/**
 * MolSpace JFrames superclass
 */
public class MSpaceFrame extends JFrame implements ParentPanelIface {

    public final static String version = VersionInfo.MARVIN_VERSION;


    public final static String programName = "MarvinSpace";


	/**
	 * Creates non visible window
	 */
	public MSpaceFrame() {
	}


	/**
	 * Each of these methods acts on the given window, not on this frame.
	 */
	public void showWindow(Window f) {
		f.setVisible(true);
	}


	public void hideWindow(Window f) {
		f.setVisible(false);
	}


	public void unregWindow(Window f) {
		f.dispose();
	}


    public String getProgName() {
        return programName;
    }


    public String getVersion() {
        return version;
    }

}
