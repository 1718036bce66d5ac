/*
 * Builds a color grid with the same origin, step and size as the given atom grid. For protein
 * molecules, it places a sphere around every C-alpha atom of each secondary structure element:
 * cyan for turns, red for helices and green for sheets. The sphere radius is 2.0, plus the probe
 * radius for solvent-accessible or Gaussian Cube surfaces. Each molecule in the list is handled in
 * turn through the shared field mc.
 */
package beldetia.marvin.space.grid;

import beldetia.common.util.GeomCalc;
import beldetia.marvin.space.Colors;
import beldetia.marvin.space.PolymerVisualizer;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MoleculeIterators;

import java.util.ArrayList;
import java.util.Iterator;

public class SecondaryStructureColorGrid extends AtomTypeColorGrid {

  private float[][][] ssSpheres = null;

  public SecondaryStructureColorGrid(ArrayList ms, AtomGrid ag, String surfaceType) {
    atomGrid = ag;
    step = atomGrid.getStepX();
    start = GeomCalc.newVector((double)atomGrid.getStartX(),
                               (double)atomGrid.getStartY(),
                               (double)atomGrid.getStartZ());
    setSize(atomGrid.getSizeX(), atomGrid.getSizeY(), atomGrid.getSizeZ());
    // For other surface types sas keeps its inherited value.
    if (surfaceType.equals("Solvent-accessible") || surfaceType.equals("Gaussian Cube")) sas = atomGrid.getProbeRadius();
    //prepare color spheres
    ssSpheres = new float[4][][];
    // placeSpheres uses index 0 for turns, 1 for helices and 2 for sheets.
    ssSpheres[0] = createSphere(2.0 + sas, Colors.cyanF);
    ssSpheres[1] = createSphere(2.0 + sas, Colors.redF);
    ssSpheres[2] = createSphere(2.0 + sas, Colors.greenF);
    ssSpheres[3] = createSphere(2.0 + sas, Colors.yellowF);

    Iterator mi = ms.iterator();
    while (mi.hasNext()) {
      // placeSpheres reads mc, so the field is set before each call.
      mc = (MoleculeIterators.MoleculeInterface)mi.next();
      placeSpheres();
    }
  }

  public void finalize() {
  }

  private void placeSpheres() {
    // Only PolymerVisualizer molecules provide turn, helix and sheet iterators, so other molecules
    // are skipped.
    if (!(mc instanceof PolymerVisualizer)) return;
    MacroMolecule.Protein.TurnIterator ti = ((PolymerVisualizer)mc).getTurnIterator();
    while (ti.hasNext()) {
      MacroMolecule.Protein.Turn t = ti.next();
      MacroMolecule.Protein.CAlphaAtomIterator ci = t.getCAlphaAtomIterator();
      // Each element's C-alpha iterator is reset so it starts from its first atom.
      ci.reset();
      while (ci.hasNext()) {
        placeSphere(ci.getX(), ci.getY(), ci.getZ(), ssSpheres[0], 2.0 + sas);
        ci.next();
      }
    }
    // Helices are placed after turns and sheets after helices. Where spheres overlap, the outcome
    // depends on how placeSphere combines them.
    MacroMolecule.Protein.HelixIterator hi = ((PolymerVisualizer)mc).getHelixIterator();
    while (hi.hasNext()) {
      MacroMolecule.Protein.Helix h = hi.next();
      MacroMolecule.Protein.CAlphaAtomIterator ci = h.getCAlphaAtomIterator();
      ci.reset();
      while (ci.hasNext()) {
        placeSphere(ci.getX(), ci.getY(), ci.getZ(), ssSpheres[1], 2.0 + sas);
        ci.next();
      }
    }
    MacroMolecule.Protein.SheetIterator si = ((PolymerVisualizer)mc).getSheetIterator();
    while (si.hasNext()) {
      MacroMolecule.Protein.Sheet s = si.next();
      MacroMolecule.Protein.CAlphaAtomIterator ci = s.getCAlphaAtomIterator();
      ci.reset();
      while (ci.hasNext()) {
        placeSphere(ci.getX(), ci.getY(), ci.getZ(), ssSpheres[2], 2.0 + sas);
        ci.next();
      }
    }
  }

}
