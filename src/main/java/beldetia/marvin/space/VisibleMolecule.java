package beldetia.marvin.space;

import beldetia.marvin.space.drawing.AromaticRings;
import beldetia.marvin.space.drawing.Atoms;
import beldetia.marvin.space.drawing.Bonds;
import beldetia.marvin.space.drawing.DefaultSettingsProvider;
import beldetia.marvin.space.drawing.DrawableFactory;
import beldetia.marvin.space.drawing.Wire;
import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ISettingsProvider;
import beldetia.marvin.space.util.Palette;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeIterators;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Display settings and drawables of one displayed molecule. The public fields are read by
 * DefaultSettingsProvider. The drawables are built on the GL thread, when the molecule is drawn
 * after a change.
 */
public class VisibleMolecule {

	/** Settings targets of the scene keys: small molecules, polymers and water. */
	public static final String LIGAND = "Ligand", MACROMOLECULE = "MacroMolecule", WATER = "Water";

	/**
	 * Used on leaving spacefill, which sets the ball radius to 1.0.
	 */
	public static final double DEFAULT_BALL_RADIUS = 0.4;

	public MoleculeIterators.MoleculeInterface molecule;
	public MoleculeIterators.AtomPropertyInterface props;
	public double bondRadius = 0.15, jointRadius = 0.2, stickRadius = 0.2, lineWidth = 2, ballRadius = DEFAULT_BALL_RADIUS;
	public int bondDistance = 150, bondWidth = 1;
	/** 1 element, 2 component, 3 residue, 4 chain, 5 secondary structure, 11 rainbow, 12 B-factor */
	public int colorType = 1;
	/** 2 wire, 3 ball, 4 stick, 5 ball and wire, 6 ball and stick, 7 spacefill */
	public int drawType = DrawableFactory.DRAW_TYPE_BALL_AND_STICK;
	public int ballPrecision = 2, spacefillPrecision = 3, bondSlicePrecision = 12, stickSlicePrecision = 12, jointPrecision = 2;
	public boolean oldStyleStickColoring = false;
	public boolean drawHydrogens = false, drawLonePairs = false, scaledBalls = false, bondFacing = false;
	public Palette bfactorPalette, rainbowPalette;
	public int startIndex = 0;

	/** The target whose settings apply: LIGAND, MACROMOLECULE or WATER. */
	public String target;
	/** Selection flags by atom index. */
	public boolean[] selected;
	/** Atoms drawn hidden (-1) or normal (0), by atom index. */
	public int[] atomDrawTypes;
	/** For the aromatic rings, or null. */
	public Molecule aromaticSource;
	public boolean visible = true;
	/** Gives the drawing its settings and colours; another provider may colour atoms its own way. */
	public ISettingsProvider settingsProvider = new DefaultSettingsProvider(this);

	private boolean changed = true;
	private ArrayList<IDrawable> drawables = new ArrayList<IDrawable>();
	private HashMap<Integer, IDrawable> dynamic = new HashMap<Integer, IDrawable>();

	/**
	 * atomCount sizes the selection and draw type arrays; every atom starts unselected and drawn
	 * normally (0).
	 */
	public VisibleMolecule(MoleculeIterators.MoleculeInterface molecule, String target, int atomCount) {
		this.molecule = molecule;
		this.target = target;
		selected = new boolean[atomCount];
		atomDrawTypes = new int[atomCount];
	}

	/**
	 * No atom is ever faded here.
	 */
	public boolean isAtomFaded(int atomIdx) {
		return false;
	}

	public boolean isSelectedAtom(int atomIdx) {
		// An index outside the arrays, negative included, counts as unselected rather than
		// throwing.
		return atomIdx >= 0 && atomIdx < selected.length && selected[atomIdx];
	}

	/**
	 * Applies one property of a scene key such as Ligand.DrawType. A value that cannot be read
	 * throws IllegalArgumentException (NumberFormatException included).
	 */
	public void setProperty(String property, String value) {
		if ("DrawType".equals(property)) {
			int t = DRAW_TYPES.indexOf(value);
			if (t < 0) {
				throw new IllegalArgumentException("Unknown draw type: " + value);
			}
			// The list index plus 2 is the draw type, so "Wire" (0) gives 2 and "Ball and Stick"
			// (4) gives 6.
			setDrawType(t + 2);
		} else if ("Hydrogens".equals(property)) {
			drawHydrogens = parseBoolean(value);
		} else if ("StickRadius".equals(property)) {
			// Joints take the stick radius too, so they stay as thick as the sticks they join.
			stickRadius = jointRadius = Double.parseDouble(value);
		} else if ("BallRadius".equals(property)) {
			ballRadius = Double.parseDouble(value);
		} else if ("LineWidth".equals(property)) {
			lineWidth = Double.parseDouble(value);
		} else if ("ColorType".equals(property)) {
			int i = COLOR_TYPE_NAMES.indexOf(value);
			// Chain and B-factor colours need the chain of a polymer.
			if (i < 0 || (i == 3 || i == 6) && !(molecule == null || molecule instanceof PolymerVisualizer)) {
				throw new IllegalArgumentException("Unknown color type: " + value);
			}
			// The name's index picks the code from the parallel COLOR_TYPES, so "Rainbow" (5)
			// gives 11.
			colorType = COLOR_TYPES[i];
		} else {
			throw new IllegalArgumentException("Unknown property: " + property);
		}
		// Reached only when no exception was thrown, so a rejected value keeps the current
		// drawables.
		changed();
	}

