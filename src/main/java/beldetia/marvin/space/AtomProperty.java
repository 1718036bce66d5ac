package beldetia.marvin.space;

import beldetia.marvin.calculations.ChargePlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeIterators;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.Smolecule;

/**
 * Adapters that expose per-atom data of a Molecule or a Smolecule through the
 * AtomPropertyInterface used by the molecule iterators.
 */
public class AtomProperty {

  /**
   * Reads atom data straight from a Molecule. B-factor, residue and secondary structure values are
   * fixed, since a plain Molecule carries none here.
   */
  public class MoleculeAtomProperty implements MoleculeIterators.AtomPropertyInterface {

    protected Molecule mol = null;

    private ChargePlugin chargeCalc = null;

    /**
     * Drops any cached charge calculation, so partial charges are always computed for the molecule
     * set last.
     */
    public void setMolecule(Object mol) {
      this.mol = (Molecule)mol;
      chargeCalc = null;
    }

    /**
     * Returns the atom type
     * @param atomIndex the atom index
     * @return the atom type
     */
    public int getType(int atomIndex) {
      return (mol.getAtom(atomIndex).getAtno());
    }

    /**
     * Returns the atom label
     * @param atomIndex the index of the atom
     * @return the atom label
     */
    public String getLabel(int atomIndex) {
      String alias = mol.getAtom(atomIndex).getAliasstr();
      // An alias string takes precedence over the element symbol from the atomic number.
      return alias != null ? alias : PeriodicSystem.getSymbol(mol.getAtom(atomIndex).getAtno());
    }

    /**
     * Returns the atom charge
     * @param atomIndex the index of the atom
     * @return the atom charge
     */
    public float getCharge(int atomIndex) {
      return mol.getAtom(atomIndex).getCharge();
    }

    /**
     * Always 0 for this adapter.
     */
    public float getBFactor(int atomIndex) {
      return 0f;
    }

    /**
     * The ChargePlugin is created and run on the first request, or again after a failed run, and
     * then reused for every atom until setMolecule is called again. A plugin failure propagates to
     * the caller.
     */
    public float getPartialAtomCharge(int atomIndex) throws Exception {
      if (chargeCalc == null)
        calcCharges();
      return (float)chargeCalc.getTotalCharge(atomIndex);
    }

    /**
     * In case of macromolecules it returns the type id of residue which atom belongs to.
     * @param atomIndex the index of the atom
     * @return the residue type id
     */
    public int getResidueTypeId(int atomIndex) {
      // -1 here, while the Smolecule adapter returns 0 for the same query.
      return -1;
    }

    public int getSecondaryStructureType(int atomIndex) {
      return 0;
    }

    /**
     * The x coordinate of the atom
     * @param atomIndex the index of the atom
     * @return the x coordinate
     */
    public float getX(int atomIndex) { return (float)mol.getAtom(atomIndex).getX(); };
    /**
     * The y coordinate of the atom
     * @param atomIndex the index of the atom
     * @return the y coordinate
     */
    public float getY(int atomIndex) { return (float)mol.getAtom(atomIndex).getY(); };
    /**
     * The z coordinate of the atom
     * @param atomIndex the index of the atom
     * @return the z coordinate
     */
    public float getZ(int atomIndex) { return (float)mol.getAtom(atomIndex).getZ(); };

    private void calcCharges() throws PluginException {
      // Kept only once it has run, so a failed run is tried again on the next request.
      ChargePlugin c = new ChargePlugin();
      c.setMolecule(mol);
      c.run();
      chargeCalc = c;
    }

  }

  /**
   * Reads atom types from a Smolecule and coordinates from separately supplied float arrays. The
   * getX, getY and getZ methods need setCoordinates for that axis first, or they hit a null array.
   */
  public class SmoleculeAtomProperty implements MoleculeIterators.AtomPropertyInterface {

    Smolecule smol = null;
    public float[] xCoords = null;
    public float[] yCoords = null;
    public float[] zCoords = null;

    public void setMolecule(Object mol) {
      smol = (Smolecule)mol;
    }

    /**
     * Axis 0, 1 and 2 select the x, y and z arrays. Any other axis is ignored silently. The
     * array is stored by reference, not copied.
     */
    public void setCoordinates(Object coord, int axis) {
      switch (axis) {
        case(0):
          xCoords = (float[])coord;
          break;
        case(1):
          yCoords = (float[])coord;
          break;
        case(2):
          zCoords = (float[])coord;
          break;
      }
    }

    /**
     * Returns the atom type
     * @param atomIndex the atom index
     * @return the atom type
     */
    public int getType(int atomIndex) {
      return (smol.getAtomType(atomIndex));
    }

    /**
     * Returns the atom label
     * @param atomIndex the index of the atom
     * @return the atom label
     */
    public String getLabel(int atomIndex) {
      return null;
    }

    /**
     * Returns the atom charge
     * @param atomIndex the index of the atom
     * @return the atom charge
     */
    public float getCharge(int atomIndex) {
      return 0f;
    }

    public float getBFactor(int atomIndex) {
      return 0f;
    }

    public float getPartialAtomCharge(int atomIndex) throws Exception {
      return 0;
    }

    /**
     * In case of macromolecules it returns the type id of residue which atom belongs to.
     * @param atomIndex the index of the atom
     * @return the residue type id
     */
    public int getResidueTypeId(int atomIndex) {
      return 0;
    }

    public int getSecondaryStructureType(int atomIndex) {
      return 0;
    }

    /**
     * The x coordinate of the atom
     * @param atomIndex the index of the atom
     * @return the x coordinate
     */
    public float getX(int atomIndex) { return xCoords[atomIndex]; };
    /**
     * The y coordinate of the atom
     * @param atomIndex the index of the atom
     * @return the y coordinate
     */
    public float getY(int atomIndex) { return yCoords[atomIndex]; };
    /**
     * The z coordinate of the atom
     * @param atomIndex the index of the atom
     * @return the z coordinate
     */
    public float getZ(int atomIndex) { return zCoords[atomIndex]; };
  }

  /**
   * Returns an instance of AtomPropertyInterface for MoleculeIterator.
   * @return Molecule based atom properties
   */
  public MoleculeAtomProperty getAtomProperty() {
    return new MoleculeAtomProperty();
  }

  /**
   * Returns an instance of AtomPropertyInterface for SmoleculeIterator.
   * @return Smolecule based atom properties
   */
  public SmoleculeAtomProperty getSmoleculeAtomProperty() {
    return new SmoleculeAtomProperty();
  }
}
