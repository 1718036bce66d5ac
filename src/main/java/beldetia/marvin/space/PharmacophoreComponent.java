package beldetia.marvin.space;

import beldetia.struc.MoleculeIterators;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLUquadric;

/**
 * A pharmacophore point, a translucent sphere, or arrow, a shaft with a head pointing from its atom
 * away from the atom's bonded neighbours. The Resize control changes its size.
 */
public class PharmacophoreComponent extends GraphicComponent {

	protected float[] position = new float[3];
	/** The unit direction of an arrow; null for a point. */
	protected float[] direction;
	/** The sphere radius, or the arrow length / 2. */
	protected float size = 1;

	/**
	 * Places a point or an arrow on the atom.
	 */
	public PharmacophoreComponent(ComponentElement atom, boolean arrow) {
		atom.getCoordinates(position);
		if (!arrow) {
			return;
		}
		direction = new float[3];
		// A negative part id falls back to the first visible molecule.
		VisibleMolecule vm = atom.getComponent().getVisibleMolecules().get(Math.max(0, atom.getComponentPartId()));
		MoleculeIterators.BondIteratorInterface b = vm.molecule.getBondIterator(true);
		// Adds up the vectors from each bonded neighbour (the bond's other end, 3 - end) to the
		// atom.
		for (; b.hasNext(); b.next()) {
			for (int end = 1; end <= 2; end++) {
				if (b.getAtomIndex(end) == atom.getElementIndex()) {
					direction[0] += position[0] - b.getX(3 - end);
					direction[1] += position[1] - b.getY(3 - end);
					direction[2] += position[2] - b.getZ(3 - end);
				}
			}
		}
		float l = (float) Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1] + direction[2] * direction[2]);
		// With no bonds, or neighbours that cancel out, the sum has no length, so the arrow points
		// along +z.
		direction = l < 1e-4f ? new float[] {0, 0, 1} : new float[] {direction[0] / l, direction[1] / l, direction[2] / l};
	}

	public void draw() {
		if (!visible) {
			return;
		}
		GLUquadric q = glu.gluNewQuadric();
		gl.glPushMatrix();
		gl.glTranslatef(position[0], position[1], position[2]);
		gl.glEnable(GL2.GL_BLEND);
		// Depth writes are off so the translucent shape does not hide what is drawn after it.
		gl.glDepthMask(false);
		if (direction == null) {
			gl.glColor4f(0.3f, 0.6f, 1f, 0.4f);
			glu.gluSphere(q, size, 24, 16);
		} else {
			// turns +z onto the direction
			double angle = Math.toDegrees(Math.acos(direction[2]));
			boolean onZ = Math.abs(direction[2]) > 0.999;
			// Rotates about z × direction = (-dy, dx, 0). On the z axis that axis vanishes, so x
			// is used: 0° for +z, 180° for -z.
			gl.glRotated(angle, onZ ? 1 : -direction[1], onZ ? 0 : direction[0], 0);
			gl.glColor4f(1f, 0.5f, 0.1f, 0.7f);
			// Shaft 1.4 and head 0.6 times size add up to 2 * size, the full arrow length.
			glu.gluCylinder(q, 0.12 * size, 0.12 * size, 1.4 * size, 12, 1);
			gl.glTranslated(0, 0, 1.4 * size);
			glu.gluDisk(q, 0, 0.35 * size, 12, 1);
			glu.gluCylinder(q, 0.35 * size, 0, 0.6 * size, 12, 1);
		}
		gl.glDepthMask(true);
		gl.glDisable(GL2.GL_BLEND);
		gl.glPopMatrix();
		glu.gluDeleteQuadric(q);
	}

	/** Scales the point or arrow; it does not shrink below a fifth of an ångström. */
	public void resize(float factor) {
		// For example, 0.3 scaled by 0.5 gives 0.2, not 0.15.
		size = Math.max(0.2f, size * factor);
	}

	public void getCoordinates(ComponentElement e, float[] c) {
		System.arraycopy(position, 0, c, 0, 3);
	}

	public String getName() {
		return direction == null ? "Pharmacophore point" : "Pharmacophore arrow";
	}
}
