package beldetia.marvin.space;

import beldetia.marvin.space.drawing.gl.def.GLBase;
import beldetia.struc.MoleculeIterators;

import java.util.Collections;
import java.util.List;

/**
 * A component of a graphic cell: a molecule, a surface, a monitor. Components draw themselves on
 * the GL thread with the shared gl object.
 */
public class GraphicComponent extends GLBase {

	protected boolean visible = true;
	protected CellOrComponentId id;

	/**
	 * Draws the component; it does not check visible itself.
	 */
	public void draw() {
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Shows or hides one part; a component without parts shows or hides itself. */
	public void setVisible(int part, boolean visible) {
		// The base class has no parts, so it ignores part.
		setVisible(visible);
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * An element standing for the whole component.
	 */
	public ComponentElement getComponentElement() {
		return new ComponentElement(this, 0, 0);
	}

	/**
	 * Writes the element's x, y, z into c: an atom of the visible molecule its part id names (the
	 * first for -1), else the origin.
	 */
	public void getCoordinates(ComponentElement e, float[] c) {
		// The coordinates stay at the origin when there is no visible molecule or no atom matches.
		c[0] = c[1] = c[2] = 0;
		List<VisibleMolecule> vms = getVisibleMolecules();
		MoleculeIterators.AtomIteratorInterface it = vms.isEmpty() ? null
			: vms.get(Math.max(0, e.getComponentPartId())).molecule.getAtomIterator(true);
		for (; it != null && it.hasNext(); it.next()) {
			// Element indexes are iterator indexes, the same ones pick stores.
			if (it.current() == e.getElementIndex()) {
				c[0] = it.getX();
				c[1] = it.getY();
				c[2] = it.getZ();
				return;
			}
		}
	}

	public String getDescription(ComponentElement e) {
		return getName();
	}

	public boolean isVisible(ComponentElement e) {
		return visible;
	}

	public CellOrComponentId getId() {
		return id;
	}

	public void setId(CellOrComponentId id) {
		this.id = id;
	}

	/** The name shown in the component tree. */
	public String getName() {
		return getClass().getSimpleName();
	}

	/** The box around the component, or null when it has no extent. */
	public BoundingBox getBoundingBox() {
		return null;
	}

	/** The displayed molecules whose settings the scene keys change. */
	public List<VisibleMolecule> getVisibleMolecules() {
		return Collections.emptyList();
	}

	/** Frees the GL resources; runs on the GL thread. */
	public void cleanup() {
	}

	public String toString() {
		return getName();
	}
}
