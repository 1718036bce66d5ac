/*
 * Starts the desktop MarvinSpace viewer: main parses the command line with CLQ into static
 * settings, then builds the frame, which reads those settings to create its MSpaceEasy viewer,
 * attach the selection panel, menus and tool bar, and load the named inputs. processCmdLine must
 * run before the public constructor, since the constructor reads only the statics that it fills.
 * The protected bare-frame constructor skips all of this, so a subclass can build its own viewer
 * from the same statics.
 */
package beldetia.marvin.space.gui;

import beldetia.core.util.PDBResidues;
import beldetia.marvin.space.MSpaceEasy;
import beldetia.util.ArgumentException;
import beldetia.util.CLQ;
import beldetia.util.FindCodeBase;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The application version of the MarvinSpace
 */
public class MSpace extends MSpaceFrame {

	/**
	 * Set by the public constructor; it stays null when viewer creation fails or when the
	 * bare-frame constructor is used.
	 */
	protected MSpaceEasy mspace;

	/**
	 * program's main method
	 * 
	 */
	public static void main(String[] args) {
		// The static settings must be filled before the frame is made, because the constructor
		// reads them rather than the arguments.
		cmdLine = new CLQ(args, null);
		processCmdLine();
		if (verbose)
			System.setProperty("jogl.verbose", "true");
		PDBResidues.readPartialCharges();
		new MSpace();
	}

	

	/**
	 * Stores the parsed command line
	 */
	protected static CLQ cmdLine = null;


	
	/**
	 * Set by -a; the public constructor here never reads it, while the web start subclass starts
	 * an animation when it is true.
	 */
	protected static boolean animation = false;

	protected static boolean idleRotation = false;

	
	/**
	 * brief help message
	 */
	protected final static String HELP_MESSAGE = "MarvinSpace 3D Molecular Structure Viewer, (C) Example Software Corp., 2007-2008\n"+
	"Usage: mspace [options] [files...] [smiles...]\n"+
	"Options:\n"+
	"  -h, --help                   this help message\n"+
	"  -v, --verbose                verbose mode\n"+
	"  -r, --rows <rowcount>        number of rows in multiple cell display\n"+
	"  -c, --columns <colcount>     number of columns in multiple cell display\n"+
	"  -n, --nMols <molcount>       maximum number of molecules to display (default: 1000)\n"+
	"  -q, --quality ( L[ow], M[ed], H[igh] )\n"+
	"                       display quality (default: Med)\n"+
	"  -                            read stuctures from standard input\n";
	
	/**
	 * Upper limits applied in processCmdLine; larger -c, -r or -n values are lowered to these.
	 */
	protected final static int MAX_COLUMN_COUNT = 5;
	protected final static int MAX_ROW_COUNT = 4;
	protected final static int MAX_MOL_COUNT = 1000;

	static boolean verbose = false;


	/**
	 * Skip the automated OS dependent natives install process.
	 */
	static boolean skipinstall = false;


	/**
	 * Grid size passed to the viewer; it is 1 by 1 unless -r or -c is given.
	 */
	protected static int rowCount = 1;
	protected static int colCount = 1;
	protected static boolean multicell = false;
	protected static boolean singleCell = false;
	/**
	 * Always replaced during parsing by -n or MAX_MOL_COUNT, so 1 is only the value before
	 * processCmdLine runs.
	 */
	protected static int maxMolCount = 1;
	protected static String displayQuality = "Medium";
	protected static Properties sceneProperties = new Properties();

	protected static boolean readStdin = false;
	
	/**
	 * Holds command line arguments naming an existing file or a URL; every other leftover argument
	 * goes to moleculeTexts.
	 */
	protected static ArrayList inputFiles = new ArrayList(); 
	protected static ArrayList moleculeTexts = new ArrayList();

	/**
	 * Set by -l or -lr; processLogFile becomes true only when logIs was opened.
	 */
	protected static boolean processLogFile = false;
	protected static boolean processLogFileRepeat = false;
	protected static InputStream logIs = null;


