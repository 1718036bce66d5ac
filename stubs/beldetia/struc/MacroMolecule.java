/* Stand-in for the outside chemistry library's macromolecule (PDB entry) model: a small working replacement written for this project. */
package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import beldetia.core.util.PDBResidues;

/**
 * The model of a PDB entry: all atoms and bonds as a Molecule, the header texts and the
 * components. Components come in this order: one polymer per chain in file order (a Protein when
 * it has amino acids), the ligands (one per hetero residue), then all waters as one component.
 * A component's atom indices are those of its own molecule (getMolecule()), in the iterators, in
 * its atom properties and in sameResidue alike.
 */
public class MacroMolecule extends Molecule {
	/** Residue type ids are indices into this table; UNK, the last, stands for any other residue. */
	public static final String[] RESIDUE_NAMES = {"ALA", "ARG", "ASN", "ASP", "CYS", "GLN", "GLU", "GLY", "HIS",
		"ILE", "LEU", "LYS", "MET", "PHE", "PRO", "SER", "THR", "TRP", "TYR", "VAL", "A", "C", "G", "U", "DA",
		"DC", "DG", "DT", "UNK"};
	/** Secondary structure types. */
	public static final int NONE = 0, TURN = 1, HELIX = 2, SHEET = 3;
	private static final List<String> WATERS = Arrays.asList("HOH", "WAT", "DOD", "H2O");

	private final HashMap<String, String> texts = new HashMap<String, String>();
	private final HashMap<Character, Integer> sequenceLengths = new HashMap<Character, Integer>();
	private final ArrayList<AtomInfo> info = new ArrayList<AtomInfo>();
	private final ArrayList<Residue> residues = new ArrayList<Residue>();
	private final ArrayList<Segment> segments = new ArrayList<Segment>();
	private final ArrayList<Component> components = new ArrayList<Component>();
	private final HashSet<Long> bonded = new HashSet<Long>();

	public String getHeader() {
		return text("HEADER");
	}

	public String getTitle() {
		return text("TITLE");
	}

	public String getSource() {
		return text("SOURCE");
	}

	public String getKeywords() {
		return text("KEYWDS");
	}

	public String getExpData() {
		return text("EXPDTA");
	}

	public String getAuthor() {
		return text("AUTHOR");
	}

	public ComponentIterator getIterator() {
		return new ComponentIterator(components.iterator());
	}

	private String text(String record) {
		String s = texts.get(record);
		return s == null ? "" : s;
	}

	// Building, for the PDB reader

	/**
	 * Appends the atom of an ATOM (het false) or HETATM record. A new residue starts where the
	 * chain, the residue id (number and insertion code) or the residue name changes.
	 */
	public void addAtom(MolAtom a, String atomName, String residueName, char chain, String residueId, float bFactor, boolean het) {
		Residue r = residues.isEmpty() ? null : residues.get(residues.size() - 1);
		if (r == null || r.chain != chain || !r.id.equals(residueId) || !r.name.equals(residueName)) {
			r = new Residue(residueName, chain, residueId, het);
			residues.add(r);
		}
		r.atoms.add(getAtomCount());
		info.add(new AtomInfo(atomName, bFactor, r));
		add(a);
	}

	/** Adds a single bond between the atoms unless they are bonded already. */
	public void addBond(int i, int j) {
		if (i != j && bonded.add(Math.min(i, j) * 4294967296L + Math.max(i, j))) {
			add(new MolBond(getAtom(i), getAtom(j), 1));
		}
	}

	/** Appends the text of a HEADER, TITLE, SOURCE, KEYWDS, EXPDTA or AUTHOR line. */
	public void addText(String record, String text) {
		String s = texts.get(record);
		texts.put(record, s == null ? text : s + " " + text);
	}

	/** A HELIX, SHEET or TURN record: the residues of the chain from the start id to the end id. */
	public void addSegment(int type, char chain, String start, String end) {
		segments.add(new Segment(type, chain, start, end));
	}

	/** The residue count of the chain's SEQRES records. */
	public void setSequenceLength(char chain, int count) {
		sequenceLengths.put(chain, count);
	}

