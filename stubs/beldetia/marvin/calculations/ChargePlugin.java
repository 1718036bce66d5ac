/* Stand-in for the outside chemistry library's partial charge calculation: a small working replacement written for this project; CDK's Gasteiger-Marsili charges do the work. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CDKAdapter;
import beldetia.struc.Molecule;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.charges.GasteigerMarsiliPartialCharges;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Gasteiger-Marsili partial charges of a molecule's atoms. CDK computes them for the neutral
 * charge distribution; each atom's formal charge and the charges of its implicit hydrogens are
 * added to it, so the charges sum to the formal charge.
 */
public class ChargePlugin {
	private Molecule mol;
	private double[] charges;

	public void setMolecule(Molecule mol) {
		this.mol = mol;
		charges = null;
	}

	public void run() throws PluginException {
		int n = mol.getAtomCount();
		IAtomContainer ac = CDKAdapter.toCDK(mol, true);
		try {
			AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(ac);
			new Aromaticity(ElectronDonation.cdk(), Cycles.cdkAromaticSet()).apply(ac);
			new GasteigerMarsiliPartialCharges().assignGasteigerMarsiliSigmaPartialCharges(ac, true);
		} catch (Exception e) {
			throw new PluginException(e);
		}
		charges = new double[n];
		for (int i = 0; i < n; i++) {
			charges[i] = mol.getAtom(i).getCharge();
		}
		for (int i = 0; i < ac.getAtomCount(); i++) {
			int owner = i < n ? i : ac.indexOf(ac.getConnectedAtomsList(ac.getAtom(i)).get(0));
			charges[owner] += ac.getAtom(i).getCharge();
		}
	}

	/** Partial charge of the atom, with its implicit hydrogens. */
	public double getTotalCharge(int atomIndex) {
		return charges[atomIndex];
	}
}
