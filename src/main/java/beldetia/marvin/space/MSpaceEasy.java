package beldetia.marvin.space;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.space.gui.AlignmentDialog;
import beldetia.marvin.space.gui.DockDialog;
import beldetia.marvin.space.gui.GuiFactory;
import beldetia.marvin.space.gui.JMSpaceToolBar;
import beldetia.marvin.space.gui.MSpaceFrame;
import beldetia.marvin.space.gui.MarvinSpaceHelp;
import beldetia.marvin.space.gui.PDBInfo;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ParentPanelIface;
import beldetia.struc.MacroMolecule;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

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
			// Set before the canvas is created below, where JOGL loads its native libraries.
			System.setProperty("jogamp.gluegen.UseTempJarCache", "false");
		}
		this.verbose = verbose;
		this.codebase = codebase;
		// Swing popups and tooltips must be heavyweight to show over the GL canvas.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		// Tooltips shown over the canvas need the same heavyweight popups.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		graphicScene = new GraphicScene(rows, cols);
		eventHandler = graphicScene.getEventHandler();
		// The handler gets a back-reference to this viewer.
		eventHandler.mspace = this;
		if (verbose) {
			System.out.println(MSpaceFrame.programName + ": " + rows + "x" + cols + " cells");
		}
	}

	public static void setIconImage(Frame frame) {
		URL u = MSpaceEasy.class.getResource("images/mspace.png");
		// Without the image the frame keeps its default icon.
		if (u != null) {
			frame.setIconImage(new ImageIcon(u).getImage());
		}
	}

	public static boolean isURL(String s) {
		try {
			// Only the syntax and the protocol are checked; nothing is opened.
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
		// Tried in order: URL, then existing file, then the text itself, which is read in the
		// platform's default charset.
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
		MolInputStream in;
		// With a codebase, any string that is neither a URL nor an existing file is resolved
		// against it, so it is never read as molecule text.
		if (codebase != null && !isURL(path) && !new File(path).exists()) {
			in = new MolInputStream(new URL(codebase, path).openStream());
		} else {
			in = getMolInputStream(path);
		}
		return load(new MolImporter(in, "V"), max, multiCell);
	}

	protected ArrayList load(MolImporter importer, int max, boolean multiCell) throws Exception {
		ArrayList list = new ArrayList();
		Molecule m;
		// The size test comes first, so reading stops without reading a molecule past max.
		while (list.size() < max && (m = importer.read()) != null) {
			// The first molecule goes into the current cell; a new cell is used only once a
			// component exists somewhere.
			list.add(addMoleculeWithoutChange(m, multiCell && componentCount() > 0));
			if (m.getVolumetricData() != null) {
				// The surface is requested after the molecule is added.
				graphicScene.processEvent("ShowSurface", "Gaussian Cube");
			}
		}
		return list;
	}

	private int componentCount() {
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
			// The molecule itself is changed to 3D.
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
			// The cell after the current one is reused whether or not it is empty; a new cell is
			// made only past the last one.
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
		// Only these two methods are known. Any other is ignored, and the result is always null.
		if ("resetAll".equals(method)) {
			eventHandler.resetView();
		} else if ("addPopupMenu".equals(method)) {
			eventHandler.setPopupMenu((JPopupMenu) arg);
		}
		return null;
	}

	/**
	 * Places the canvas right of a tree of the cells and their components (with the parts of
	 * components that have several), and a progress bar below. Selecting a component in the tree
	 * selects it for alignment and docking; a double click hides or shows a component or part.
	 */
	public void addSelectionPanelAndProgressBar(JFrame frame) {
		if (graphicScene.getParent() != null) {
			graphicScene.getParent().remove(graphicScene);
		}
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		final DefaultTreeModel model = new DefaultTreeModel(root);
		final JTree tree = new JTree(model) {
			public String convertValueToText(Object v, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
				Object o = v instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) v).getUserObject() : v;
				if (o instanceof VisibleMolecule) {
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) v, c = (DefaultMutableTreeNode) n.getParent();
					String name = c.getUserObject() instanceof MacroMoleculeComponent
						? ((MacroMoleculeComponent) c.getUserObject()).parts.get(c.getIndex(n)).getName() : ((VisibleMolecule) o).target;
					return name + (((VisibleMolecule) o).visible ? "" : " (hidden)");
				}
				return o + (o instanceof GraphicComponent && !((GraphicComponent) o).isVisible() ? " (hidden)" : "");
			}
		};
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// Clicks never expand or collapse nodes.
		tree.setToggleClickCount(0);
		final Runnable update = new Runnable() {
			public void run() {
				root.removeAllChildren();
				TreePath selected = null;
				for (int i = 0; i < graphicScene.getCellCount(); i++) {
					GraphicCell cell = graphicScene.getCell(i);
					DefaultMutableTreeNode cn = new DefaultMutableTreeNode("Cell " + (i + 1));
					root.add(cn);
					for (int j = 0; j < cell.getComponentCount(); j++) {
						GraphicComponent c = cell.getComponent(j);
						DefaultMutableTreeNode n = new DefaultMutableTreeNode(c);
						cn.add(n);
						List<VisibleMolecule> parts = c.getVisibleMolecules();
						// Parts are listed only when there are several, matching the part ids of
						// pick.
						for (int k = 0; parts.size() > 1 && k < parts.size(); k++) {
							n.add(new DefaultMutableTreeNode(parts.get(k)));
						}
						if (c instanceof MoleculeComponent && ((MoleculeComponent) c).isSelected()) {
							// When several components are selected, the last one wins.
							selected = new TreePath(n.getPath());
						}
					}
				}
				model.reload();
				// getRowCount grows as rows expand, so the nested rows open too.
				for (int r = 0; r < tree.getRowCount(); r++) {
					tree.expandRow(r);
				}
				// Restoring the selection fires the selection listener, which selects the same
				// component again.
				tree.setSelectionPath(selected);
			}
		};
		update.run();
		graphicScene.addPropertyChangeListener("components", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// The event may come from any thread, so the tree is rebuilt on the event thread.
				SwingUtilities.invokeLater(update);
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath p = tree.getSelectionPath();
				// The path runs root, cell, component, so choosing a part selects its component.
				// Choosing a cell selects none.
				Object selected = p != null && p.getPathCount() > 2
					? ((DefaultMutableTreeNode) p.getPathComponent(2)).getUserObject() : null;
				for (int i = 0; i < graphicScene.getCellCount(); i++) {
					for (int j = 0; j < graphicScene.getCell(i).getComponentCount(); j++) {
						GraphicComponent c = graphicScene.getCell(i).getComponent(j);
						if (c instanceof MoleculeComponent) {
							((MoleculeComponent) c).setSelected(c == selected);
						}
					}
				}
			}
		});
		JScrollPane treeView = new JScrollPane(tree);
		treeView.setPreferredSize(new Dimension(180, 100));
		// A minimum size of 0 lets the divider shrink the heavyweight canvas.
		graphicScene.setMinimumSize(new Dimension(0, 0));
		frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, graphicScene), BorderLayout.CENTER);
		ProgressBar progressBar = new ProgressBar();
		frame.getContentPane().add(progressBar, BorderLayout.SOUTH);
		eventHandler.setProgressBar(progressBar);
	}

	/**
	 * The frame's progress bar. It is public, since CharmmGridImport calls setProgress by reflection.
	 */
	public static class ProgressBar extends JProgressBar implements ProgressBarInterface {
		public void setProgress(final int percent) {
			if (SwingUtilities.isEventDispatchThread()) {
				setValue(percent);
				// Paints at once, so the bar moves while the event thread is busy loading.
				paintImmediately(0, 0, getWidth(), getHeight());
			} else {
				// Off the event thread, the call is posted to it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setProgress(percent);
					}
				});
			}
		}
	}

	/**
	 * File: Open, Close All, Exit; Tools: the macromolecule information, alignment and docking
	 * dialogs; Help, when the frame can own the help window.
	 */
	public void addMenuBar(final JFrame frame) {
		// One chooser is kept, so it remembers the last directory.
		final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				try {
					if (cmd.equals("Open...")) {
						if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
							openMolecule(chooser.getSelectedFile().getPath());
						}
					} else if (cmd.equals("Close All")) {
						graphicScene.removeAllComponents();
					} else if (cmd.equals("Exit")) {
						// Goes through WINDOW_CLOSING, so the frame's own close handling runs.
						frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					} else if (cmd.equals("Macromolecule information")) {
						MacroMoleculeComponent mmc = getMacroMoleculeComponent();
						if (mmc == null) {
							eventHandler.handleMyErrors("There is no macromolecule.", cmd, JOptionPane.INFORMATION_MESSAGE);
						} else {
							new PDBInfo(graphicScene, mmc.getMacroMolecule()).setVisible(true);
						}
					} else if (cmd.equals("Detailed alignment settings")) {
						JDialog d = new AlignmentDialog(graphicScene);
						d.setLocationRelativeTo(frame);
						d.setVisible(true);
					} else if (cmd.equals("Alignment to natural ligand")) {
						new DockDialog(graphicScene).setVisible(true);
					} else if (cmd.equals("Help")) {
						MarvinSpaceHelp help = new MarvinSpaceHelp();
						help.callback("setTitle", MSpaceFrame.programName + " Help");
						help.callback("setPPanel", frame);
						help.callback("showURL", MSpaceEasy.class.getResource("help.html"));
					}
				} catch (Exception ex) {
					// An error from any item is reported, not thrown.
					eventHandler.handleMyErrors(ex, cmd);
				}
			}
		};
		JMenuBar bar = new JMenuBar();
		bar.add(menu("File", new String[] {"Open...", "Close All", "Exit"}, l));
		bar.add(menu("Tools", new String[] {"Macromolecule information", "Detailed alignment settings",
			"Alignment to natural ligand"}, l));
		// The help window needs the frame as its parent panel.
		if (frame instanceof ParentPanelIface) {
			bar.add(menu("Help", new String[] {"Help"}, l));
		}
		frame.setJMenuBar(bar);
	}

	/** The macromolecule selected in the tree, else the first one, or null. */
	private MacroMoleculeComponent getMacroMoleculeComponent() {
		MacroMoleculeComponent found = null;
		for (int i = 0; i < graphicScene.getCellCount(); i++) {
			for (int j = 0; j < graphicScene.getCell(i).getComponentCount(); j++) {
				GraphicComponent c = graphicScene.getCell(i).getComponent(j);
				// The first macromolecule is kept unless a later one is selected; with several
				// selected, the last of them wins.
				if (c instanceof MacroMoleculeComponent && (found == null || ((MacroMoleculeComponent) c).isSelected())) {
					found = (MacroMoleculeComponent) c;
				}
			}
		}
		return found;
	}

	private static JMenu menu(String title, String[] items, ActionListener l) {
		JMenu menu = new JMenu(title);
		for (String item : items) {
			menu.add(item).addActionListener(l);
		}
		return menu;
	}

	/**
	 * Puts the toolbar in the frame and hands it to the event handler.
	 */
	public void addToolBar(JFrame frame) {
		JMSpaceToolBar toolBar = new JMSpaceToolBar(graphicScene);
		frame.getContentPane().add(toolBar, BorderLayout.NORTH);
		eventHandler.setToolBar(toolBar);
	}

	/**
	 * The default popup of the canvas: Best fit, Draw Type with Hydrogens, Quality.
	 */
	public void addPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		popup.setLightWeightPopupEnabled(false);
		popup.add("Best fit").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				callback("resetAll", null);
			}
		});
		GuiFactory f = new GuiFactory();
		ArrayList items = new ArrayList();
		// "Ball and Stick" (index 4) starts out marked; marking an item sends no key.
		JMenu drawType = f.getRadioButtonMenu("Draw Type", new String[] {"Wire", "Ball", "Stick", "Ball and Wire",
			"Ball and Stick", "Spacefill"}, items, new SceneKey("Ligand.DrawType"));
		((JMenuItem) items.get(4)).setSelected(true);
		JCheckBoxMenuItem hydrogens = new JCheckBoxMenuItem("Hydrogens", false);
		hydrogens.addActionListener(new SceneKey("Ligand.Hydrogens"));
		drawType.add(hydrogens);
		popup.add(drawType);
		// Cleared so the Quality indexes start at 0, where "Medium" is 1.
		items.clear();
		popup.add(f.getRadioButtonMenu("Quality", new String[] {"High", "Medium", "Low"}, items, new SceneKey("Quality")));
		((JMenuItem) items.get(1)).setSelected(true);
		callback("addPopupMenu", popup);
	}

	/**
	 * Sends its key to the scene with the item's action command, or a checkbox's state, as value.
	 */
	private class SceneKey implements ActionListener {
		private String key;

		SceneKey(String key) {
			this.key = key;
		}

		public void actionPerformed(ActionEvent e) {
			Object s = e.getSource();
			// A checkbox sends "true" or "false".
			graphicScene.processEvent(key, s instanceof JCheckBoxMenuItem ? "" + ((JCheckBoxMenuItem) s).getState()
				: e.getActionCommand());
			refresh();
		}
	}

	/**
	 * Loads at most maxMolCount molecules from the files and URLs, the molecule texts and, with
	 * readStdin, standard input; then applies the scene properties and the quality.
	 *
	 * @param multiCell one molecule per cell; otherwise, and with singleCell, all in one cell
	 */
	public void processArguments(int maxMolCount, ArrayList files, ArrayList moleculeTexts, boolean readStdin,
			boolean multiCell, boolean singleCell, Properties sceneProperties, String quality) throws Exception {
		// singleCell overrides multiCell.
		boolean multi = multiCell && !singleCell;
		ArrayList sources = new ArrayList(files);
		sources.addAll(moleculeTexts);
		int count = 0;
		// The extra round, at i equal to the size, reads standard input. Files come before texts,
		// and the loop stops once maxMolCount molecules are in.
		for (int i = 0; i <= sources.size() && count < maxMolCount; i++) {
			try {
				if (i < sources.size()) {
					// Each source gets only what is left of the limit.
					count += load((String) sources.get(i), maxMolCount - count, multi).size();
				} else if (readStdin) {
					count += load(new MolImporter(new MolInputStream(System.in)), maxMolCount - count, multi).size();
				}
			} catch (Exception e) {
				// The next source is still tried. Molecules added before a failure stay but are
				// not counted.
				eventHandler.handleMyErrors(e, "Cannot read " + (i < sources.size() ? sources.get(i) : "standard input"));
			}
		}
		for (String key : sceneProperties.stringPropertyNames()) {
			// Applied after all loading, so they reach every loaded component.
			graphicScene.processEvent(key, sceneProperties.getProperty(key));
		}
		// Applied last, so it overrides any Quality among the scene properties.
		graphicScene.processEvent("Quality", quality);
		eventHandler.resetView();
	}
}
