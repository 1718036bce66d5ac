/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.marvin.alignment.AlignmentProperties.OrientationType;

/**
 * Shape-like superposition: any heavy atom pairs with the nearest heavy atom. Tries count starting
 * orientations (the input one first) and keeps the one with the lowest RMSD.
 */
public class PairwiseAlignment extends PairwiseComparison {

	public PairwiseAlignment() {
		super(OrientationType.SHAPE, 7);
	}

	/** Number of starting orientations, 1 to 7 (the default); see PairwiseComparison. */
	public void setCount(int count) {
		this.count = count;
	}
}