	/**
	 * After the last record: bonds from distances within each residue and from C to N (O3' to
	 * P) of consecutive polymer residues, secondary structure of the residues, the components.
	 */
	public void finish() {
		for (int k = 0; k < residues.size(); k++) {
			Residue r = residues.get(k), p = k > 0 ? residues.get(k - 1) : null;
			bondByDistance(r, r);
			if (p != null && p.chain == r.chain && !p.het && !r.het) {
				bondByDistance(p, r);
			}
		}
		for (Segment g : segments) {
			boolean in = false;
			for (Residue r : residues) {
				if (r.chain == g.chain) {
					in |= r.id.equals(g.start);
					r.ss = in ? g.type : r.ss;
					if (in && r.id.equals(g.end)) {
						break;
					}
				}
			}
		}
		LinkedHashMap<Character, List<Residue>> chains = new LinkedHashMap<Character, List<Residue>>();
		ArrayList<Residue> water = new ArrayList<Residue>();
		ArrayList<Component> ligands = new ArrayList<Component>();
		for (Residue r : residues) {
			if (!r.het) {
				chains.computeIfAbsent(r.chain, c -> new ArrayList<Residue>()).add(r);
			} else if (WATERS.contains(r.name)) {
				water.add(r);
			} else {
				ligands.add(new HeteroComponent(this, r.name, Collections.singletonList(r)));
			}
		}
		for (List<Residue> c : chains.values()) {
			boolean protein = false;
			for (Residue r : c) {
				protein |= r.type < 20;
			}
			components.add(protein ? new Protein(this, c, components.size()) : new Polymer(this, c, components.size()));
		}
		components.addAll(ligands);
		if (!water.isEmpty()) {
			components.add(new Water(this, water));
		}
	}

	/** Bonds atoms closer than their covalent radii plus 0.4; between two residues only C-N and O3'-P. */
	private void bondByDistance(Residue r, Residue s) {
		for (int a : r.atoms) {
			for (int b : s.atoms) {
				String n = info.get(a).name, m = info.get(b).name;
				if (r == s ? a < b : n.equals("C") && m.equals("N") || n.equals("O3'") && m.equals("P")) {
					MolAtom x = getAtom(a), y = getAtom(b);
					double dx = x.getX() - y.getX(), dy = x.getY() - y.getY(), dz = x.getZ() - y.getZ();
					double d = PeriodicSystem.getCovalentRadius(x.getAtno()) + PeriodicSystem.getCovalentRadius(y.getAtno()) + 0.4;
					if (dx * dx + dy * dy + dz * dz < d * d) {
						addBond(a, b);
					}
				}
			}
		}
	}

	private static class Residue {
		final String name, id;
		final char chain;
		final boolean het;
		final int type;
		int ss = NONE;
		final ArrayList<Integer> atoms = new ArrayList<Integer>();

		Residue(String name, char chain, String id, boolean het) {
			this.name = name;
			this.chain = chain;
			this.id = id;
			this.het = het;
			int t = Arrays.asList(RESIDUE_NAMES).indexOf(name);
			type = t < 0 ? RESIDUE_NAMES.length - 1 : t;
		}
	}

	private static class AtomInfo {
		final String name;
		final float bFactor;
		final Residue residue;

		AtomInfo(String name, float bFactor, Residue residue) {
			this.name = name;
			this.bFactor = bFactor;
			this.residue = residue;
		}
	}

	/** A helix, sheet strand or turn: type and the ids of its first and last residue in the chain. */
	public static class Segment {
		public final int type;
		public final char chain;
		public final String start, end;

		Segment(int type, char chain, String start, String end) {
			this.type = type;
			this.chain = chain;
			this.start = start;
			this.end = end;
		}
	}

	public static class ComponentIterator {
		private final Iterator<Component> it;

		ComponentIterator(Iterator<Component> it) {
			this.it = it;
		}

		public boolean hasNext() {
			return it.hasNext();
		}

		public Component next() {
			return it.next();
		}
	}

	/** A part of the entry: its atoms and the bonds between them as a molecule of its own. */
	public static class Component implements MoleculeIterators.MoleculeInterface {
		private final String name;
		final Molecule mol = new Molecule();
		final AtomInfo[] atomInfo;

		Component(MacroMolecule mm, String name, List<Residue> residues) {
			this.name = name;
			ArrayList<AtomInfo> infos = new ArrayList<AtomInfo>();
			for (Residue r : residues) {
				for (int a : r.atoms) {
					mol.add(mm.getAtom(a));
					infos.add(mm.info.get(a));
				}
			}
			for (int i = 0; i < mm.getBondCount(); i++) {
				MolBond b = mm.getBond(i);
				if (mol.indexOf(b.getAtom1()) >= 0 && mol.indexOf(b.getAtom2()) >= 0) {
					mol.add(b);
				}
			}
			atomInfo = infos.toArray(new AtomInfo[0]);
			mol.setName(name);
		}

		public String getName() {
			return name;
		}

		public int getAtomCount() {
			return mol.getAtomCount();
		}

		public int getHydrogenCount() {
			return mol.getAtomCount() - atoms(false).length;
		}

		/** The component's atoms (shared with the entry) and bonds. */
		public Molecule getMolecule() {
			return mol;
		}

		public AtomIterator getAtomIterator(boolean withHydrogens) {
			return new AtomIterator(this, atoms(withHydrogens));
		}

