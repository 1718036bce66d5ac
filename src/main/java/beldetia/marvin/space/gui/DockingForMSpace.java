/*
 * Sorts the components of the scene's current cell into macromolecules and plain molecules and
 * picks a reference and a molecule to move from their counts. After the comparison superposes the
 * molecule onto the reference, its component is told its coordinates changed and the scene
 * refreshes. Any other mix of components, or a macromolecule without a ligand, only shows an
 * error.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.alignment.AlignmentException;
import beldetia.marvin.alignment.PairwiseComparison;
import beldetia.marvin.alignment.PairwiseSimilarity3D;
import beldetia.marvin.space.GraphicCell;
import beldetia.marvin.space.GraphicComponent;
import beldetia.marvin.space.GraphicScene;
import beldetia.marvin.space.MacroMoleculeComponent;
import beldetia.marvin.space.MoleculeComponent;
import beldetia.struc.MacroMolecule;
import beldetia.struc.Molecule;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Aligns a molecule of the current cell onto another one there, moving its atoms: an added
 * molecule onto the ligand of a macromolecule (the largest one when there are several), or one
 * of two molecules onto the other, the selected one (else the first), which stays.
 */
public class DockingForMSpace {

	private final GraphicScene graphicScene;
	private final PairwiseComparison comparison;

	public DockingForMSpace(GraphicScene graphicScene) {
		// Uses PairwiseSimilarity3D as the default comparison.
		this(graphicScene, new PairwiseSimilarity3D());
	}

	public DockingForMSpace(GraphicScene graphicScene, PairwiseComparison comparison) {
		this.graphicScene = graphicScene;
		this.comparison = comparison;
	}

	public void dock() {
		GraphicCell cell = graphicScene.getCurrentCell();
		ArrayList<MacroMoleculeComponent> macros = new ArrayList<MacroMoleculeComponent>();
		ArrayList<MoleculeComponent> molecules = new ArrayList<MoleculeComponent>();
		// Components of other kinds are skipped and do not affect the counts.
		for (int i = 0; i < cell.getComponentCount(); i++) {
			GraphicComponent c = cell.getComponent(i);
			if (c instanceof MacroMoleculeComponent) {
				macros.add((MacroMoleculeComponent) c);
			} else if (c instanceof MoleculeComponent) {
				molecules.add((MoleculeComponent) c);
			}
		}
		Molecule reference = null;
		MoleculeComponent toAlign = null;
		// The counts must match exactly: one macromolecule with two molecules falls through to the
		// error.
		if (macros.size() == 1 && molecules.size() == 1) {
			MacroMolecule.ComponentIterator it = macros.get(0).getMacroMolecule().getIterator();
			while (it.hasNext()) {
				MacroMolecule.Component p = it.next();
				// The strict greater-than keeps the first of equally large ligands.
				if (p instanceof MacroMolecule.HeteroComponent && ((MacroMolecule.HeteroComponent) p).isLigand()
						&& (reference == null || p.getAtomCount() > reference.getAtomCount())) {
					reference = p.getMolecule();
				}
			}
			toAlign = molecules.get(0);
		} else if (macros.isEmpty() && molecules.size() == 2) {
			// Index 1 stays only when the second is selected and the first is not, so with both
			// selected the first stays.
			int stays = !molecules.get(0).isSelected() && molecules.get(1).isSelected() ? 1 : 0;
			reference = molecules.get(stays).getMolecule();
			toAlign = molecules.get(1 - stays);
		}
		if (reference == null) {
			graphicScene.getEventHandler().handleMyErrors("Load a protein with its ligand and add the molecule to"
				+ " align, or load two molecules into the same cell.", "Docking error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			comparison.superpose(reference, toAlign.getMolecule());
		} catch (AlignmentException e) {
			graphicScene.getEventHandler().handleMyErrors(e.getMessage(), "Docking error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		toAlign.coordinatesChanged();
		graphicScene.refresh();
	}
}
