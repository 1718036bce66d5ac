/*
 * Answers drawing settings for a VisibleMolecule by reading its fields on each call, so changes to
 * those fields show up in the next query. A few values are fixed constants, and some are derived
 * from others, such as the double bond radius at half the bond radius. The color methods pick a
 * byte RGB color from the current color type and fall back to a default color. drawBondOnePiece
 * tells whether both ends of a bond would get the same color, so a caller can draw the bond whole
 * instead of in two halves.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.Colors;
import beldetia.marvin.space.MacroMoleculeComponent;
import beldetia.marvin.space.PolymerVisualizer;
import beldetia.marvin.space.VisibleMolecule;
import beldetia.marvin.space.drawing.iface.ISettingsProvider;
import beldetia.marvin.space.util.Palette;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MoleculeIterators;

import java.awt.Color;

/**
 * The default settings provider for VisibleMolecule type
 * drawables.
 */
public class DefaultSettingsProvider implements ISettingsProvider {
	VisibleMolecule _visibleMolecule;
	
	public DefaultSettingsProvider(VisibleMolecule visibleMolecule) {
		_visibleMolecule = visibleMolecule;
	}
	
	private MoleculeIterators.MoleculeInterface GetMoleculeInterface() {
		return _visibleMolecule.molecule;
	}
	
	@Override
	public float GetBondRadius() {
		return (float)_visibleMolecule.bondRadius;
	}

	@Override
	public float GetJointRadius() {
		return (float)_visibleMolecule.jointRadius;
	}

	@Override
	public float GetDoubleBondRadius() {
		// Half the single bond radius, e.g. a radius of 0.2 gives 0.1.
		return GetBondRadius() / 2;
	}

	@Override
	public float GetStickRadius() {
		return (float)_visibleMolecule.stickRadius;
	}

	@Override
	public float GetLineWidth() {
		return (float)_visibleMolecule.lineWidth;
	}
	
	@Override
	public float GetSelectedLineWidth() {
		// Selected lines are one unit wider than normal ones, e.g. width 2 becomes 3.
		return GetLineWidth() + 1;
	}
	
	@Override
	public int GetBondDistance() {
		return _visibleMolecule.bondDistance;
	}

	@Override
	public float GetIsoPropForVolData() {
		return 0.8f;
	}
	
	@Override
	public float GetVolDataScale() {
		return 2;
	}
	
	@Override
	public float GetVolDataMargin() {
		return 2;
	}
	
	@Override
	public float GetVolDataBin() {
		return (float) 0.28;
	}

	@Override
	public boolean SmoothStickColoring() {
		return !_visibleMolecule.oldStyleStickColoring;
	}

	@Override
	public float[] GetBondShifting(int bondNo, int bondType, int drawType) {
		// bondDistance acts as a percentage of the bond radius: a distance of 50 with a radius of
		// 0.2 gives an offset of 0.1. The int is multiplied by a float first, so the division by
		// 100 is done in float.
		float offset = GetBondDistance() * GetBondRadius() / 100;

		return GetBondShifting(offset, bondNo, bondType);
	}

	@Override
	public float[] GetBondShifting(float offset, int bondNo, int bondType) {

		// The two lines of a double bond sit at -offset and +offset along x. Any bondNo other than
		// 1 or 2 leaves the switch and gets the zero shift below.
		if(bondType == 2) { // Double bond
			switch(bondNo) {
			case 1:
				return new float[]{-offset, 0f, 0f};
			case 2:
				return new float[]{offset, 0f, 0f};
			}
		} else if(bondType == 3) { // Triple bond
			// In orthogonal mode the three lines lie in a row 1.5*offset apart (offset 0.1 gives -0.15,
			// 0, 0.15). Otherwise they form a triangle: two at -offset in y and one at +offset.
			if(OrthogonalBonds()) {
				switch(bondNo) {
				case 1:
					return new float[]{-offset*3/2, 0f, 0f};
				case 2:
					return new float[]{0f, 0f, 0f};
				case 3:
					return new float[]{offset*3/2, 0f, 0f};
				}
			} else {
				switch(bondNo) {
				case 1:
					return new float[]{-offset, -offset, 0f};
				case 2:
					return new float[]{offset, -offset, 0f};
				case 3:
					return new float[]{0f, +offset, 0f};
				}
			}
		}
		// Single bonds, unknown bond types and bond numbers outside the handled cases are not
		// shifted.
		return new float[]{0f, 0f, 0f};
	}