	/** "true" or "false"; anything else throws IllegalArgumentException. */
	static boolean parseBoolean(String value) {
		// Boolean.parseBoolean would read any other text as false, so it is rejected first. A null
		// value throws NullPointerException at trim.
		if (!"true".equalsIgnoreCase(value.trim()) && !"false".equalsIgnoreCase(value.trim())) {
			throw new IllegalArgumentException("Not true or false: " + value);
		}
		return Boolean.parseBoolean(value.trim());
	}

	/**
	 * The order is part of the mapping: index plus 2 is the draw type.
	 */
	private static final java.util.List<String> DRAW_TYPES = java.util.Arrays.asList("Wire", "Ball", "Stick",
		"Ball and Wire", "Ball and Stick", "Spacefill");
	private static final java.util.List<String> COLOR_TYPE_NAMES = java.util.Arrays.asList("CPK", "Component",
		"Residue", "Chain", "SecondaryStructure", "Rainbow", "B-factor");
	/**
	 * Same length and order as COLOR_TYPE_NAMES.
	 */
	private static final int[] COLOR_TYPES = {1, 2, 3, 4, 5, 11, 12};

	/** Spacefill (7) draws balls at the atoms' own radius. */
	public void setDrawType(int t) {
		// Other draw types keep a custom ball radius; only leaving spacefill restores the default.
		if (t == 7) {
			ballRadius = 1.0;
		} else if (drawType == 7) {
			ballRadius = DEFAULT_BALL_RADIUS;
		}
		scaledBalls = t == 7;
		drawType = t;
		changed();
	}

	/** Low, Medium or High tessellation. */
	public void setQuality(String q) {
		// Anything but "Low" or "High", null included, is Medium; "High" gives ball and joint 3,
		// spacefill 4 and 18 slices.
		int level = "Low".equals(q) ? 1 : "High".equals(q) ? 3 : 2;
		ballPrecision = jointPrecision = level;
		spacefillPrecision = level + 1;
		bondSlicePrecision = stickSlicePrecision = 6 * level;
		changed();
	}

	/** The drawables are rebuilt at the next draw. */
	public void changed() {
		changed = true;
	}

	/** Draws the molecule; must run on the GL thread. */
	public void draw() throws Exception {
		if (!visible) {
			return;
		}
		// Registered on every draw, before building and drawing, so the drawables see this
		// molecule's settings and not those of the molecule drawn last.
		DrawableFactory.RegisterSettingsProvider(settingsProvider);
		if (changed) {
			build();
		}
		for (IDrawable d : drawables) {
			d.draw();
		}
		// The dynamic drawables are drawn after the fixed ones.
		for (IDrawable d : dynamic.values()) {
			d.draw();
		}
	}

	private void build() throws Exception {
		cleanup();
		// Must follow cleanup, which sets changed back to true; in the other order every draw
		// would rebuild.
		changed = false;
		DrawableFactory f = DrawableFactory.Get();
		f.CreateReferenceBall();
		f.CreateReferenceJoint();
		f.CreateReferenceCylinderStick();
		f.CreateReferenceCylinderBond();
		f.CreateReferenceCylinderDoubleAndTripleBond();
		// Wire draws no atoms.
		if (drawType != DrawableFactory.DRAW_TYPE_WIRE) {
			drawables.add(new Atoms(drawType, atomDrawTypes, molecule));
		}
		if (drawType == DrawableFactory.DRAW_TYPE_STICK || drawType == DrawableFactory.DRAW_TYPE_BALL_AND_STICK) {
			// Bonds and Wire get the dynamic map; cleanup empties it.
			drawables.add(new Bonds(dynamic, drawType, atomDrawTypes, molecule));
		}
		if (drawType == DrawableFactory.DRAW_TYPE_WIRE || drawType == DrawableFactory.DRAW_TYPE_BALL_AND_WIRE) {
			drawables.add(new Wire(dynamic, drawType, atomDrawTypes, molecule));
		}
		// Ball and spacefill (7) draw no aromatic rings.
		if (aromaticSource != null && drawType != DrawableFactory.DRAW_TYPE_BALL && drawType != 7) {
			drawables.add(new AromaticRings(drawType, aromaticSource));
		}
	}

	/** Frees the drawables; must run on the GL thread. */
	public void cleanup() {
		for (IDrawable d : drawables) {
			d.cleanup();
		}
		drawables.clear();
		dynamic.clear();
		// So the next draw rebuilds.
		changed = true;
	}
}
