/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 * The reference and the molecule superposed onto it by MMPAlignment.
 */
public class MMPAlignmentResult {
	private final Molecule reference, aligned;

	MMPAlignmentResult(Molecule reference, Molecule aligned) {
		this.reference = reference;
		this.aligned = aligned;
	}

	/** Copies of the reference and the aligned molecule in one molecule, one fragment each. */
	public Molecule toMolecule() {
		Molecule m = Alignment.merge(Arrays.asList(reference, aligned));
		m.setName("Align by " + AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE_MCS.nodeColor.getLabel() + ".");
		return m;
	}
}
