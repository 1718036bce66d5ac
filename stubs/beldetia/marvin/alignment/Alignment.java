/* Stand-in for the maker's licensed alignment library: a plain replacement written for this project; real shape, pharmacophore and flexible alignment is not rebuilt. */
package beldetia.marvin.alignment;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rigid alignment of several molecules onto a reference: the first molecule that may not move,
 * else the first one. The others that may move are superposed onto it (see PairwiseComparison),
 * with atoms paired by the orientation of the properties. Conformations are never changed.
 */
public class Alignment {
	private final AlignmentProperties props;
	private final List<Molecule> input = new ArrayList<Molecule>();
	private final List<Boolean> movable = new ArrayList<Boolean>();
	private final List<Molecule> aligned = new ArrayList<Molecule>();
	private final List<AlignmentMolecule> molecules = new ArrayList<AlignmentMolecule>();

	public Alignment(AlignmentProperties props) {
		this.props = props;
	}

	/**
	 * @param flexible unused: the alignment is rigid
	 * @param tr whether the molecule may be translated and rotated
	 */
	public void addMolecule(Molecule m, boolean flexible, boolean tr) {
		input.add(m);
		movable.add(tr);
	}

	/** Aligns copies of the added molecules; the reference comes first in the results. */
	public void align() throws AlignmentException {
		if (input.size() < 2) {
			throw new AlignmentException("At least two molecules are needed to align.");
		}
		int ref = Math.max(movable.indexOf(Boolean.FALSE), 0);
		PairwiseComparison pc = new PairwiseComparison(props.getOrientation(), 7) {
		};
		aligned.clear();
		molecules.clear();
		aligned.add(input.get(ref).cloneMolecule());
		for (int i = 0; i < input.size(); i++) {
			if (i != ref) {
				Molecule c = input.get(i).cloneMolecule();
				if (movable.get(i)) {
					pc.superpose(aligned.get(0), c);
				}
				aligned.add(c);
			}
		}
		for (Molecule m : aligned) {
			molecules.add(new AlignmentMolecule(molecules.size(), m, props.nodeColor.getScheme()));
		}
	}

	public NodeColor getNodeColor() {
		return props.nodeColor;
	}

	/** Copies of the aligned molecules (after align()) as one molecule, one fragment each. */
	public Molecule getAlignedMoleculesAsFragments() {
		return merge(aligned);
	}

	public Collection<AlignmentMolecule> getMolecules() {
		return molecules;
	}

	/** Copies of the molecules in one molecule. */
	static Molecule merge(List<Molecule> ms) {
		Molecule all = new Molecule();
		for (Molecule m : ms) {
			Molecule c = m.cloneMolecule();
			for (int i = 0; i < c.getAtomCount(); i++) {
				all.add(c.getAtom(i));
			}
			for (int i = 0; i < c.getBondCount(); i++) {
				all.add(c.getBond(i));
			}
		}
		return all;
	}
}
