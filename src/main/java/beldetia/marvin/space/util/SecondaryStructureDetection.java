/*
 * Assigns a secondary structure code to each backbone residue of a protein from its phi and psi
 * angles. detectSecondaryStructure makes two passes over the alpha carbon iterator. Both passes
 * skip residues whose X is positive infinity or that have no carbonyl oxygen, so index i stays
 * aligned between them. The first pass stores CA, C and N vectors, and the second computes the
 * dihedrals and classifies each residue. The result is held in backboneAtomTypes, which
 * removeSingles then edits in place.
 */
package beldetia.marvin.space.util;

import beldetia.common.util.GeomCalc;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MoleculeIterators;

public class SecondaryStructureDetection {
	MacroMolecule.Protein protein;
	// Secondary structure constants
	public static final int HELIX = 2;
	public static final int SHEET = 3;
	public static final int TURN = 1;
	public static final int NONE = 0;
	int compared = 0;
	int mismatch = 0;
	int[] backboneAtomTypes;
	
	
	public SecondaryStructureDetection() {
		
	}
	
	
	
	public int[] detectSecondaryStructure(MacroMolecule.Protein p) {
		
		MoleculeIterators.AtomPropertyInterface props = p.getAtomProperty();
		MacroMolecule.Protein.CAlphaAtomIterator catoms = p.getCAlphaAtomIterator();
		
		int backboneAtomCount = catoms.getCaCoCount();
		backboneAtomTypes = new int[backboneAtomCount];
		int[][] backbone = new int[backboneAtomCount][3];
		int i=0;
		catoms.reset();
		while (catoms.hasNext()) {
			if (catoms.getX() == Float.POSITIVE_INFINITY || 
					catoms.getCarbonylOxygen() == -1) {
				catoms.next();
				continue;
			}
			
			int ca = catoms.current();
			int c = catoms.getCarbon();
			int n = catoms.getNitrogen();
			// Row layout is 0 for CA, 1 for C and 2 for N; the dihedral calls below depend on this
			// order.
			backbone[i][0] = GeomCalc.newVector(props.getX(ca), props.getY(ca), props.getZ(ca));
			backbone[i][1] = GeomCalc.newVector(props.getX(c), props.getY(c), props.getZ(c));
			backbone[i][2] = GeomCalc.newVector(props.getX(n), props.getY(n), props.getZ(n));
			i++;
			catoms.next();
		}
		
		
		

		
		i=0;
		catoms.reset();
		while (catoms.hasNext()) {
			
			if (catoms.getX() == Float.POSITIVE_INFINITY || 
					catoms.getCarbonylOxygen() == -1) {
				catoms.next();
				continue;
			}
			// The first and last rows lack a neighbour for phi or psi, so they take the type the
			// iterator reports.
			if (i==0 || i==backboneAtomCount-1) {
				backboneAtomTypes[i] = catoms.getSecondaryStructureType();
				if (i==0) {
					i++;
				}
				catoms.next();
				continue;
			}
			
			// Phi spans the previous C, N, CA and C; psi spans N, CA, C and the next N.
			double phi = GeomCalc.dihedral(backbone[i-1][1], backbone[i][2],backbone[i][0], 
					backbone[i][1]);
			
			double psi = GeomCalc.dihedral(backbone[i][2], backbone[i][0], backbone[i][1], 
					backbone[i+1][2]);
			
			backboneAtomTypes[i] = classify(phi, psi, backboneAtomTypes[i-1]);
			
			i++;
			catoms.next();
		}
		removeSingles();
		return backboneAtomTypes;
		
	}
	
	
	private void removeSingles() {
		// Endpoints never change. Example: HELIX, SHEET, HELIX turns the middle into NONE.
		for (int i=1; i<backboneAtomTypes.length-1; i++) {
			if (backboneAtomTypes[i] != NONE && backboneAtomTypes[i] != backboneAtomTypes[i-1] && 
				backboneAtomTypes[i] != backboneAtomTypes[i+1]) {
				backboneAtomTypes[i] = NONE;
			}
		}
	}
	
	/**
	 * Determines whether the given Phi Psi values fall into a Helix or Sheet bin 
	 * of the Ramachandran plot
	 * @param phi
	 * @param psi
	 * @param prevType secondary structure type of the alpha carbon prior to this atom type
	 * @return the detected secondary structure type
	 */
	private int classify(double phi, double psi, int prevType) {
		
		// We give preference to helices
		if (phi >= -100 && phi <= -40 &&
			psi >=  -65 && psi <= -40 ) {
			return HELIX;
		}
		
		
		// This band lies inside the sheet bin below, so it yields SHEET only after a sheet.
		// Example: phi 70, psi -140 gives NONE after NONE.
		if (prevType != SHEET && 
			phi <= 90 && phi >=60 &&
			psi <= -130 && psi >= -160) {
			return NONE;
		}
		
		if (phi <= 170 && phi >= 60 &&
            psi <= -100 && psi >= -173) {
			return SHEET;
		}
		
		if (phi <= 90 && phi >=38 &&
            psi >= 20 && psi <= 70) {
			return HELIX;
		}
		 
		return NONE;
	}
	
	private void compare(int type, MacroMolecule.Protein.CAlphaAtomIterator batoms, int i, double phi, double psi) {
		compared++;
		// A TURN reference against NONE counts as compared, not as a mismatch.
		if (batoms.getSecondaryStructureType() == TURN && type == NONE) {
			return;
		}
		
		if (batoms.getSecondaryStructureType() != type) {
			mismatch+=1;
		}
		
	}
	
}