	@Override
	public int GetBondWidth() {
		return _visibleMolecule.bondWidth;
	}

	@Override
	public int GetColorType() {
		return _visibleMolecule.colorType;
	}

	@Override
	public float GetBallRadius() {
		return (float)_visibleMolecule.ballRadius;
	}

	@Override
	public int GetBallPrecision() {
		return _visibleMolecule.ballPrecision;
	}

	@Override
	public int GetSpacefillPrecision() {
		return _visibleMolecule.spacefillPrecision;
	}

	@Override
	public int GetBondSlicePrecision() {
		return _visibleMolecule.bondSlicePrecision;
	}

	@Override
	public int GetStickSlicePrecision() {
		return _visibleMolecule.stickSlicePrecision;
	}

	@Override
	public int GetJointPrecision() {
		return _visibleMolecule.jointPrecision;
	}
	
	@Override
	public float GetDefaultInset() {
		return 0.1f;
	}
	
	@Override
	public float GetARingInset() {
		return GetDefaultInset();
	}
	
	@Override
	public float GetARingR1() {
		return GetBondRadius();
	}
	
	@Override
	public float GetARingDefaultR2() {
		return 1f;
	}
	
	public Palette GetBFactorPalette() {
		return _visibleMolecule.bfactorPalette;
	}
	
	@Override
	public boolean GetDrawHydrogens() {
		return _visibleMolecule.drawHydrogens;
	}

	@Override
	public boolean GetDrawLonePairs() {
		return _visibleMolecule.drawLonePairs;
	}

	@Override
	public boolean GetScaledBalls() {
		return _visibleMolecule.scaledBalls;
	}
	
	@Override 
	public boolean OrthogonalBonds() {
		return _visibleMolecule.bondFacing;
	}
	
	/**
	 * Source of the B-factors compared in drawBondOnePiece; the color methods read B-factors
	 * through PolymerVisualizer.getAtomProperty instead.
	 */
	private MoleculeIterators.AtomPropertyInterface GetAtomPropertyInterface() {
		return _visibleMolecule.props;
	}

	@Override
	public byte[] getConstantColor() {
		return getConstantColor(GetMoleculeInterface());
	}

	@Override
	public byte[] getConstantColor(MoleculeIterators.MoleculeInterface molecule) {
		// Color type 2 needs molecule to be a MacroMoleculeComponent.MoleculeVisualizer, otherwise
		// the cast throws ClassCastException. Each Color component (0 to 255) is halved, so 255
		// becomes 127 and the result stays within a non-negative Java byte.
		if (GetColorType() == 2) { // color by component
			Color color = ((MacroMoleculeComponent.MoleculeVisualizer)molecule).getColor();
			byte[] ret = new byte[3];
			ret[0] = (byte)(color.getRed()/2);
			ret[1] = (byte)(color.getGreen()/2);
			ret[2] = (byte)(color.getBlue()/2);
			return ret;
		} 
		
		// Any other color type.
		return Colors.silver;
	}
	
	@Override
	public byte[] getColor(MoleculeIterators.BondIteratorInterface bi, int atomNo) {
		return getColor(GetMoleculeInterface(), bi, atomNo);
	}
	
