package beldetia.marvin.space;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MacroMolecule;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

/**
 * The viewer: builds the GL canvas with its scene and event handler, the menus, toolbar and
 * popup, and loads molecules into the scene.
 */
public class MSpaceEasy implements CallbackIface {

	protected GraphicScene graphicScene;
	protected MSpaceEventHandler eventHandler;
	protected boolean verbose;
	protected URL codebase;

	public MSpaceEasy(boolean install) throws Exception {
		this(1, 1, install, false, null);
	}

	public MSpaceEasy(boolean install, boolean verbose, URL codebase) throws Exception {
		this(1, 1, install, verbose, codebase);
	}

	public MSpaceEasy(int rows, int cols, boolean install) throws Exception {
		this(rows, cols, install, false, null);
	}

	/**
	 * @param install JOGL unpacks its native libraries from the jars; otherwise they come from
	 *        java.library.path
	 * @param codebase relative molecule names are looked up here when they are no files
	 */
	public MSpaceEasy(int rows, int cols, boolean install, boolean verbose, URL codebase) throws Exception {
		if (!install) {
			System.setProperty("jogamp.gluegen.UseTempJarCache", "false");
		}
		this.verbose = verbose;
		this.codebase = codebase;
		graphicScene = new GraphicScene(rows, cols);
		eventHandler = graphicScene.getEventHandler();
		eventHandler.mspace = this;
		if (verbose) {
			System.out.println("MarvinSpace: " + rows + "x" + cols + " cells");
		}
	}

	public static void setIconImage(Frame frame) {
		URL u = MSpaceEasy.class.getResource("images/mspace.png");
		if (u != null) {
			frame.setIconImage(new ImageIcon(u).getImage());
		}
	}

	public static boolean isURL(String s) {
		try {
			new URL(s);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Opens a URL, a file, or else takes the string itself as molecule text, such as SMILES.
	 */
	public static MolInputStream getMolInputStream(String s) throws Exception {
		InputStream is;
		if (isURL(s)) {
			is = new URL(s).openStream();
		} else if (new File(s).exists()) {
			is = new FileInputStream(s);
		} else {
			is = new ByteArrayInputStream(s.getBytes());
		}
		return new MolInputStream(is);
	}

	public void setSize(int w, int h) {
		graphicScene.setPreferredSize(new Dimension(w, h));
		graphicScene.setSize(w, h);
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void addCanvas(Container c) {
		if (c.getLayout() instanceof BorderLayout) {
			c.add(graphicScene, BorderLayout.CENTER);
		} else {
			c.add(graphicScene);
		}
	}

	public GraphicScene getGraphicScene() {
		return graphicScene;
	}

	public MSpaceEventHandler getEventHandler() {
		return eventHandler;
	}

	public void refresh() {
		graphicScene.refresh();
	}

	/**
	 * Loads every molecule of the file, URL or text into the scene.
	 *
	 * @return the components created
	 */
	public ArrayList openMolecule(String path) throws Exception {
		return load(path, Integer.MAX_VALUE, false);
	}

	/**
	 * Loads at most max molecules, each into a new cell after the first when multiCell is set.
	 */
	protected ArrayList load(String path, int max, boolean multiCell) throws Exception {
		if (verbose) {
			System.out.println("Loading " + path);
		}
		InputStream in;
		if (codebase != null && !isURL(path) && !new File(path).exists()) {
			in = new MolInputStream(new URL(codebase, path).openStream());
		} else {
			in = getMolInputStream(path);
		}
		return load(new MolImporter((MolInputStream) in, "V"), max, multiCell);
	}

	protected ArrayList load(MolImporter importer, int max, boolean multiCell) throws Exception {
		ArrayList list = new ArrayList();
		Molecule m;
		while (list.size() < max && (m = importer.read()) != null) {
			list.add(addMoleculeWithoutChange(m, multiCell && moleculeCount() > 0));
			if (m.getVolumetricData() != null) {
				graphicScene.processEvent("ShowSurface", "Gaussian Cube");
			}
		}
		return list;
	}

	private int moleculeCount() {
		int n = 0;
		for (int i = 0; i < graphicScene.getCellCount(); i++) {
			n += graphicScene.getCell(i).getComponentCount();
		}
		return n;
	}

	/**
	 * Adds the molecule, giving it 3D coordinates first when it has none.
	 */
	public void addMolecule(Molecule m) throws Exception {
		if (m.getDim() != 3) {
			m.clean(3);
		}
		addMoleculeWithoutChange(m, false);
	}

	/**
	 * Adds the molecule as it is.
	 *
	 * @param newCell put it into a new cell, or the next empty one
	 */
	public GraphicComponent addMoleculeWithoutChange(Molecule m, boolean newCell) throws Exception {
		if (newCell) {
			int next = graphicScene.currentCell + 1;
			if (next < graphicScene.getCellCount()) {
				graphicScene.setCurrentCell(next);
			} else {
				graphicScene.createNewCell();
			}
		}
		GraphicComponent c = m instanceof MacroMolecule ? new MacroMoleculeComponent((MacroMolecule) m) : new MoleculeComponent(m);
		eventHandler.addComponent(c, true, null, true);
		return c;
	}

	public Object callback(String method, Object arg) {
		if ("resetAll".equals(method)) {
			eventHandler.resetView();
		} else if ("addPopupMenu".equals(method)) {
			eventHandler.setPopupMenu((JPopupMenu) arg);
		}
		return null;
	}

	/**
	 * Places the canvas in the frame.
	 */
	public void addSelectionPanelAndProgressBar(JFrame frame) {
		if (graphicScene.getParent() == null) {
			frame.getContentPane().add(graphicScene, BorderLayout.CENTER);
		}
	}

	public void addMenuBar(JFrame frame) {
	}

	public void addToolBar(JFrame frame) {
	}

	public void addPopupMenu() {
	}

	/**
	 * Loads at most maxMolCount molecules from the files and URLs, the molecule texts and, with
	 * readStdin, standard input; then applies the scene properties and the quality.
	 *
	 * @param multiCell one molecule per cell; otherwise, and with singleCell, all in one cell
	 */
	public void processArguments(int maxMolCount, ArrayList files, ArrayList moleculeTexts, boolean readStdin,
			boolean multiCell, boolean singleCell, Properties sceneProperties, String quality) throws Exception {
		boolean multi = multiCell && !singleCell;
		ArrayList sources = new ArrayList(files);
		sources.addAll(moleculeTexts);
		int count = 0;
		for (int i = 0; i <= sources.size() && count < maxMolCount; i++) {
			try {
				if (i < sources.size()) {
					count += load((String) sources.get(i), maxMolCount - count, multi).size();
				} else if (readStdin) {
					count += load(new MolImporter(new MolInputStream(System.in)), maxMolCount - count, multi).size();
				}
			} catch (Exception e) {
				eventHandler.handleMyErrors(e, "Cannot read " + (i < sources.size() ? sources.get(i) : "standard input"));
			}
		}
		for (String key : sceneProperties.stringPropertyNames()) {
			graphicScene.processEvent(key, sceneProperties.getProperty(key));
		}
		graphicScene.processEvent("Quality", quality);
		eventHandler.resetView();
	}
}
