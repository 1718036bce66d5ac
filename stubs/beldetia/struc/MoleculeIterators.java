/* Stand-in for the outside chemistry library's molecule iterator interfaces: a small working replacement written for this project. */
package beldetia.struc;

/**
 * Iterators over the atoms and bonds of a displayed molecule. The protocol is
 * reset(); while (hasNext()) { read the current item; next(); }.
 */
public class MoleculeIterators {

	/** A molecule that can be iterated for drawing. */
	public interface MoleculeInterface {
		/** Hydrogens are iterated only when withHydrogens is true. */
		AtomIteratorInterface getAtomIterator(boolean withHydrogens);

		BondIteratorInterface getBondIterator(boolean withHydrogens);
	}

	public interface AtomIteratorInterface {
		int getCount();

		/** Size of the atom index space. */
		int getMaxIndex();

		void reset();

		boolean hasNext();

		void next();

		/** Index of the current atom in the molecule. */
		int current();

		int getCurrentAtomId();

		/** Atomic number; 1 hydrogen, 130 lone pair. */
		int getAtomType();

		float getX();

		float getY();

		float getZ();

		int getSecondaryStructureType();
	}

	/** Bond ends are numbered 1 and 2. */
	public interface BondIteratorInterface {
		int getCount();

		void reset();

		boolean hasNext();

		void next();

		int getAtomIndex(int end);

		int getAtomType(int end);

		float getX(int end);

		float getY(int end);

		float getZ(int end);

		/** 1 single, 2 double, 3 triple, 4 aromatic. */
		int getBondType();

		int getResidueType(int end);

		int getSecondaryStructureType(int end);
	}

	public interface AtomPropertyInterface {
		void setMolecule(Object mol);

		int getType(int atomIndex);

		String getLabel(int atomIndex);

		float getCharge(int atomIndex);

		float getBFactor(int atomIndex);

		float getPartialAtomCharge(int atomIndex) throws Exception;

		int getResidueTypeId(int atomIndex);

		int getSecondaryStructureType(int atomIndex);

		float getX(int atomIndex);

		float getY(int atomIndex);

		float getZ(int atomIndex);
	}
}
