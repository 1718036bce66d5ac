/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.marvin.alignment.AlignmentProperties.OrientationType;

/**
 * Systematic atom matching: atoms pair with the nearest atom of the same element, from all 7
 * starting orientations.
 */
public class PairwiseSimilarity3D extends PairwiseComparison {

	public PairwiseSimilarity3D() {
		super(OrientationType.EXTENDED_ATOMTYPE, 7);
	}
}
