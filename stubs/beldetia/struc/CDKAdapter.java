/* Stand-in helper of the outside chemistry library: converts between Molecule and CDK's IAtomContainer and builds 3D coordinates; written for this project. */
package beldetia.struc;

import java.util.List;
import java.util.Random;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

/**
 * Molecule to CDK and back. Atom i of a Molecule is atom i of its container; hydrogens added for
 * the implicit ones follow the molecule's own atoms.
 */
public class CDKAdapter {

	/**
	 * The container of the molecule. Aromatic bonds (type 4) are given a Kekule structure. With
	 * addHydrogens the implicit hydrogens, counted from the usual valences, become atoms.
	 */
	public static IAtomContainer toCDK(Molecule m, boolean addHydrogens) {
		IAtomContainer ac = SilentChemObjectBuilder.getInstance().newAtomContainer();
		int n = m.getAtomCount();
		boolean aromatic = false;
		for (int i = 0; i < n; i++) {
			MolAtom a = m.getAtom(i);
			IAtom x = ac.newAtom(a.getAtno());
			x.setFormalCharge(a.getCharge());
			if (m.getDim() == 3) {
				x.setPoint3d(new Point3d(a.getX(), a.getY(), a.getZ()));
			} else {
				x.setPoint2d(new Point2d(a.getX(), a.getY()));
			}
		}
		for (int i = 0; i < m.getBondCount(); i++) {
			MolBond b = m.getBond(i);
			int t = b.getType();
			IBond x = ac.newBond(ac.getAtom(m.indexOf(b.getAtom1())), ac.getAtom(m.indexOf(b.getAtom2())),
				t == 2 ? IBond.Order.DOUBLE : t == 3 ? IBond.Order.TRIPLE : t == 4 ? IBond.Order.UNSET : IBond.Order.SINGLE);
			if (t == 4) {
				x.setIsAromatic(true);
				x.getBegin().setIsAromatic(true);
				x.getEnd().setIsAromatic(true);
				aromatic = true;
			}
		}
		for (int i = 0; i < n; i++) {
			ac.getAtom(i).setImplicitHydrogenCount(implicitHydrogens(ac, ac.getAtom(i)));
		}
		if (aromatic) {
			try {
				Kekulization.kekulize(ac);
			} catch (Exception e) {
				for (IBond b : ac.bonds()) {
					if (b.getOrder() == IBond.Order.UNSET) {
						b.setOrder(IBond.Order.SINGLE);
					}
				}
			}
		}
		if (addHydrogens) {
			for (int i = 0; i < n; i++) {
				for (int h = ac.getAtom(i).getImplicitHydrogenCount(); h > 0; h--) {
					ac.newBond(ac.getAtom(i), ac.newAtom(1, 0), IBond.Order.SINGLE);
				}
				ac.getAtom(i).setImplicitHydrogenCount(0);
			}
		}
		return ac;
	}

	/** A molecule of the container's atoms and bonds; 3D when the atoms have 3D points. */
	public static Molecule fromCDK(IAtomContainer ac) {
		Molecule m = new Molecule();
		boolean flat = false;
		for (IAtom a : ac.atoms()) {
			Point3d p = a.getPoint3d();
			if (p == null) {
				Point2d q = a.getPoint2d();
				p = q == null ? new Point3d() : new Point3d(q.x, q.y, 0);
				flat = true;
			}
			MolAtom x = new MolAtom(a.getAtomicNumber(), p.x, p.y, p.z);
			x.setCharge(a.getFormalCharge() == null ? 0 : a.getFormalCharge());
			m.add(x);
		}
		for (IBond b : ac.bonds()) {
			int t = b.getOrder() == null || b.getOrder() == IBond.Order.UNSET ? (b.isAromatic() ? 4 : 1) : b.getOrder().numeric();
			m.add(new MolBond(m.getAtom(ac.indexOf(b.getBegin())), m.getAtom(ac.indexOf(b.getEnd())), t));
		}
		m.setDim(flat ? 2 : 3);
		return m;
	}

	/**
	 * Gives the molecule 3D coordinates in place, with its implicit hydrogens added as atoms:
	 * CDK's ModelBuilder3D, or where that fails or gives bonds 0.25 Angstrom off their length (as
	 * its ring templates can), an embedding from bond lengths and angles.
	 */
	static void clean3D(Molecule m) {
		int n = m.getAtomCount();
		IAtomContainer ac = toCDK(m, true);
		try {
			ac = ModelBuilder3D.getInstance(ac.getBuilder()).generate3DCoordinates(ac, false);
			for (IBond b : ac.bonds()) {
				if (Math.abs(b.getBegin().getPoint3d().distance(b.getEnd().getPoint3d()) - length(b)) > 0.25) {
					throw new IllegalStateException("bad bond length");
				}
			}
		} catch (Exception e) {
			embed(ac);
		}
		for (int i = 0; i < ac.getAtomCount(); i++) {
			Point3d p = ac.getAtom(i).getPoint3d();
			if (i >= n) {
				m.add(new MolAtom(1, 0, 0, 0));
			}
			m.getAtom(i).setLocation(new DPoint3(p.x, p.y, p.z));
		}
		for (IBond b : ac.bonds()) {
			if (ac.indexOf(b.getEnd()) >= n) {
				m.add(new MolBond(m.getAtom(ac.indexOf(b.getBegin())), m.getAtom(ac.indexOf(b.getEnd())), 1));
			}
		}
		m.setDim(3);
	}

