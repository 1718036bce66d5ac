/* Stand-in for the outside chemistry library's atom: a small working replacement written for this project. */
package beldetia.struc;

/**
 * An atom: atomic number, position, formal charge and an optional alias label.
 */
public class MolAtom {
	protected int atno;
	protected double x, y, z;
	protected int charge;
	protected String aliasstr;

	public MolAtom(int atno, double x, double y, double z) {
		this.atno = atno;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getAtno() {
		return atno;
	}

	public String getSymbol() {
		return PeriodicSystem.getSymbol(atno);
	}

	/** The alias label, or null when the element symbol is shown. */
	public String getAliasstr() {
		return aliasstr;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int c) {
		charge = c;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public DPoint3 getLocation() {
		return new DPoint3(x, y, z);
	}

	/** Copies the location into p. */
	public void getLocation(DPoint3 p) {
		p.x = x;
		p.y = y;
		p.z = z;
	}

	public void setLocation(DPoint3 p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	/** A copy of this atom, without bonds. */
	public MolAtom cloneAtom() {
		MolAtom a = new MolAtom(atno, x, y, z);
		a.charge = charge;
		a.aliasstr = aliasstr;
		return a;
	}
}
