/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

/**
 * An alignment preset: which atoms pair with which (the orientation) and how the result is named and coloured.
 */
public class AlignmentProperties {

	/** How atom pairs are chosen. */
	public enum OrientationType {
		/** same element */
		EXTENDED_ATOMTYPE,
		/** common substructure, done by MMPAlignment */
		MCS,
		/** same coarse feature: N/O donor-acceptor, C/S hydrophobic, halogen */
		PHARMACOPHORE,
		/** any heavy atom with any */
		SHAPE
	}

	/** Atomic or fragment (whole molecule) colouring of the result. */
	public enum ColoringScheme {
		EXTENDED_ATOMTYPES, MOLECULES
	}

	public static final AlignmentProperties GAUSS_FAST_EXTENDED_ATOMTYPE = new AlignmentProperties(
		OrientationType.EXTENDED_ATOMTYPE, "Extended atom types", ColoringScheme.EXTENDED_ATOMTYPES);
	public static final AlignmentProperties GAUSS_FAST_EXTENDED_ATOMTYPE_MCS = new AlignmentProperties(
		OrientationType.MCS, "2D Maximum Common Substructure", ColoringScheme.EXTENDED_ATOMTYPES);
	public static final AlignmentProperties GAUSS_FAST_PHARMACOPHORE = new AlignmentProperties(
		OrientationType.PHARMACOPHORE, "Pharmacophore types", ColoringScheme.MOLECULES);
	public static final AlignmentProperties GAUSS_FAST_SHAPE_ONLY = new AlignmentProperties(
		OrientationType.SHAPE, "Shape only", ColoringScheme.MOLECULES);

	private final OrientationType orientation;
	final NodeColor nodeColor;

	private AlignmentProperties(OrientationType orientation, String label, ColoringScheme scheme) {
		this.orientation = orientation;
		this.nodeColor = new NodeColor(label, scheme);
	}

	public OrientationType getOrientation() {
		return orientation;
	}
}