		public BondIterator getBondIterator(boolean withHydrogens) {
			return new BondIterator(this, withHydrogens);
		}

		/** B-factor, residue, secondary structure, coordinates... by atom index. */
		public MoleculeIterators.AtomPropertyInterface getAtomProperty() {
			return new Properties();
		}

		int[] atoms(boolean withHydrogens) {
			int[] list = new int[mol.getAtomCount()];
			int n = 0;
			for (int i = 0; i < list.length; i++) {
				if (withHydrogens || mol.getAtom(i).getAtno() != 1) {
					list[n++] = i;
				}
			}
			return Arrays.copyOf(list, n);
		}

		public static class AtomIterator implements MoleculeIterators.AtomIteratorInterface {
			final Component c;
			private final int[] list;
			private int pos;

			AtomIterator(Component c, int[] list) {
				this.c = c;
				this.list = list;
			}

			public int getCount() {
				return list.length;
			}

			public int getMaxIndex() {
				return c.mol.getAtomCount();
			}

			public void reset() {
				pos = 0;
			}

			public boolean hasNext() {
				return pos < list.length;
			}

			public void next() {
				pos++;
			}

			public int current() {
				return list[pos];
			}

			public int getCurrentAtomId() {
				return list[pos];
			}

			public int getAtomType() {
				return c.mol.getAtom(list[pos]).getAtno();
			}

			public float getX() {
				return (float) c.mol.getAtom(list[pos]).getX();
			}

			public float getY() {
				return (float) c.mol.getAtom(list[pos]).getY();
			}

			public float getZ() {
				return (float) c.mol.getAtom(list[pos]).getZ();
			}

			public int getSecondaryStructureType() {
				return c.atomInfo[list[pos]].residue.ss;
			}

			/** Residue type id (index into RESIDUE_NAMES) of the current atom. */
			public int getResidueType() {
				return c.atomInfo[list[pos]].residue.type;
			}
		}

		public static class BondIterator implements MoleculeIterators.BondIteratorInterface {
			private final Component c;
			private final ArrayList<MolBond> list = new ArrayList<MolBond>();
			private int pos;

			BondIterator(Component c, boolean withHydrogens) {
				this.c = c;
				for (int i = 0; i < c.mol.getBondCount(); i++) {
					MolBond b = c.mol.getBond(i);
					if (withHydrogens || b.getAtom1().getAtno() != 1 && b.getAtom2().getAtno() != 1) {
						list.add(b);
					}
				}
			}

			public int getCount() {
				return list.size();
			}

			public void reset() {
				pos = 0;
			}

			public boolean hasNext() {
				return pos < list.size();
			}

			public void next() {
				pos++;
			}

			public int getAtomIndex(int end) {
				return c.mol.indexOf(atom(end));
			}

			public int getAtomType(int end) {
				return atom(end).getAtno();
			}

			public float getX(int end) {
				return (float) atom(end).getX();
			}

			public float getY(int end) {
				return (float) atom(end).getY();
			}

			public float getZ(int end) {
				return (float) atom(end).getZ();
			}

			public int getBondType() {
				return list.get(pos).getType();
			}

			public int getResidueType(int end) {
				return c.atomInfo[getAtomIndex(end)].residue.type;
			}

			public int getSecondaryStructureType(int end) {
				return c.atomInfo[getAtomIndex(end)].residue.ss;
			}

			private MolAtom atom(int end) {
				return end == 1 ? list.get(pos).getAtom1() : list.get(pos).getAtom2();
			}
		}

		/** Properties of the component's atoms; a molecule set with setMolecule is not used. */
		private class Properties implements MoleculeIterators.AtomPropertyInterface {
			public void setMolecule(Object m) {
			}

			public int getType(int i) {
				return mol.getAtom(i).getAtno();
			}

			public String getLabel(int i) {
				return mol.getAtom(i).getSymbol();
			}

			public float getCharge(int i) {
				return mol.getAtom(i).getCharge();
			}

			public float getBFactor(int i) {
				return atomInfo[i].bFactor;
			}

			/** From the residue tables of PDBResidues. */
			public float getPartialAtomCharge(int i) {
				return PDBResidues.getPartialCharge(atomInfo[i].residue.name, atomInfo[i].name);
			}

			public int getResidueTypeId(int i) {
				return atomInfo[i].residue.type;
			}

			public int getSecondaryStructureType(int i) {
				return atomInfo[i].residue.ss;
			}

			public float getX(int i) {
				return (float) mol.getAtom(i).getX();
			}

			public float getY(int i) {
				return (float) mol.getAtom(i).getY();
			}

			public float getZ(int i) {
				return (float) mol.getAtom(i).getZ();
			}
		}
	}

	/** One chain. */
	public static class Polymer extends Component {
		private final char chainId;
		private final int chainNumber, residueCount, sequenceResidueCount;