	/** Sum of the covalent radii, 0.1 Angstrom less for each further bond order. */
	private static double length(IBond b) {
		return PeriodicSystem.getCovalentRadius(b.getBegin().getAtomicNumber())
			+ PeriodicSystem.getCovalentRadius(b.getEnd().getAtomicNumber()) - 0.1 * (b.getOrder().numeric() - 1);
	}

	/**
	 * Proximity embedding: starting from CDK's 2D layout, lifted a little out of its plane at
	 * random, sweeps over all pairs move each pair towards its bond length, its 1-3 distance (bond
	 * angle 109.5 degrees at an atom with four neighbours, else 120) or, for the other pairs, apart
	 * to at least 0.8 times the sum of the van der Waals radii.
	 */
	private static void embed(IAtomContainer ac) {
		int n = ac.getAtomCount();
		double[][] t = new double[n][n]; // target distance; negative: lower bound only
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				t[i][j] = -0.8 * (PeriodicSystem.getAtomicRadius(ac.getAtom(i).getAtomicNumber())
					+ PeriodicSystem.getAtomicRadius(ac.getAtom(j).getAtomicNumber()));
			}
		}
		for (IAtom a : ac.atoms()) {
			List<IBond> bonds = ac.getConnectedBondsList(a);
			double cos = bonds.size() == 4 ? -1 / 3.0 : -0.5;
			for (IBond b : bonds) {
				for (IBond c : bonds) {
					double p = length(b), q = length(c);
					int i = ac.indexOf(b.getOther(a)), k = ac.indexOf(c.getOther(a));
					if (i != k && t[i][k] < 0) {
						t[i][k] = Math.sqrt(p * p + q * q - 2 * p * q * cos);
					}
				}
			}
		}
		for (IBond b : ac.bonds()) {
			t[ac.indexOf(b.getBegin())][ac.indexOf(b.getEnd())] = t[ac.indexOf(b.getEnd())][ac.indexOf(b.getBegin())] = length(b);
		}
		Random rnd = new Random(n);
		double[][] x = new double[n][3];
		try {
			new StructureDiagramGenerator().generateCoordinates(ac);
		} catch (Exception e) {
			for (IAtom a : ac.atoms()) {
				a.setPoint2d(new Point2d(rnd.nextDouble() * n, rnd.nextDouble() * n));
			}
		}
		for (int i = 0; i < n; i++) {
			Point2d p = ac.getAtom(i).getPoint2d();
			x[i] = new double[] {p.x, p.y, (rnd.nextDouble() - 0.5) * 0.1};
		}
		for (int cycle = 0; cycle < 300; cycle++) {
			double lambda = 1 - cycle / 300.0;
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					double dx = x[i][0] - x[j][0], dy = x[i][1] - x[j][1], dz = x[i][2] - x[j][2];
					double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
					if (t[i][j] < 0 && d >= -t[i][j]) {
						continue;
					}
					double f = lambda * 0.5 * (Math.abs(t[i][j]) - d) / (d + 1e-6);
					for (int k = 0; k < 3; k++) {
						double v = (x[i][k] - x[j][k]) * f;
						x[i][k] += v;
						x[j][k] -= v;
					}
				}
			}
		}
		for (int i = 0; i < n; i++) {
			ac.getAtom(i).setPoint3d(new Point3d(x[i]));
		}
	}

	/**
	 * Implicit hydrogens from the usual valence of the element, raised or lowered by the charge;
	 * an aromatic bond counts one and its atom one more. Elements without a valence here get none.
	 */
	private static int implicitHydrogens(IAtomContainer ac, IAtom a) {
		int z = a.getAtomicNumber(), c = a.getFormalCharge(), sum = 0, v;
		boolean aromatic = false;
		for (IBond b : ac.getConnectedBondsList(a)) {
			aromatic |= b.getOrder() == IBond.Order.UNSET;
			sum += b.getOrder() == IBond.Order.UNSET ? 1 : b.getOrder().numeric();
		}
		sum += aromatic ? 1 : 0;
		switch (z) {
			case 5: v = 3 - c; break;
			case 6: case 14: v = 4 - Math.abs(c); break;
			case 7: case 15: v = 3 + c; break;
			case 8: case 16: case 34: v = 2 + c; break;
			case 9: case 17: case 35: case 53: v = 1 + c; break;
			default: return 0;
		}
		while (v < sum && (z == 15 || z == 16 || z == 34)) {
			v += 2;
		}
		return Math.max(0, v - sum);
	}
}
