package beldetia.marvin.space.gui;

import beldetia.core.util.PDBResidues;
import beldetia.marvin.space.MSpaceEasy;
import beldetia.util.CLQ;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

/**
 * The <code>MSpaceJWS</code> is the class which runs MarvinSpace as java web start application
 */
public class MSpaceJWS extends MSpace {

	/**
	 * Parses the command line as MSpace.main does, then starts the web start application.
	 */
	public static void main(String[] args) {
		cmdLine = new CLQ(args, null);
		processCmdLine();
		if (verbose)
			System.setProperty("jogl.verbose", "true");
		PDBResidues.readPartialCharges();
		try {
			new MSpaceJWS();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MSpaceJWS() throws InterruptedException, InvocationTargetException {
	super(true);

	// The frame's only viewer, built from the parsed settings.
	MSpaceEasy.setIconImage(this);
    setTitle(programName+ " "+ version);
    setSize(800, 750);
    setLocationRelativeTo(null);
    // The frame is shown before the viewer is built, so its contents appear after it opens.
    setVisible(true);
    
    try {
      mspace = new MSpaceEasy(rowCount, colCount, false);
    } catch (Exception e) {
        // If creation fails, the failure is shown and the frame is released.
        e.printStackTrace();
        new ErrorDialog(null, "Error", "Cannot create the 3D viewer", e.toString(), true).setVisible(true);
        dispose();
        return;
    }


    mspace.setVerbose(verbose);
    mspace.setSize(600, 600);
    mspace.addSelectionPanelAndProgressBar(this);
    mspace.addMenuBar(this);
    mspace.addToolBar(this);
    mspace.addPopupMenu();
    pack();

    try {
  		mspace.processArguments(maxMolCount, inputFiles, moleculeTexts, readStdin, multicell, singleCell, sceneProperties, displayQuality);
    } catch (Exception e) {
        e.printStackTrace();
    }

    // Unlike MSpace, this class acts on the -a animation flag.
    if (animation)
      mspace.getEventHandler().startAnimation();

    if (idleRotation)
      mspace.getEventHandler().idleRotation(true);

    if (processLogFile)
      mspace.getEventHandler().processLog(logIs, processLogFileRepeat);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        // dispose this window
        MSpaceJWS.this.dispose();
      }
    });
  }



}