	/* methods */

	public MSpace() {

		// Set the new icon image
		MSpaceEasy.setIconImage(this);

		setTitle(programName+ " "+ version);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The frame takes three quarters of each screen dimension, e.g. a 1920 by 1080 screen
		// gives 1440 by 810.
		screenSize.setSize(0.75*screenSize.width, 0.75*screenSize.height);
		setSize(screenSize);
		setLocationRelativeTo(null);

		// If the viewer cannot be created the failure is shown and the hidden frame is released.
		try {
			// The third argument is the inverse of -s, so the install step runs unless it is
			// skipped.
			mspace = new MSpaceEasy(rowCount, colCount, !skipinstall, verbose, null);
		} catch (Exception e) {
			e.printStackTrace();
			new ErrorDialog(null, "Error", "Cannot create the 3D viewer", e.toString(), true).setVisible(true);
			dispose();
			return;
		}


		mspace.addSelectionPanelAndProgressBar(this);
		mspace.addMenuBar(this);
		mspace.addToolBar(this);
		mspace.addPopupMenu();
		pack();

		// pack resizes the frame to its preferred size, so the screen-based size is set again
		// afterwards.
		setSize(screenSize);
		setVisible(true);

		try {
			// Inputs are loaded only after the frame is visible; a load failure is printed and the
			// frame stays open.
			mspace.processArguments(maxMolCount, inputFiles, moleculeTexts, readStdin, multicell, singleCell, sceneProperties, displayQuality);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Idle rotation and log replay start only after the inputs have been loaded.
		if (idleRotation) {
			mspace.getEventHandler().idleRotation(true);
		}

		if (processLogFile) {
			mspace.getEventHandler().processLog(logIs, processLogFileRepeat);	
		}
		
		// Closing hides and disposes only this frame; System.exit is not called here.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// dispose this window
				MSpace.this.setVisible(false);
				MSpace.this.dispose();
			}
		});
	}

	/**
	 * Builds the bare frame: the subclass builds and feeds its own viewer.
	 */
	protected MSpace(boolean bareFrame) {
	}



	/**
	 * Parses the command line options into the static settings.
	 */
	protected static void processCmdLine() {

		try {

			// Help prints the usage and ends the process with status -1 before any other option is
			// read.
			if (cmdLine.lookup("-h", "--help", "", 1, false, false) != null) {
				System.out.println(HELP_MESSAGE);
				System.exit(-1);
			}

			verbose = cmdLine.lookup("-v", "--verbose", "", 1, false, false) != null;

			CLQ.Parameter rParam, cParam, nParam, pParam, qParam, lParam;
			
			// Once true, -s is not looked up again.
			if (!skipinstall) {
				skipinstall = cmdLine.lookup("-s", "--skipinstall", "", 1, false, false) != null;
			} 
			
			animation = cmdLine.lookup("-a", "--animate", "", 1, false, false) != null;

			idleRotation = cmdLine.lookup("-i", "--idleRotation", "", 1, false, false) != null;

			// process logfile params: -l: add once (do not repeat animation); -lr -log: add and repeat animation
			lParam = cmdLine.lookup("-lr", "--log", "", 2, false, false);
			// -lr is tried first so that it can set the repeat flag; only when it is missing is -l
			// looked up, leaving repeat false.
			if (lParam==null) {
				lParam = cmdLine.lookup("-l", "--log", "", 2, false, false);				
			} else {
				processLogFileRepeat = true;
			}
			
			if (lParam!= null) {
				String logFileName = lParam.getString();
				// A URL is read through its connection; an open failure is printed and leaves
				// logIs null.
				if (MSpaceEasy.isURL(logFileName)) {
					try {
						URL url = new URL(logFileName);
	                    URLConnection conn = url.openConnection();
						logIs  = conn.getInputStream();						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					File logFile = new File(logFileName);
					// A name not found as given is retried relative to the code base directory.
					if (!logFile.exists()) {
						logFile = new File(FindCodeBase.getCodeBaseDir()+File.separator+logFileName);
					}
					try {
						logIs = new FileInputStream(logFile);						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A log is replayed only if either branch opened a stream.
				processLogFile = logIs != null;
				if (!processLogFile) {
					System.out.println("Invalid Log Param: "+ logFileName);
				} else {
					System.out.println("Log Param Found: "+ logFileName);					
				}
			}


			// columns
			cParam = cmdLine.lookup("-c", "--columns", "", 2, false, false);
			// A missing option means 1, and values above the maximum are clamped, e.g. -c 9 gives
			// 5.
			colCount = cParam != null ? cParam.getInt() : 1;
			if (colCount > MAX_COLUMN_COUNT)
				colCount = MAX_COLUMN_COUNT;


			// rows
			rParam = cmdLine.lookup("-r", "--rows", "", 2, false, false);
			rowCount = rParam != null ? rParam.getInt() : 1;
			if (rowCount > MAX_ROW_COUNT)
				rowCount = MAX_ROW_COUNT;


			// molecules
			nParam = cmdLine.lookup("-n", "--nMols", "", 2, false, false);
			// Without -n the limit is MAX_MOL_COUNT.
			maxMolCount = nParam != null ? nParam.getInt() : MAX_MOL_COUNT;
			if (maxMolCount > MAX_MOL_COUNT)
				maxMolCount = MAX_MOL_COUNT;
			
			
	        multicell = cmdLine.lookup("--multiCell", "", 1, false, false) != null;
	        singleCell = cmdLine.lookup("--singleCell", "", 1, false, false) != null;
			
			// Giving rows or columns forces multi-cell display and caps the molecule count at the
			// number of cells, e.g. -r 2 -c 3 -n 50 leaves 6.
			if (rParam != null || cParam != null) {
				multicell = true;
				if (maxMolCount > rowCount*colCount)
					maxMolCount = rowCount*colCount;
			}


			// display quality
			qParam = cmdLine.lookup("-q", "--quality", "", 2, false, false);
			// An unrecognized value keeps the previous quality, Medium by default, after printing
			// a warning.
			if (qParam != null) {
				String q = qParam.getString();
				if (q.equalsIgnoreCase("low") || q.equalsIgnoreCase("l"))
					displayQuality = "Low";
				else if (q.equalsIgnoreCase("med") || q.equalsIgnoreCase("m"))
					displayQuality = "Medium";
				else if (q.equalsIgnoreCase("high") || q.equalsIgnoreCase("h"))
					displayQuality = "High";
				else
					System.err.println("Invalid display quality: "+ q +", using default value.");
			}



			// MarvinSpace property can be defined from command line
			pParam = cmdLine.lookup("-p", "", 3, false, false);

			// Each -p supplies a key and a value; setProperty replaces an earlier value for a
			// repeated key.
			while (pParam != null) {
				sceneProperties.setProperty(pParam.getString(0), pParam.getString(1));
				pParam = cmdLine.lookup("-p", "", 3, false, false);
			} 
			
			// A lone - asks for structures to be read from standard input.
			readStdin = cmdLine.lookup("-", "", 1, false, false) != null;
			

			
			// Leftovers are handled after all option lookups; each one is a file if it exists or
			// is a URL, and molecule text otherwise.
			String unused = cmdLine.notUsed();
			
			while (unused != null) {
				File f = new File(unused);
				if (f.exists() || MSpaceEasy.isURL(unused))
					inputFiles.add(unused);
				else 
					moleculeTexts.add(unused);
				unused = cmdLine.notUsed();
			}
		} catch (ArgumentException e) {
			// A malformed option stops the start with its message and the usage, as -h does.
			System.err.println(e.getMessage());
			System.err.println(HELP_MESSAGE);
			System.exit(-1);
		}
	}

}
