/*
 * Collects the molecule components from every cell of a scene and standardizes each one, rejecting
 * molecules above an atom limit. It then aligns them in one of two ways, chosen by the orientation
 * type. Non-MCS types use a Gaussian Alignment that needs 2 to 6 molecules and takes per-molecule
 * flexibility from AlignmentFlexMode. MCS uses MMPAlignment, which needs exactly two molecules.
 * The result is wrapped in an AlignmentResultMoleculeComponent and added to the scene. Later
 * collections skip such result components, so earlier results are never aligned again. align() is
 * the only public entry that drives this flow, and it reports any failure through the scene's
 * event handler.
 */
package beldetia.marvin.space.gui;

import beldetia.license.LicenseException;
import beldetia.marvin.alignment.Alignment;
import beldetia.marvin.alignment.AlignmentException;
import beldetia.marvin.alignment.AlignmentMolecule;
import beldetia.marvin.alignment.AlignmentMoleculeFactory;
import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.alignment.AlignmentProperties.ColoringScheme;
import beldetia.marvin.alignment.AlignmentProperties.OrientationType;
import beldetia.marvin.alignment.MMPAlignment;
import beldetia.marvin.alignment.MMPAlignmentResult;
import beldetia.marvin.space.GraphicCell;
import beldetia.marvin.space.GraphicScene;
import beldetia.marvin.space.MoleculeComponent;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class AlignmentForMSpace {

    /**
     * This is the upper bound on the atom count of a standardized molecule. A molecule of 101
     * atoms stops the collection.
     */
    public final static int MAX_ATOMCOUNT_TO_ALIGN = 100;
    /** The atom count limit that align() passes on. */
    private final int maxAtomCountToAlign = MAX_ATOMCOUNT_TO_ALIGN;
    private final GraphicScene graphicScene;

    /**
     * Decides the two per-molecule flags that alignShape passes to Alignment.addMolecule. alignMMP
     * does not read this value.
     */
    public enum AlignmentFlexMode {

        ALL_RIGID,
        ALL_FLEX,
        /**
         * Selected molecules are kept flexible whereas non-selected
         * molecule's input conformation is preserved.
         */
        SELECTED_FLEX;
    };

    /**
     * Wraps the merged alignment result together with the aligned molecules
     * and their coloring scheme (atom or fragment alignment) into a single
     * alignment result component.
     */
    public static class AlignmentResultMoleculeComponent extends MoleculeComponent {

        // Result atom<->atom map with conformers.
        private final Collection<AlignmentMolecule> molecules;
        // atomic or fragment alignment view?
        private final ColoringScheme coloringScheme;

        /**
         * Package-private, so only this class creates result components.
         */
        AlignmentResultMoleculeComponent(Molecule m, Collection<AlignmentMolecule> molecules, ColoringScheme cs) {
            super(m);
            this.molecules = molecules;
            this.coloringScheme = cs;
        }

        public Collection<AlignmentMolecule> getMolecules() {
            return molecules;
        }

        /**
         * Writes the modifiesOrigin field inherited from MoleculeComponent.
         */
        public void setModifiesOrigin(boolean modif) {
            this.modifiesOrigin = modif;
        }

        public ColoringScheme getColoringScheme() {
            return coloringScheme;
        }
    }

    public AlignmentForMSpace(GraphicScene graphicScene) {
        this.graphicScene = graphicScene;
    }

    /**
     * First calls preprocess with true. If that throws LicenseException, it retries with false.
     * Any other exception propagates to the caller.
     */
    public static Molecule standardize(Molecule m) {
        Molecule ret = null;
        try {
            ret = MMPAlignment.preprocess(m, true);
        } catch (LicenseException le) {
            ret = MMPAlignment.preprocess(m, false);
        }
        return ret;
    }

    /**
     * Molecule together with its selection flag.
     */
    private static class SelectableMolecule {

        final Molecule m;
        final boolean selected;

        public SelectableMolecule(Molecule m, boolean selected) {
            this.m = m;
            this.selected = selected;
        }
    }

    /**
     * Select MoleculeComponents from all cells of the scene.
     * @return molecules to align
     */
    private static List<SelectableMolecule> getMoleculesFrom(GraphicScene graphicScene, int max) {
        // Order matters: molecules are listed cell by cell, then by component index. alignShape
        // treats the first entry specially, and alignMMP uses the first two in that order.
        List<SelectableMolecule> ret = new ArrayList<SelectableMolecule>();
        for (int c = 0; c < graphicScene.getCellCount(); c++) {
            GraphicCell cell = graphicScene.getCell(c);
            for (int i = 0; i < cell.getComponentCount(); i++) {
                if (cell.getComponent(i) instanceof MoleculeComponent
                        && !(cell.getComponent(i) instanceof AlignmentResultMoleculeComponent)) {  // evict prev. calc.
                    // results are not consumed again.
                    MoleculeComponent mc = (MoleculeComponent) cell.getComponent(i);
                    Molecule m = standardize(mc.getMolecule());
                    // At the first oversized molecule, the error is shown and the molecules
                    // gathered so far are returned. The count checks in alignShape or alignMMP
                    // then apply to that shorter list.
                    if (m.getAtomCount() > max) {
                        graphicScene.getEventHandler().handleMyErrors(
                                "The current alignment protocol is  developped for drug sized molecules only. Proteins and other bigger molecules are not accepted.",
                                "Alignment error", JOptionPane.ERROR_MESSAGE);
                        return ret;
                    }

                    // The component's selection state is captured at collection time. It later
                    // decides flexibility in SELECTED_FLEX mode and the reference molecule in
                    // alignMMP.
                    ret.add(new SelectableMolecule(m, mc.isSelected()));
                }
            }
        }
        return ret;
    }

    /**
     * Add/Append alignment result to GraphicScene.
     */
    private static void showResult(GraphicScene graphicScene,
            AlignmentResultMoleculeComponent arc) {
        try {
            // With a single cell, its existing components are hidden so only the result is
            // visible. With several cells, a new cell is created before the result is added.
            if (graphicScene.getCellCount() == 1) {
                GraphicCell cell = graphicScene.getCell(0);
                for (int i = 0; i < cell.getComponentCount(); i++) {
                    cell.getComponent(i).setVisible(false);
                }
            } else {
                graphicScene.createNewCell();
            }

            graphicScene.getEventHandler().addComponent(arc, true, null, true);
            graphicScene.getEventHandler().resetView();

            graphicScene.refresh();
            graphicScene.getEventHandler().finishOperation();
        } catch (Exception ex) {
            ex.printStackTrace();
            graphicScene.getEventHandler().handleMyErrors(
                    ex.getMessage(), "Alignment error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Align the given molecules by shape.
     */
    private static AlignmentResultMoleculeComponent alignShape(AlignmentProperties at, 
            AlignmentFlexMode afm, Iterable<SelectableMolecule> it) {
        // MCS orientation is handled only by alignMMP, which is where align() routes it.
        if (at.getOrientation() == OrientationType.MCS) {
            throw new IllegalArgumentException("MCS alignment is not used anymore "
                    + "but the much sophisticated MMPAlignment.");
        }

        try {
            Alignment al = new Alignment(at);
            boolean isThereSelected = false;

            // A first pass only looks for any selected molecule. The iterable is walked twice, so
            // it must be re-iterable; the List from getMoleculesFrom is.
            for (SelectableMolecule molecule : it) {
                if (molecule.selected) {
                    isThereSelected = true;
                    break;
                }
            }
            
            // first makes the second flag true for the first molecule only, and the mode branches
            // below may override that.
            boolean first = true;
            int molCount = 0;
            for (SelectableMolecule molecule : it) {
                boolean flexible = true;
                boolean tr = first;

                // ALL_RIGID: every molecule is rigid and only the first gets the second flag.
                // ALL_FLEX: every molecule gets both flags.
                if (afm == AlignmentFlexMode.ALL_RIGID) {
                    flexible = false;
                } else if (afm == AlignmentFlexMode.ALL_FLEX) {
                    flexible = true;
                    tr = true;
                } else if (afm == AlignmentFlexMode.SELECTED_FLEX) {
                    flexible = molecule.selected;
                    tr = flexible;

                    // Example with three unselected molecules in SELECTED_FLEX: all are rigid, and
                    // the second flag is false, true, false, so the second molecule takes the
                    // flexible role.
                    if (!isThereSelected && molCount == 1) { // second lig by default if no selection
                        tr = true;
                    }
                }

                al.addMolecule(molecule.m, flexible, tr);
                first = false;
                molCount++;
            }

            // Counting happens after the molecules are added, so 1 or 7 molecules are rejected
            // before al.align() runs.
            if (molCount < 2 || molCount > 6) {
                throw new IllegalArgumentException("Molecule count should be between 2 and 6 to align.");
            }
            al.align();
            // The result name is the node coloring label followed by a phrase for the flex mode.
            String s = "Align by " + al.getNodeColor().getLabel();
            if (afm == AlignmentFlexMode.ALL_RIGID) {
                s += " All rigid.";
            } else if (afm == AlignmentFlexMode.ALL_FLEX) {
                s += " All flexible.";
            } else if (afm == AlignmentFlexMode.SELECTED_FLEX) {
                s += " Selected is flexible.";
            }
            Molecule result = al.getAlignedMoleculesAsFragments();
            result.setName(s);
            return new AlignmentResultMoleculeComponent(
                    result,
                    al.getMolecules(),
                    al.getNodeColor().getScheme());


        } catch (AlignmentException ae) {
            // The checked AlignmentException is wrapped unchecked. align() catches it and shows
            // its message, which holds the cause's text.
            throw new IllegalStateException(ae);
        }
    }

    private static AlignmentResultMoleculeComponent alignMMP(AlignmentProperties at, 
            AlignmentFlexMode afm, 
            Iterable<SelectableMolecule> it) {
        if (at.getOrientation() != OrientationType.MCS) {
            throw new IllegalArgumentException("Only MMPAlignment is accepted here.");
        }

        try {
            // Three iterator checks enforce exactly two molecules; zero, one or three or more all
            // throw the same message.
            Iterator<SelectableMolecule> its = it.iterator();
            if (!its.hasNext()) {
                throw new IllegalArgumentException("This type of alignment works only for exactly two molecules.");
            }

            SelectableMolecule first = its.next();
            if (!its.hasNext()) {
                throw new IllegalArgumentException("This type of alignment works only for exactly two molecules.");
            }

            SelectableMolecule second = its.next();
            if (its.hasNext()) {
                throw new IllegalArgumentException("This type of alignment works only for exactly two molecules.");
            }

            // Make selected molecule as template if any.
            Molecule reference = first.m;
            Molecule toAlign = second.m;
            // The second molecule becomes the reference only when it is selected. If neither or
            // only the first is selected, the first stays the reference.
            if (second.selected) {
                reference = second.m;
                toAlign = first.m;
            }

            MMPAlignment mmp = new MMPAlignment(reference, toAlign);
            MMPAlignmentResult resultMMP = mmp.calculate();

            List<AlignmentMolecule> list = new ArrayList<AlignmentMolecule>();
            AlignmentMoleculeFactory amf = new AlignmentMoleculeFactory();
            amf.setColor(ColoringScheme.EXTENDED_ATOMTYPES);

            // Index 0 is the reference and index 1 the aligned molecule, both built with false,
            // false and extended-atom-type coloring.
            list.add(amf.generate(0, reference, false, false));
            list.add(amf.generate(1, toAlign, false, false));

            return new AlignmentResultMoleculeComponent(
                    resultMMP.toMolecule(),
                    list,
                    ColoringScheme.EXTENDED_ATOMTYPES);

        } catch (AlignmentException ae) {
            throw new IllegalStateException(ae);
        }
    }

    /**
     * Align molecules in GraphicScene and add results back to scene.
     */
    public void align(AlignmentProperties at, AlignmentFlexMode afm) {
        try {

            // Flow: collect and standardize, align by the chosen method, then show the result. Any
            // exception along the way ends as one error message.
            Iterable<SelectableMolecule> it = getMoleculesFrom(graphicScene, maxAtomCountToAlign);
            AlignmentResultMoleculeComponent arc;
            // MCS orientation selects the MMP path; every other orientation goes to shape
            // alignment.
            if (at.getOrientation() != OrientationType.MCS) {
                arc = alignShape(at, afm, it);
            } else {
                arc = alignMMP(at, afm, it);
            }
            showResult(graphicScene, arc);
        } catch (Exception e) {
            graphicScene.getEventHandler().handleMyErrors(
                    e.getMessage(), "Alignment error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
