/*
 * Draws one polymer chain as a molecule: the superclass gets the polymer's whole molecule and
 * colour, while the iterator, chain number and atom-property overrides all answer from the polymer
 * itself. The rainbow palette over the chain's residues is built on first request and then reused.
 */
package beldetia.marvin.space;

import beldetia.marvin.space.util.Palette;
import beldetia.marvin.util.ColorPaletteUtil;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MoleculeIterators;

import java.awt.Color;

/**
 * Iterates one chain of a macromolecule for drawing, through the polymer's own iterators, which
 * know residues, secondary structure and B-factors.
 */
public class PolymerVisualizer extends MacroMoleculeComponent.MoleculeVisualizer {

	protected MacroMolecule.Polymer polymer;
	/**
	 * Null until getRainbowPalette first runs, then kept.
	 */
	protected Palette rainbowPalette;

	public PolymerVisualizer(MacroMolecule.Polymer polymer, Color color) {
		super(polymer.getMolecule(), color);
		this.polymer = polymer;
	}

	public MoleculeIterators.AtomIteratorInterface getAtomIterator(boolean withHydrogens) {
		return polymer.getAtomIterator(withHydrogens);
	}

	public MoleculeIterators.BondIteratorInterface getBondIterator(boolean withHydrogens) {
		return polymer.getBondIterator(withHydrogens);
	}

	public int getChainNumber() {
		return polymer.getChainNumber();
	}

	public MoleculeIterators.AtomPropertyInterface getAtomProperty() {
		return polymer.getAtomProperty();
	}

	public MacroMolecule.Polymer getPolymer() {
		return polymer;
	}

	/** Rainbow colours along the chain, by residue ordinal. */
	public Palette getRainbowPalette() {
		if (rainbowPalette == null) {
			// The top index is the residue count minus 1, raised to at least 1 so short chains
			// keep a range: 120 residues give 0 to 119, and one residue gives 0 to 1.
			rainbowPalette = new Palette(0, Math.max(1, polymer.getResidueCount() - 1));
			rainbowPalette.clear();
			rainbowPalette.putColors(ColorPaletteUtil.getBuiltInPalette(SurfaceColoring.COLOR_MAPPER_RAINBOW));
		}
		return rainbowPalette;
	}
}