	@Override
	public byte[] getColor(MoleculeIterators.MoleculeInterface molecule, MoleculeIterators.BondIteratorInterface bi, int atomNo) {
		if (GetColorType() == 1) { // by element
			return Colors.getCPKByteColor(bi.getAtomType(atomNo));
		} else if (GetColorType() == 3) { // by residue
			// Bonds read through a non-polymer iterator have no residue type here, so they take
			// the halved component color, as in color type 2.
			if (!(bi instanceof MacroMolecule.Polymer.BondIterator)) {
				Color color = ((MacroMoleculeComponent.MoleculeVisualizer)molecule).getColor();
				byte[] ret = new byte[3];
				ret[0] = (byte)(color.getRed()/2);
				ret[1] = (byte)(color.getGreen()/2);
				ret[2] = (byte)(color.getBlue()/2);
				return ret;
			} else {
				MacroMolecule.Polymer.BondIterator bondIterator = (MacroMolecule.Polymer.BondIterator)bi;
				return Colors.getResidueByteColor(bondIterator.getResidueType(atomNo));
			}
		} else if (GetColorType() == 4) { // by chain
			int cn = ((PolymerVisualizer)molecule).getChainNumber();
			return Colors.getChainColor(cn);
		} else if (GetColorType() == 5) { // by secondary structure
			if (!(bi instanceof MacroMolecule.Polymer.BondIterator)) {
				Color color = ((MacroMoleculeComponent.MoleculeVisualizer)molecule).getColor();
				byte[] ret = new byte[3];
				ret[0] = (byte)(color.getRed()/2);
				ret[1] = (byte)(color.getGreen()/2);
				ret[2] = (byte)(color.getBlue()/2);
				return ret;
			} else {
				MacroMolecule.Polymer.BondIterator bondIterator = (MacroMolecule.Polymer.BondIterator)bi;
				return Colors.getSecondaryTypeColor(bondIterator.getSecondaryStructureType(atomNo));
			}
		} else if (GetColorType() == 12 && GetBFactorPalette() != null) { // by B-factor
			float bf = ((PolymerVisualizer)molecule).getAtomProperty().getBFactor(bi.getAtomIndex(atomNo));
			return GetBFactorPalette().getByteColor(bf);
		}
		
		return getConstantColor(molecule);
		
	}

	@Override
	public boolean drawBondOnePiece(MoleculeIterators.BondIteratorInterface bi) {
		// The cases mirror getColor: by element, by residue and by B-factor the two ends are
		// compared, and the bond stays whole only when they match, e.g. a C-O bond colored by
		// element is split. B-factors are compared with exact float equality.
		switch(_visibleMolecule.colorType) {
		case 1:
			return bi.getAtomType(1) == bi.getAtomType(2);
		case 3:
			return bi.getResidueType(1) == bi.getResidueType(2);
		case 12:
			return GetAtomPropertyInterface().getBFactor(bi.getAtomIndex(1)) == GetAtomPropertyInterface().getBFactor(bi.getAtomIndex(2));
		}
		
		// Every other color type, including chain and component coloring, draws the bond whole.
		return true;
	}

	@Override
	public byte[] getColor(MoleculeIterators.AtomIteratorInterface ai, MoleculeIterators.MoleculeInterface molecule) {
		// Faded atoms are gray in every color type. As in the bond path, the component color is
		// halved to the byte scale.
		if(_visibleMolecule.isAtomFaded(ai.current())) {
			return Colors.gray;
		} else if (GetColorType() == 1)  {
			return Colors.getCPKByteColor(ai.getAtomType());
		} else if (GetColorType() == 3)  {
			if (!(ai instanceof MacroMolecule.Polymer.AtomIterator)) {
				Color color = ((MacroMoleculeComponent.MoleculeVisualizer)molecule).getColor();
				return new byte[]{(byte)(color.getRed()/2), (byte)(color.getGreen()/2),	(byte)(color.getBlue()/2)};
			} else {
				MacroMolecule.Polymer.AtomIterator atomIterator = (MacroMolecule.Polymer.AtomIterator)ai;
				return Colors.getResidueByteColor(atomIterator.getResidueType());
			}
		} else if (GetColorType() == 4)  {
			int cn = ((PolymerVisualizer)molecule).getChainNumber();
			return Colors.getChainColor(cn);
		} else if (GetColorType() == 5)  {
			// Unlike the residue case, the secondary structure type is read without checking for a
			// polymer iterator.
			return Colors.getSecondaryTypeColor(ai.getSecondaryStructureType());
		} else  if (GetColorType() == 11 && (ai instanceof MacroMolecule.Protein.AtomIterator) && _visibleMolecule.rainbowPalette != null) {
			// Rainbow color by the index of the residue's C-alpha atom
			int i = 0;
			MacroMolecule.Protein protein = (MacroMolecule.Protein)	((PolymerVisualizer)molecule).getPolymer();
			MacroMolecule.Protein.AtomIterator atoms = protein.getCAlphaAtomIterator();
			
			// i counts C-alpha atoms in iteration order, and the atom takes the palette entry at
			// startIndex plus the position of the first C-alpha in its residue, e.g. the third
			// C-alpha gives startIndex + 2. If none matches, the loop ends and the constant color
			// is returned.
			for (atoms.reset(); atoms.hasNext(); atoms.next(), i++) {
				if (atoms.sameResidue(atoms.current(), ai.current())) {
					return _visibleMolecule.rainbowPalette.getByteColor(_visibleMolecule.startIndex + i);
				}
			}
		} else if (GetColorType() == 12 && _visibleMolecule.bfactorPalette != null) {
			// The B-factor is looked up by the current atom index in the polymer's atom
			// properties, and the palette maps it to a byte color.
			float bf = ((PolymerVisualizer)molecule).getAtomProperty().getBFactor(ai.current());
			return _visibleMolecule.bfactorPalette.getByteColor(bf);
		} 
		
		return getConstantColor(molecule);
	}

