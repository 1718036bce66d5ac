/*
 * Declares the rendering settings a drawing routine can query: radii, widths and slice or sphere
 * precisions for bonds, sticks, balls and joints, parameters for volumetric data, flags for
 * hydrogens, lone pairs and bond styles, and colors. Colors come back as byte arrays, the same
 * type that IDrawable.setColor accepts, and are looked up from atom, bond or molecule iterators.
 */
package beldetia.marvin.space.drawing.iface;

import beldetia.struc.MoleculeIterators.AtomIteratorInterface;
import beldetia.struc.MoleculeIterators.BondIteratorInterface;
import beldetia.struc.MoleculeIterators.MoleculeInterface;

public interface ISettingsProvider {

    public float GetBondRadius();

    public float GetDoubleBondRadius();

    public float GetStickRadius();

    public float GetLineWidth();

    public float GetSelectedLineWidth();

    public int GetBondDistance();

    public float GetIsoPropForVolData();

    public float GetVolDataScale();

    public float GetVolDataMargin();

    public float GetVolDataBin();

    public boolean SmoothStickColoring();

    /**
     * Returns the offset of the bondNo-th (from 1) parallel line of a bond of the given type.
     */
    public float[] GetBondShifting(final int bondNo, final int bondType, final int drawType);

    /**
     * Same offsets as the overload above, but for an explicit offset distance.
     */
    public float[] GetBondShifting(final float offset, final int bondNo, final int bondType);

    public int GetBondWidth();

    public int GetColorType();

    public float GetBallRadius();

    public float GetJointRadius();

    public int GetBallPrecision();

    public int GetSpacefillPrecision();

    public int GetBondSlicePrecision();

    public int GetStickSlicePrecision();

    public int GetJointPrecision();

    public float GetDefaultInset();

    public float GetARingInset();

    public float GetARingR1();

    public float GetARingDefaultR2();

    public boolean GetDrawHydrogens();

    public boolean GetDrawLonePairs();

    public boolean GetScaledBalls();

    public boolean OrthogonalBonds();

    /**
     * Takes a bond iterator, so the answer can differ from one bond to the next.
     */
    public boolean drawBondOnePiece(final BondIteratorInterface bondit);

    public byte[] getConstantColor();

    public byte[] getConstantColor(MoleculeInterface moleculeit);

    public byte[] getColor(final BondIteratorInterface binter, final int atomindex);

    public byte[] getColor(MoleculeInterface moleculeit, final BondIteratorInterface binter, final int atomindex);

    public byte[] setGetColor(final BondIteratorInterface bondit, final int atomindex, final MoleculeInterface moleculeit);

    public byte[] getColor(final AtomIteratorInterface ait, final MoleculeInterface moleculeit);

    public byte[] getSelectedColor();

    public boolean isSelectedAtom(final int atomIndex);

    /**
     * Returns an int, unlike the DrawType enum that IDrawable.getDrawType returns.
     */
    public int getDrawType();
}
