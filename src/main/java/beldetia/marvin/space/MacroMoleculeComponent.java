/*
 * Wraps a macromolecule entry for drawing. The constructor walks the entry's components once, in
 * iterator order, and builds one VisibleMolecule per component, kept index-aligned with the parts
 * list, so one part number picks both. Polymers are drawn as wire with a rainbow palette and a
 * B-factor palette that all polymers share; water is drawn as small balls; any other component
 * keeps the VisibleMolecule defaults. Drawing, cleanup and coordinate changes go to every part's
 * VisibleMolecule, and selections and descriptions map each part's own atom indices to the entry's
 * through indexOf. MoleculeVisualizer feeds a plain Molecule to the drawing code, hiding hydrogens
 * and their bonds when asked.
 */
package beldetia.marvin.space;

import beldetia.marvin.space.drawing.DrawableFactory;
import beldetia.marvin.space.util.Palette;
import beldetia.marvin.util.ColorPaletteUtil;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeIterators;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A macromolecule (a PDB entry) in a cell. Its parts are the entry's components in iterator
 * order: the polymers (one per chain), the ligands, the water. Each part is drawn through its own
 * VisibleMolecule. Atom selections and getSelectedAtom use the entry's atom indices; elements
 * (ComponentElement) name their part and use its own atom indices.
 */
public class MacroMoleculeComponent extends MoleculeComponent {

	protected MacroMolecule macroMolecule;
	/**
	 * Entry p of this list and of visibleMolecules belong to the same component; ComponentElement
	 * part ids index both.
	 */
	protected ArrayList<MacroMolecule.Component> parts = new ArrayList<MacroMolecule.Component>();
	protected ArrayList<VisibleMolecule> visibleMolecules = new ArrayList<VisibleMolecule>();
	/** Counts the coordinate changes, for drawings derived from the atoms. */
	protected int coordinateChanges = 0;

	public MacroMoleculeComponent(MacroMolecule mm) {
		molecule = macroMolecule = mm;
		// One B-factor range over all polymers, so the chains compare.
		Palette bfactors = new Palette(Float.MAX_VALUE, -Float.MAX_VALUE);
		// The range starts inverted, so the first B-factor read sets both ends; with no polymers
		// it keeps these starting values.
		bfactors.clear();
		bfactors.putColors(ColorPaletteUtil.getBuiltInPalette(SurfaceColoring.COLOR_MAPPER_BLUE_TO_RED));
		for (MacroMolecule.ComponentIterator it = mm.getIterator(); it.hasNext();) {
			MacroMolecule.Component c = it.next();
			// parts.size() is still this part's index here, because the part is only added at the
			// end of the loop, so chain colours follow part order.
			byte[] b = Colors.getChainColor(parts.size());
			Color color = new Color(b[0] * 2, b[1] * 2, b[2] * 2);
			VisibleMolecule vm;
			if (c instanceof MacroMolecule.Polymer) {
				PolymerVisualizer pv = new PolymerVisualizer((MacroMolecule.Polymer) c, color);
				vm = new VisibleMolecule(pv, VisibleMolecule.MACROMOLECULE, c.getAtomCount());
				vm.drawType = DrawableFactory.DRAW_TYPE_WIRE;
				vm.rainbowPalette = pv.getRainbowPalette();
				vm.bfactorPalette = bfactors;
				// Widens the shared range with this polymer's B-factors; because every polymer
				// holds the same palette object, parts built earlier see the final range too.
				for (int i = 0; i < c.getAtomCount(); i++) {
					bfactors.setMin(Math.min(bfactors.getMin(), c.getAtomProperty().getBFactor(i)));
					bfactors.setMax(Math.max(bfactors.getMax(), c.getAtomProperty().getBFactor(i)));
				}
			} else if (c instanceof MacroMolecule.Water) {
				// Balls, since single O atoms have no bonds to draw.
				vm = new VisibleMolecule(new MoleculeVisualizer(c.getMolecule(), color), VisibleMolecule.WATER, c.getAtomCount());
				vm.drawType = DrawableFactory.DRAW_TYPE_BALL;
				vm.ballRadius = 0.3;
			} else {
				vm = new VisibleMolecule(new MoleculeVisualizer(c.getMolecule(), color), VisibleMolecule.LIGAND, c.getAtomCount());
			}
			vm.props = c.getAtomProperty();
			parts.add(c);
			visibleMolecules.add(vm);
		}
	}