	@Override
	public byte[] setGetColor(MoleculeIterators.BondIteratorInterface bi, int atomNo,	MoleculeIterators.MoleculeInterface molecule) {
		// Per-end bond color with the same cases as the atom variant: a faded end turns gray, and
		// rainbow coloring uses the residue of end 1 for both ends, so both halves of a bond
		// match. Any case that matches nothing falls back to gray, not to the constant color.
		if(_visibleMolecule.isAtomFaded(bi.getAtomIndex(atomNo))) {
			return Colors.gray;
		} else if (GetColorType() == 1)  {
			return Colors.getCPKByteColor(bi.getAtomType(atomNo));
		} else if (GetColorType() == 3)  {
			if (!(bi instanceof MacroMolecule.Polymer.BondIterator)) {
				Color color = ((MacroMoleculeComponent.MoleculeVisualizer)molecule).getColor();
				return new byte[]{(byte)(color.getRed()/2), (byte)(color.getGreen()/2),	(byte)(color.getBlue()/2)};
			} else {
				MacroMolecule.Polymer.BondIterator bondIterator = (MacroMolecule.Polymer.BondIterator)bi;
				return Colors.getResidueByteColor(bondIterator.getResidueType(atomNo));
			}
		} else if (GetColorType() == 4)  {
			int cn = ((PolymerVisualizer)molecule).getChainNumber();
			return Colors.getChainColor(cn);
		} else if (GetColorType() == 5)  {
			return Colors.getSecondaryTypeColor(bi.getSecondaryStructureType(atomNo));
		} else  if (GetColorType() == 11 && (bi instanceof MacroMolecule.Protein.BondIterator) && _visibleMolecule.rainbowPalette != null) {
			int i = 0;
			MacroMolecule.Protein protein = (MacroMolecule.Protein)	((PolymerVisualizer)molecule).getPolymer();
			MacroMolecule.Protein.AtomIterator atoms = protein.getCAlphaAtomIterator();
			
			for (atoms.reset(); atoms.hasNext(); atoms.next(), i++) {
				if (atoms.sameResidue(atoms.current(),  bi.getAtomIndex(1))) {
					return _visibleMolecule.rainbowPalette.getByteColor(_visibleMolecule.startIndex + i);
				}
			}
		} else if (GetColorType() == 12 && _visibleMolecule.bfactorPalette != null) {
			float bf = ((PolymerVisualizer)molecule).getAtomProperty().getBFactor(bi.getAtomIndex(atomNo));
			return _visibleMolecule.bfactorPalette.getByteColor(bf);
		}
		
		// Default
		return Colors.gray;
	}

	@Override
	public byte[] getSelectedColor() {
		// One fixed highlight color, the same for every color type.
		return Colors.selected;
	}

	@Override
	public boolean isSelectedAtom(int i) {
		return _visibleMolecule.isSelectedAtom(i);
	}

	@Override
	public int getDrawType() {
		return _visibleMolecule.drawType;
	}
}
