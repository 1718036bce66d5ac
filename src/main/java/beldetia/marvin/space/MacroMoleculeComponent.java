package beldetia.marvin.space;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeIterators;

import java.awt.Color;

/**
 * A macromolecule (a PDB entry) in a cell.
 */
public class MacroMoleculeComponent {

	/**
	 * Iterates the atoms and bonds of a Molecule for drawing; hydrogens only when asked.
	 */
	public static class MoleculeVisualizer implements MoleculeIterators.MoleculeInterface {
		protected Molecule mol;
		protected Color color;

		public MoleculeVisualizer(Molecule mol, Color color) {
			this.mol = mol;
			this.color = color;
		}

		/** The component colour. */
		public Color getColor() {
			return color;
		}

		public MoleculeIterators.AtomIteratorInterface getAtomIterator(boolean withHydrogens) {
			return new AtomIterator(withHydrogens);
		}

		public MoleculeIterators.BondIteratorInterface getBondIterator(boolean withHydrogens) {
			return new BondIterator(withHydrogens);
		}

		private class AtomIterator implements MoleculeIterators.AtomIteratorInterface {
			private final boolean withH;
			private int i;

			AtomIterator(boolean withH) {
				this.withH = withH;
				reset();
			}

			private void skip() {
				while (i < mol.getAtomCount() && !withH && mol.getAtom(i).getAtno() == 1) {
					i++;
				}
			}

			public int getCount() {
				int n = 0;
				for (int j = 0; j < mol.getAtomCount(); j++) {
					if (withH || mol.getAtom(j).getAtno() != 1) {
						n++;
					}
				}
				return n;
			}

			public int getMaxIndex() {
				return mol.getAtomCount();
			}

			public void reset() {
				i = 0;
				skip();
			}

			public boolean hasNext() {
				return i < mol.getAtomCount();
			}

			public void next() {
				i++;
				skip();
			}

			public int current() {
				return i;
			}

			public int getCurrentAtomId() {
				return i;
			}

			public int getAtomType() {
				return mol.getAtom(i).getAtno();
			}

			public float getX() {
				return (float) mol.getAtom(i).getX();
			}

			public float getY() {
				return (float) mol.getAtom(i).getY();
			}

			public float getZ() {
				return (float) mol.getAtom(i).getZ();
			}

			public int getSecondaryStructureType() {
				return 0;
			}
		}

		private class BondIterator implements MoleculeIterators.BondIteratorInterface {
			private final boolean withH;
			private int i;

			BondIterator(boolean withH) {
				this.withH = withH;
				reset();
			}

			private boolean shown(MolBond b) {
				return withH || (b.getAtom1().getAtno() != 1 && b.getAtom2().getAtno() != 1);
			}

			private void skip() {
				while (i < mol.getBondCount() && !shown(mol.getBond(i))) {
					i++;
				}
			}

			private MolAtom atom(int end) {
				return end == 1 ? mol.getBond(i).getAtom1() : mol.getBond(i).getAtom2();
			}

			public int getCount() {
				int n = 0;
				for (int j = 0; j < mol.getBondCount(); j++) {
					if (shown(mol.getBond(j))) {
						n++;
					}
				}
				return n;
			}

			public void reset() {
				i = 0;
				skip();
			}

			public boolean hasNext() {
				return i < mol.getBondCount();
			}

			public void next() {
				i++;
				skip();
			}

			public int getAtomIndex(int end) {
				return mol.indexOf(atom(end));
			}

			public int getAtomType(int end) {
				return atom(end).getAtno();
			}

			public float getX(int end) {
				return (float) atom(end).getX();
			}

			public float getY(int end) {
				return (float) atom(end).getY();
			}

			public float getZ(int end) {
				return (float) atom(end).getZ();
			}

			public int getBondType() {
				return mol.getBond(i).getType();
			}

			public int getResidueType(int end) {
				return 0;
			}

			public int getSecondaryStructureType(int end) {
				return 0;
			}
		}
	}
}
