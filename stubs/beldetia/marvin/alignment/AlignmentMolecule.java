/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.marvin.alignment.AlignmentProperties.ColoringScheme;
import beldetia.struc.Molecule;

/**
 * One molecule of an alignment result with its place in it (0 = reference) and its colouring.
 */
public class AlignmentMolecule {

	AlignmentMolecule(int index, Molecule molecule, ColoringScheme scheme) {
	}
}
