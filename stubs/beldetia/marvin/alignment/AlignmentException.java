/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

/**
 * Thrown when molecules cannot be aligned, e.g. too few of them or no atoms to pair.
 */
public class AlignmentException extends Exception {

	public AlignmentException(String message) {
		super(message);
	}
}
