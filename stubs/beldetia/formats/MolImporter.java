/* Stand-in for the outside chemistry library's molecule reader: a small working replacement written for this project; CDK parses SMILES. */
package beldetia.formats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import beldetia.marvin.modules.mprop.VolumetricData;
import beldetia.struc.CDKAdapter;
import beldetia.struc.MacroMolecule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads the molecules of a MolInputStream in its format. A PDB entry is read as a
 * MacroMolecule (first model only). With option "V" (options are separated by commas) a cube
 * file's grid is kept as the molecule's VolumetricData.
 */
public class MolImporter {
	private static final double BOHR = 0.529177210903;
	private final BufferedReader in;
	private final String format;
	private final boolean volumetric;
	private boolean done = false;

	public MolImporter(MolInputStream is) throws IOException {
		this(is, null);
	}

	public MolImporter(MolInputStream is, String options) throws IOException {
		if (is.getFormat() == null) {
			throw new IOException("Unknown molecule format");
		}
		in = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
		format = is.getFormat();
		volumetric = options != null && Arrays.asList(options.split(",")).contains("V");
	}

	/** The next molecule, null at the end. Only SDfiles and SMILES lines hold more than one. */
	public Molecule read() throws IOException {
		if (done) {
			return null;
		}
		done = format.equals("pdb") || format.equals("cube");
		switch (format) {
			case "mol": return readMol();
			case "pdb": return readPDB();
			case "cube": return readCube();
			default: return readSmiles();
		}
	}

	private Molecule readSmiles() throws IOException {
		String s = "";
		while (s != null && s.trim().isEmpty()) {
			s = in.readLine();
		}
		if (s == null) {
			return null;
		}
		s = s.trim();
		Molecule m;
		try {
			m = CDKAdapter.fromCDK(new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(s));
		} catch (CDKException e) {
			throw new IOException(e);
		}
		m.setName(s);
		m.clean(3);
		return m;
	}

	/** Molfile V2000 record: charges from the atom block, replaced by M  CHG lines where given. */
	private Molecule readMol() throws IOException {
		String name = in.readLine(), program = in.readLine();
		in.readLine(); // comment
		String counts = in.readLine();
		if (counts == null) {
			return null;
		}
		Molecule m = new Molecule();
		m.setName(name.trim());
		boolean flat = program.length() >= 22 && program.substring(20, 22).equals("2D"), zeroZ = true;
		int atoms = Integer.parseInt(col(counts, 0, 3)), bonds = Integer.parseInt(col(counts, 3, 6));
		for (int i = 0; i < atoms; i++) {
			String l = in.readLine();
			MolAtom a = new MolAtom(PeriodicSystem.findAtomicNumber(col(l, 31, 34)), num(l, 0, 10), num(l, 10, 20), num(l, 20, 30));
			int c = col(l, 36, 39).isEmpty() ? 0 : Integer.parseInt(col(l, 36, 39));
			a.setCharge(c > 0 && c < 8 && c != 4 ? 4 - c : 0);
			zeroZ &= a.getZ() == 0;
			m.add(a);
		}
		for (int i = 0; i < bonds; i++) {
			String l = in.readLine();
			m.add(new MolBond(m.getAtom(Integer.parseInt(col(l, 0, 3)) - 1), m.getAtom(Integer.parseInt(col(l, 3, 6)) - 1),
				Integer.parseInt(col(l, 6, 9))));
		}
		boolean charges = false;
		for (String l; (l = in.readLine()) != null && !l.startsWith("$$$$");) {
			if (l.startsWith("M  CHG")) {
				for (int i = 0; !charges && i < m.getAtomCount(); i++) {
					m.getAtom(i).setCharge(0);
				}
				charges = true;
				String[] t = l.substring(6).trim().split("\\s+");
				for (int k = 1; k + 1 < t.length; k += 2) {
					m.getAtom(Integer.parseInt(t[k]) - 1).setCharge(Integer.parseInt(t[k + 1]));
				}
			}
		}
		m.setDim(flat || zeroZ ? 2 : 3);
		return m;
	}