		Polymer(MacroMolecule mm, List<Residue> residues, int chainNumber) {
			super(mm, "Chain " + residues.get(0).chain, residues);
			chainId = residues.get(0).chain;
			this.chainNumber = chainNumber;
			residueCount = residues.size();
			Integer s = mm.sequenceLengths.get(chainId);
			sequenceResidueCount = s == null ? residueCount : s;
		}

		public char getChainId() {
			return chainId;
		}

		/** 0, 1, 2... in file order. */
		public int getChainNumber() {
			return chainNumber;
		}

		public int getResidueCount() {
			return residueCount;
		}

		/** The SEQRES residue count, else the residue count. */
		public int getSequenceResidueCount() {
			return sequenceResidueCount;
		}

		public AtomIterator getAtomIterator(boolean withHydrogens) {
			return new AtomIterator(this, atoms(withHydrogens));
		}

		public BondIterator getBondIterator(boolean withHydrogens) {
			return new BondIterator(this, withHydrogens);
		}

		public static class AtomIterator extends Component.AtomIterator {
			AtomIterator(Component c, int[] list) {
				super(c, list);
			}
		}

		public static class BondIterator extends Component.BondIterator {
			BondIterator(Component c, boolean withHydrogens) {
				super(c, withHydrogens);
			}
		}
	}

	/** A chain with amino acids, and its helices, sheet strands and turns. */
	public static class Protein extends Polymer {
		private final ArrayList<Segment> segments = new ArrayList<Segment>();
		private final int[] cAlphas;

		Protein(MacroMolecule mm, List<Residue> residues, int chainNumber) {
			super(mm, residues, chainNumber);
			for (Segment g : mm.segments) {
				if (g.chain == getChainId()) {
					segments.add(g);
				}
			}
			int[] ca = new int[residues.size()];
			int n = 0;
			for (Residue r : residues) {
				for (int a : r.atoms) {
					if (mm.info.get(a).name.equals("CA")) {
						ca[n++] = mol.indexOf(mm.getAtom(a));
						break;
					}
				}
			}
			cAlphas = Arrays.copyOf(ca, n);
		}

		public AtomIterator getAtomIterator(boolean withHydrogens) {
			return new AtomIterator(this, atoms(withHydrogens));
		}

		public BondIterator getBondIterator(boolean withHydrogens) {
			return new BondIterator(this, withHydrogens);
		}

		/** The C-alpha atoms, one per residue, in chain order. */
		public AtomIterator getCAlphaAtomIterator() {
			return new AtomIterator(this, cAlphas);
		}

		public HelixIterator getHelixIterator() {
			return new HelixIterator(segments);
		}

		public SheetIterator getSheetIterator() {
			return new SheetIterator(segments);
		}

		public TurnIterator getTurnIterator() {
			return new TurnIterator(segments);
		}

		public static class AtomIterator extends Polymer.AtomIterator {
			AtomIterator(Component c, int[] list) {
				super(c, list);
			}

			/** Whether both atoms are in the same residue. */
			public boolean sameResidue(int atomIdxA, int atomIdxB) {
				return c.atomInfo[atomIdxA].residue == c.atomInfo[atomIdxB].residue;
			}
		}

		public static class BondIterator extends Polymer.BondIterator {
			BondIterator(Component c, boolean withHydrogens) {
				super(c, withHydrogens);
			}
		}

		/** The segments of one type, in file order. */
		public static class SegmentIterator {
			private final ArrayList<Segment> list = new ArrayList<Segment>();
			private int pos;

			SegmentIterator(List<Segment> segments, int type) {
				for (Segment g : segments) {
					if (g.type == type) {
						list.add(g);
					}
				}
			}

			public boolean hasNext() {
				return pos < list.size();
			}

			public Segment next() {
				return list.get(pos++);
			}
		}

		public static class HelixIterator extends SegmentIterator {
			HelixIterator(List<Segment> segments) {
				super(segments, HELIX);
			}
		}

		public static class SheetIterator extends SegmentIterator {
			SheetIterator(List<Segment> segments) {
				super(segments, SHEET);
			}
		}

		public static class TurnIterator extends SegmentIterator {
			TurnIterator(List<Segment> segments) {
				super(segments, TURN);
			}
		}
	}

	/** A hetero residue: a ligand, or (as Water) all waters. */
	public static class HeteroComponent extends Component {
		HeteroComponent(MacroMolecule mm, String name, List<Residue> residues) {
			super(mm, name, residues);
		}

		public boolean isLigand() {
			return true;
		}
	}

	public static class Water extends HeteroComponent {
		Water(MacroMolecule mm, List<Residue> residues) {
			super(mm, residues.get(0).name, residues);
		}

		public boolean isLigand() {
			return false;
		}
	}
}
