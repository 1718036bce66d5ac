/*
 * Builds a color grid with the same origin, step and size as the given atom grid. Around each atom
 * of every polymer molecule in the list, it places a sphere colored by that atom's residue type.
 * The sphere radius is 2.0, plus the probe radius for solvent-accessible or Gaussian Cube
 * surfaces.
 */
package beldetia.marvin.space.grid;

import beldetia.common.util.GeomCalc;
import beldetia.marvin.space.Colors;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MoleculeIterators;

import java.util.ArrayList;
import java.util.Iterator;

public class ResidueTypeColorGrid extends AtomTypeColorGrid {

  private float[][][] residueSpheres = null;

  public ResidueTypeColorGrid(ArrayList ms, AtomGrid ag, String surfaceType) {
    atomGrid = ag;
    step = atomGrid.getStepX();
    start = GeomCalc.newVector((double)atomGrid.getStartX(),
                               (double)atomGrid.getStartY(),
                               (double)atomGrid.getStartZ());
    setSize(atomGrid.getSizeX(), atomGrid.getSizeY(), atomGrid.getSizeZ());
    // For other surface types sas keeps its inherited value.
    if (surfaceType.equals("Solvent-accessible") || surfaceType.equals("Gaussian Cube")) sas = atomGrid.getProbeRadius();
    //prepare color spheres
    residueSpheres = new float[29][][];
    // One prebuilt sphere per residue type index 0 to 28, so getResidueType must return a value in
    // that range.
    for (int i = 0; i < 29; i++)
      residueSpheres[i] = createSphere(2.0 + sas, Colors.getResidueColor(i));

    Iterator mi = ms.iterator();
    while (mi.hasNext()) {
      // placeSpheres reads the shared field mc, so it is set before each call.
      mc = (MoleculeIterators.MoleculeInterface)mi.next();
      placeSpheres();
    }
  }

  public void finalize() {
  }

  private void placeSpheres() {
    MoleculeIterators.AtomIteratorInterface ai = mc.getAtomIterator(true);
    // Only polymer atom iterators give residue types, so other molecules add no spheres.
    if (!(ai instanceof MacroMolecule.Polymer.AtomIterator)) return;
    MacroMolecule.Polymer.AtomIterator atomIterator = (MacroMolecule.Polymer.AtomIterator)ai;
    atomIterator.reset();
    while (atomIterator.hasNext()) {
      int index = atomIterator.getResidueType();
      placeSphere(atomIterator.getX(), atomIterator.getY(), atomIterator.getZ(), residueSpheres[index], 2.0 + sas);
      atomIterator.next();
    }
  }

}
