package beldetia.marvin.space;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

/**
 * A small molecule in a cell, drawn through its VisibleMolecule.
 */
public class MoleculeComponent extends GraphicComponent {

	/** Element type of an atom. */
	public static final int ATOM = 2;

	private static final Color[] COMPONENT_COLORS = {Color.cyan, Color.magenta, Color.yellow, Color.green,
		Color.orange, Color.pink, Color.white};
	/**
	 * Shared by all instances, so the colours go round across every component made, not per cell.
	 */
	private static int componentCount = 0;

	protected Molecule molecule;
	/** Whether edits are written back to the original molecule. */
	protected boolean modifiesOrigin = true;
	protected boolean selected = false;
	protected VisibleMolecule visibleMolecule;

	public MoleculeComponent(Molecule m) {
		molecule = m;
		// Each new component takes the next colour in turn; the eighth one made gets cyan again.
		MacroMoleculeComponent.MoleculeVisualizer mv = new MacroMoleculeComponent.MoleculeVisualizer(m,
			COMPONENT_COLORS[componentCount++ % COMPONENT_COLORS.length]);
		visibleMolecule = new VisibleMolecule(mv, VisibleMolecule.LIGAND, m.getAtomCount());
		visibleMolecule.aromaticSource = m;
	}

	/** For subclasses that draw the molecule through visible molecules of their own. */
	protected MoleculeComponent() {
	}

	public Molecule getMolecule() {
		return molecule;
	}

	/** Whether the whole component is selected in the component tree. */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** One selection flag per atom, by atom index. */
	public boolean[] getAtomSelections() {
		// The visible molecule's own array is returned, so writing to it changes that molecule's
		// selection.
		return visibleMolecule.selected;
	}

	/** The atom at index i. */
	public MolAtom getSelectedAtom(int i) {
		return molecule.getAtom(i);
	}

	public void draw() {
		if (!visible) {
			return;
		}
		// Errors are printed and not passed on, so draw never throws.
		try {
			visibleMolecule.draw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cleanup() {
		visibleMolecule.cleanup();
	}

	/** Rebuilds the drawing after the atoms moved. */
	public void coordinatesChanged() {
		visibleMolecule.changed();
	}

	public List<VisibleMolecule> getVisibleMolecules() {
		return Collections.singletonList(visibleMolecule);
	}

	public String getName() {
		String n = molecule.getName();
		return n == null || n.length() == 0 ? "Molecule" : n;
	}

	public BoundingBox getBoundingBox() {
		BoundingBox bb = new BoundingBox();
		// An empty molecule has no box. The caller gets null, not an empty box.
		if (molecule.getAtomCount() == 0) {
			return null;
		}
		for (int i = 0; i < molecule.getAtomCount(); i++) {
			MolAtom a = molecule.getAtom(i);
			bb.setWithCondition((float) a.getX(), (float) a.getY(), (float) a.getZ());
		}
		// Widened by the ball radius so that the balls of the outermost atoms fit inside.
		bb.extend((float) visibleMolecule.ballRadius);
		bb.ready();
		return bb;
	}

	public String getDescription(ComponentElement e) {
		// Numbers from 1: element index 0 on a carbon gives "C1".
		return molecule.getAtom(e.getElementIndex()).getSymbol() + (e.getElementIndex() + 1);
	}

	public boolean isVisible(ComponentElement e) {
		// A draw type of -1 marks an atom that is not drawn.
		return visible && visibleMolecule.visible && visibleMolecule.atomDrawTypes[e.getElementIndex()] != -1;
	}
}