	public MacroMolecule getMacroMolecule() {
		return macroMolecule;
	}

	/** Shows or hides one part. */
	public void setVisible(int part, boolean visible) {
		// part indexes both lists; a number outside them throws IndexOutOfBoundsException.
		visibleMolecules.get(part).visible = visible;
	}

	public void draw() {
		if (!visible) {
			return;
		}
		// Each part is drawn on its own; an exception in one is printed and the remaining parts
		// still draw.
		for (VisibleMolecule vm : visibleMolecules) {
			try {
				vm.draw();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void cleanup() {
		for (VisibleMolecule vm : visibleMolecules) {
			vm.cleanup();
		}
	}

	/** Rebuilds the drawing after the atoms moved. */
	public void notifyCoordinateChange() {
		for (VisibleMolecule vm : visibleMolecules) {
			vm.changed();
		}
		coordinateChanges++;
	}

	public void coordinatesChanged() {
		notifyCoordinateChange();
	}

	/** The parts' displayed molecules, in part order. */
	public List<VisibleMolecule> getVisibleMolecules() {
		return visibleMolecules;
	}

	/** One selection flag per atom of the entry, by the entry's atom index. */
	public boolean[] getAtomSelections() {
		// Atoms that are in no part stay false; |= lets a part set its atom's flag at the entry
		// index without a later part clearing it.
		boolean[] s = new boolean[macroMolecule.getAtomCount()];
		for (int p = 0; p < parts.size(); p++) {
			Molecule m = parts.get(p).getMolecule();
			for (int i = 0; i < m.getAtomCount(); i++) {
				s[macroMolecule.indexOf(m.getAtom(i))] |= visibleMolecules.get(p).selected[i];
			}
		}
		return s;
	}

	/** The box around the visible parts. */
	public BoundingBox getBoundingBox() {
		BoundingBox bb = null;
		for (int p = 0; p < parts.size(); p++) {
			Molecule m = parts.get(p).getMolecule();
			// The visibility test in the loop condition skips hidden parts; the result stays null
			// when no visible part has an atom.
			for (int i = 0; i < m.getAtomCount() && visibleMolecules.get(p).visible; i++) {
				bb = bb == null ? new BoundingBox() : bb;
				bb.setWithCondition((float) m.getAtom(i).getX(), (float) m.getAtom(i).getY(), (float) m.getAtom(i).getZ());
			}
		}
		if (bb != null) {
			// Widened by the default ball radius so that atoms drawn at the edges stay inside the
			// box.
			bb.extend((float) VisibleMolecule.DEFAULT_BALL_RADIUS);
		}
		return bb;
	}

	/** The entry's description of the atom, whose element names its part (the first for -1). */
	public String getDescription(ComponentElement e) {
		// Turns the part-local atom index into the entry's index, which is the numbering the
		// inherited description works with.
		return super.getDescription(new ComponentElement(this, ATOM,
			macroMolecule.indexOf(parts.get(Math.max(0, e.getComponentPartId())).getMolecule().getAtom(e.getElementIndex()))));
	}

	public boolean isVisible(ComponentElement e) {
		VisibleMolecule vm = visibleMolecules.get(Math.max(0, e.getComponentPartId()));
		// An atom draw type of -1 makes the atom count as not visible, even inside a visible part.
		return visible && vm.visible && vm.atomDrawTypes[e.getElementIndex()] != -1;
	}

	/**
	 * Iterates the atoms and bonds of a Molecule for drawing; hydrogens only when asked.
	 */
	public static class MoleculeVisualizer implements MoleculeIterators.MoleculeInterface {
		protected Molecule mol;
		protected Color color;

		public MoleculeVisualizer(Molecule mol, Color color) {
			this.mol = mol;
			this.color = color;
		}

		/** The component colour. */
		public Color getColor() {
			return color;
		}

		public MoleculeIterators.AtomIteratorInterface getAtomIterator(boolean withHydrogens) {
			return new AtomIterator(withHydrogens);
		}

		public MoleculeIterators.BondIteratorInterface getBondIterator(boolean withHydrogens) {
			return new BondIterator(withHydrogens);
		}

		private class AtomIterator implements MoleculeIterators.AtomIteratorInterface {
			private final boolean withH;
			private int i;

			AtomIterator(boolean withH) {
				this.withH = withH;
				reset();
			}

			private void skip() {
				// Hydrogens (atomic number 1) are passed over when withH is false; i stops at the
				// atom count, which makes hasNext false.
				while (i < mol.getAtomCount() && !withH && mol.getAtom(i).getAtno() == 1) {
					i++;
				}
			}

			/**
			 * Counts only the atoms that are shown, so it can be below getMaxIndex: for C, H, O
			 * without hydrogens it gives 2 while the maximum index is 3.
			 */
			public int getCount() {
				int n = 0;
				for (int j = 0; j < mol.getAtomCount(); j++) {
					if (withH || mol.getAtom(j).getAtno() != 1) {
						n++;
					}
				}
				return n;
			}

			public int getMaxIndex() {
				return mol.getAtomCount();
			}

			public void reset() {
				i = 0;
				skip();
			}

			public boolean hasNext() {
				return i < mol.getAtomCount();
			}

			public void next() {
				i++;
				skip();
			}

			/**
			 * The index in the Molecule, not a running count: in that example the atoms come out
			 * as 0 and then 2.
			 */
			public int current() {
				return i;
			}

			public int getCurrentAtomId() {
				return i;
			}

			public int getAtomType() {
				return mol.getAtom(i).getAtno();
			}

			public float getX() {
				return (float) mol.getAtom(i).getX();
			}

			public float getY() {
				return (float) mol.getAtom(i).getY();
			}

			public float getZ() {
				return (float) mol.getAtom(i).getZ();
			}

			public int getSecondaryStructureType() {
				return MacroMolecule.NONE;
			}
		}

		private class BondIterator implements MoleculeIterators.BondIteratorInterface {
			private final boolean withH;
			private int i;

			BondIterator(boolean withH) {
				this.withH = withH;
				reset();
			}

			private boolean shown(MolBond b) {
				// Without hydrogens, a bond is hidden when either of its ends is a hydrogen.
				return withH || (b.getAtom1().getAtno() != 1 && b.getAtom2().getAtno() != 1);
			}

			private void skip() {
				while (i < mol.getBondCount() && !shown(mol.getBond(i))) {
					i++;
				}
			}

			private MolAtom atom(int end) {
				// End 1 gives the first atom; any other value gives the second.
				return end == 1 ? mol.getBond(i).getAtom1() : mol.getBond(i).getAtom2();
			}

			public int getCount() {
				int n = 0;
				for (int j = 0; j < mol.getBondCount(); j++) {
					if (shown(mol.getBond(j))) {
						n++;
					}
				}
				return n;
			}

			public void reset() {
				i = 0;
				skip();
			}

			public boolean hasNext() {
				return i < mol.getBondCount();
			}

			public void next() {
				i++;
				skip();
			}

			public int getAtomIndex(int end) {
				// The index within this part's Molecule, the same numbering as
				// AtomIterator.current().
				return mol.indexOf(atom(end));
			}

			public int getAtomType(int end) {
				return atom(end).getAtno();
			}

			public float getX(int end) {
				return (float) atom(end).getX();
			}

			public float getY(int end) {
				return (float) atom(end).getY();
			}

			public float getZ(int end) {
				return (float) atom(end).getZ();
			}

			public int getBondType() {
				return mol.getBond(i).getType();
			}

			/**
			 * A plain Molecule carries no residue or secondary-structure data here, so fixed
			 * values are returned.
			 */
			public int getResidueType(int end) {
				return 0;
			}

			public int getSecondaryStructureType(int end) {
				return MacroMolecule.NONE;
			}
		}
	}
}
