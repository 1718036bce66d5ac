/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.marvin.alignment.AlignmentProperties.ColoringScheme;

/**
 * Names an alignment type and the colouring its result is shown with.
 */
public class NodeColor {
	private final String label;
	private final ColoringScheme scheme;

	NodeColor(String label, ColoringScheme scheme) {
		this.label = label;
		this.scheme = scheme;
	}

	public String getLabel() {
		return label;
	}

	public ColoringScheme getScheme() {
		return scheme;
	}
}
