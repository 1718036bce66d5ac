/* Stand-in for the outside chemistry library's sketcher host panel: a small working replacement written for this project. */
package beldetia.marvin.sketch.swing;

import javax.swing.JPanel;

import beldetia.struc.Molecule;

/**
 * A panel holding the sketched molecule; a new molecule fires the property change "mol".
 */
public class SketchPanel extends JPanel {
	private Molecule mol;

	public Molecule getMol() {
		return mol;
	}

	public void setMol(Molecule mol) {
		Molecule old = this.mol;
		this.mol = mol;
		firePropertyChange("mol", old, mol);
	}
}
