/*
 * Rotates one side of a molecule around the bond between two chosen atoms. setComponent loads the
 * connection table into GraphPartitions. setAtoms then splits the graph at the bond and stores the
 * bond direction and midpoint as GeomCalc vector handles. control applies a torsion to one
 * partition, or to the other one after flip. It changes nothing when the bond does not split the
 * graph.
 */
package beldetia.marvin.space.monitor;

import beldetia.common.util.GeomCalc;
import beldetia.marvin.space.Colors;
import beldetia.marvin.space.GraphicComponent;
import beldetia.marvin.space.MoleculeComponent;
import beldetia.marvin.space.util.GraphPartitions;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

public class DihedralControl extends Control {

	protected int atomA, atomB, center, bond;
	private GraphPartitions gp = new GraphPartitions();
	private boolean canControl = false;
	boolean flipped = false;


	public DihedralControl(DihedralMonitor monitor) {
		this.monitor = monitor;
	}

	public void finalize() {
		GeomCalc.deleteVector(center);
		GeomCalc.deleteVector(bond);
	}
	
	/**
	 * Call after setComponent, since partitioning needs the graph and the atom coordinates come
	 * from the component. bond is the unit vector from atomA to atomB. center is their midpoint.
	 */
	public void setAtoms(int atomA, int atomB) {
		this.atomA = atomA;
		this.atomB = atomB;
		canControl = gp.partition(this.atomA, this.atomB);
		MoleculeComponent mc = (MoleculeComponent)component;
		int a = GeomCalc.newVector(mc.getAtomProperty().getX(atomA),
			mc.getAtomProperty().getY(atomA), 
			mc.getAtomProperty().getZ(atomA));
		int b = GeomCalc.newVector(mc.getAtomProperty().getX(atomB),
			mc.getAtomProperty().getY(atomB), 
			mc.getAtomProperty().getZ(atomB));
		bond = GeomCalc.sub(b, a);
		GeomCalc.normalize(bond);
		center = GeomCalc.add(a, b);
		GeomCalc.scale(center, 0.5f);
		GeomCalc.deleteVector(a);
		GeomCalc.deleteVector(b);
	}

	public void flip() {
		flipped = !flipped;
	}

	public void setComponent(GraphicComponent gc) {
		component = (MoleculeComponent)gc;
		gp.setGraph(((MoleculeComponent)gc).getMolecule().getCtab());
	}

	public void control(int v) {// torsion only if the bond splits the graph
		if(!canControl) {
			return;
		}
		MoleculeComponent mc = (MoleculeComponent)component;
		if(flipped) {
			mc.torsion(v, GeomCalc.getVector(bond), GeomCalc.getVector(center),
			gp.getSecondPartition());
		} else {
			mc.torsion(v, GeomCalc.getVector(bond), GeomCalc.getVector(center),
			gp.getFirstPartition());
		}
		if(mc.getMacroMoleculeComponent() != null) {// propagate the changed coordinates
			mc.getMacroMoleculeComponent().notifyCoordinateChange();
		}
	}

	public void control(int x, int y) {}

	void draw(GL2 gl, GLU glu) {}

	void drawAxes(GL2 gl) {}

	/**
	 * Uses a brighter version of the label colour. If brightening leaves the colour unchanged, for
	 * example when it is already at full intensity, it falls back to a darker one. Without a label
	 * the colour is yellow.
	 */
	public byte[] getColor() {
		if(((DihedralMonitor)monitor).label != null) {
			byte[] labelColor = ((DihedralMonitor)monitor).label.getForegroundColor();
			byte[] brighter = Colors.brighter(labelColor);
			return Colors.equals(brighter, labelColor) ? Colors.darker(labelColor) : brighter;
		}
		return Colors.yellow;
	}
}
