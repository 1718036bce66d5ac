/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.marvin.alignment.AlignmentProperties.ColoringScheme;
import beldetia.struc.Molecule;

/**
 * Wraps molecules of an alignment for the result display.
 */
public class AlignmentMoleculeFactory {
	private ColoringScheme scheme = ColoringScheme.EXTENDED_ATOMTYPES;

	public void setColor(ColoringScheme scheme) {
		this.scheme = scheme;
	}

	/** Wraps m (not a copy); index 0 is the reference. The flexibility flags are unused: alignment is rigid. */
	public AlignmentMolecule generate(int index, Molecule m, boolean flexible, boolean tr) {
		return new AlignmentMolecule(index, m, scheme);
	}
}