	/**
	 * PDB entry up to END: ATOM and HETATM of the first model (alternate locations other than A
	 * left out), CONECT, HELIX, SHEET, TURN, SEQRES and the header records.
	 */
	private Molecule readPDB() throws IOException {
		MacroMolecule mm = new MacroMolecule();
		HashMap<Integer, Integer> serials = new HashMap<Integer, Integer>();
		ArrayList<int[]> conect = new ArrayList<int[]>();
		boolean firstModelRead = false;
		for (String l; (l = in.readLine()) != null && !l.trim().equals("END");) {
			String rec = col(l, 0, 6);
			if ((rec.equals("ATOM") || rec.equals("HETATM")) && !firstModelRead && " A".indexOf(l.charAt(16)) >= 0) {
				boolean het = rec.equals("HETATM");
				String e = col(l, 76, 78);
				if (e.isEmpty()) { // element from the atom name: columns 13-14, two letters only for hetero atoms
					e = l.substring(12, 14).replaceAll("[^A-Za-z]", "");
					e = het && PeriodicSystem.findAtomicNumber(e) > 0 || e.length() < 2 ? e : e.substring(0, 1);
				}
				serials.put(Integer.valueOf(col(l, 6, 11)), mm.getAtomCount());
				mm.addAtom(new MolAtom(PeriodicSystem.findAtomicNumber(e), num(l, 30, 38), num(l, 38, 46), num(l, 46, 54)),
					col(l, 12, 16), col(l, 17, 20), l.charAt(21), col(l, 22, 27), (float) num(l, 60, 66), het);
			} else if (rec.equals("ENDMDL")) {
				firstModelRead = true;
			} else if (rec.equals("CONECT")) {
				for (int k = 11; k + 5 <= l.length() && !col(l, k, k + 5).isEmpty(); k += 5) {
					conect.add(new int[] {Integer.parseInt(col(l, 6, 11)), Integer.parseInt(col(l, k, k + 5))});
				}
			} else if (rec.equals("HELIX")) {
				mm.addSegment(MacroMolecule.HELIX, l.charAt(19), col(l, 21, 26), col(l, 33, 38));
			} else if (rec.equals("SHEET")) {
				mm.addSegment(MacroMolecule.SHEET, l.charAt(21), col(l, 22, 27), col(l, 33, 38));
			} else if (rec.equals("TURN")) {
				mm.addSegment(MacroMolecule.TURN, l.charAt(19), col(l, 20, 25), col(l, 31, 36));
			} else if (rec.equals("SEQRES")) {
				mm.setSequenceLength(l.charAt(11), Integer.parseInt(col(l, 13, 17)));
			} else if (rec.equals("HEADER")) {
				mm.addText(rec, col(l, 10, 50));
				mm.setName(col(l, 62, 66));
			} else if (Arrays.asList("TITLE", "SOURCE", "KEYWDS", "EXPDTA", "AUTHOR").contains(rec)) {
				mm.addText(rec, col(l, 10, 80));
			}
		}
		for (int[] c : conect) {
			if (serials.containsKey(c[0]) && serials.containsKey(c[1])) {
				mm.addBond(serials.get(c[0]), serials.get(c[1]));
			}
		}
		mm.finish();
		return mm.getAtomCount() == 0 ? null : mm;
	}

	/** Gaussian cube: Bohr (or Angstrom where the first axis count is negative) to Angstrom. */
	private Molecule readCube() throws IOException {
		Molecule m = new Molecule();
		m.setName(in.readLine().trim());
		in.readLine();
		double[] h = nums(in.readLine());
		int atoms = (int) h[0];
		double[][] axes = {nums(in.readLine()), nums(in.readLine()), nums(in.readLine())};
		double u = axes[0][0] < 0 ? 1 : BOHR;
		for (int i = 0; i < Math.abs(atoms); i++) {
			double[] a = nums(in.readLine());
			m.add(new MolAtom((int) a[0], a[2] * u, a[3] * u, a[4] * u));
		}
		if (atoms < 0) {
			in.readLine(); // orbital numbers
		}
		if (volumetric) {
			VolumetricData v = new VolumetricData();
			for (int k = 0; k < 3; k++) {
				v.size[2 - k] = (int) Math.abs(axes[k][0]);
				v.step[k] = (float) (axes[k][k + 1] * u);
				v.origo[k] = (float) (h[k + 1] * u);
			}
			v.grid = new float[v.size[0]][v.size[1]][v.size[2]];
			String[] t = {};
			int p = 0;
			for (int x = 0; x < v.size[2]; x++) {
				for (int y = 0; y < v.size[1]; y++) {
					for (int z = 0; z < v.size[0]; z++, p++) {
						while (p == t.length) {
							t = in.readLine().trim().split("\\s+");
							p = 0;
						}
						v.grid[z][y][x] = Float.parseFloat(t[p]);
					}
				}
			}
			m.setVolumetricData(v);
		}
		return m;
	}

	private static double[] nums(String l) {
		String[] t = l.trim().split("\\s+");
		double[] d = new double[t.length];
		for (int i = 0; i < t.length; i++) {
			d[i] = Double.parseDouble(t[i]);
		}
		return d;
	}

	/** Columns b to e (0-based, e exclusive) of the line, trimmed; what lies past the end is blank. */
	private static String col(String l, int b, int e) {
		return l.length() <= b ? "" : l.substring(b, Math.min(e, l.length())).trim();
	}

	private static double num(String l, int b, int e) {
		return Double.parseDouble(col(l, b, e));
	}
}
