package beldetia.marvin.space;

import beldetia.common.util.GeomCalc;
import beldetia.marvin.space.drawing.DefaultSettingsProvider;
import beldetia.marvin.space.gui.MSpaceViewer;
import beldetia.marvin.space.util.GLText;
import beldetia.marvin.space.util.Palette;
import beldetia.marvin.util.ColorPaletteUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeIterators;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.media.opengl.GL2;
import javax.swing.JDialog;

/**
 * Shows calculation results on molecules: each molecule in a cell of its own, titled with its
 * property text, each atom coloured by its value through the palette and labelled with the value.
 */
public class MSpacePluginDisplay extends MSpaceViewer {

	protected Molecule[] molecules;
	/** One list of Float per molecule, one value per atom; may be null. */
	protected ArrayList resultValues;
	/** Decimals of the labels; -1 prints the values as they are. */
	protected int precision = -1;
	protected String palette = "Blue to Red";
	protected String[] propertyTexts;

	public MSpacePluginDisplay(boolean install, URL codebase) {
		super(install, codebase);
	}

	protected boolean set(String method, Object arg) {
		if (method.equals("setMolecules")) {
			molecules = (Molecule[]) arg;
		} else if (method.equals("setResultValues")) {
			resultValues = (ArrayList) arg;
		} else if (method.equals("setPrecision")) {
			precision = ((Integer) arg).intValue();
		} else if (method.equals("setPalette")) {
			palette = (String) arg;
		} else if (method.equals("setPropertyTexts")) {
			propertyTexts = (String[]) arg;
		} else {
			return super.set(method, arg);
		}
		return true;
	}

	/**
	 * The viewer dialog with the molecules on the given background. The palette spans the lowest
	 * to the highest value of all molecules; an unknown palette name gives "Blue to Red".
	 */
	public JDialog getMSpaceDialog(Color background) throws Exception {
		JDialog dialog = getMSpaceDialog((Object) null);
		// Alpha is masked off to leave 24 bits. White gives "#ffffff".
		mspace.getGraphicScene().processEvent("Background.Color", String.format("#%06x", background.getRGB() & 0xffffff));
		float[][] values = new float[molecules.length][];
		// The bounds start inverted so the first value sets both. With no values at all, the
		// palette gets MAX_VALUE to -MAX_VALUE.
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (int i = 0; i < molecules.length; i++) {
			// A molecule without a list gets no values, so it keeps the default colours and has no
			// labels.
			ArrayList list = resultValues != null && i < resultValues.size() ? (ArrayList) resultValues.get(i) : new ArrayList();
			values[i] = new float[list.size()];
			for (int j = 0; j < values[i].length; j++) {
				// Any Number is accepted, not only Float.
				values[i][j] = ((Number) list.get(j)).floatValue();
				min = Math.min(min, values[i][j]);
				max = Math.max(max, values[i][j]);
			}
		}
		Palette p = new Palette(min, max);
		p.clear();
		try {
			p.putColors(ColorPaletteUtil.getBuiltInPalette(palette));
		} catch (IllegalArgumentException e) {
			p.putColors(ColorPaletteUtil.getBuiltInPalette("Blue to Red"));
		}
		for (int i = 0; i < molecules.length; i++) {
			// Molecules that are not 3D get 3D coordinates before they are shown.
			if (molecules[i].getDim() != 3) {
				molecules[i].clean(3);
			}
			// The first molecule uses the existing cell. Each later molecule gets a new cell,
			// which becomes current for addComponent.
			if (i > 0) {
				mspace.getGraphicScene().createNewCell();
			}
			mspace.getEventHandler().addComponent(resultComponent(molecules[i], values[i], p,
				propertyTexts != null && i < propertyTexts.length ? propertyTexts[i] : null), true, null, true);
		}
		return dialog;
	}

	/** The molecule coloured by the values, with each value at its atom and the title in the cell. */
	protected MoleculeComponent resultComponent(final Molecule m, final float[] values, final Palette p, final String title) {
		MoleculeComponent c = new MoleculeComponent(m) {
			public void draw() {
				super.draw();
				if (!visible) {
					return;
				}
				GLText text = new GLText(getGL(), getGLU());
				// Labels are drawn only where both a value and an atom exist.
				for (int i = 0; i < values.length && i < m.getAtomCount(); i++) {
					MolAtom a = m.getAtom(i);
					// Hydrogen labels follow the hydrogen display setting.
					if (a.getAtno() != 1 || visibleMolecule.drawHydrogens) {
						int pos = GeomCalc.newVector(a.getX(), a.getY(), a.getZ());
						// -1 uses Float's own text. Otherwise Locale.US keeps the decimal point,
						// so precision 2 turns 0.1234 into "0.12".
						text.drawLabel(GL2.GL_RENDER, 0, 0, pos, precision < 0 ? "" + values[i]
							: String.format(Locale.US, "%." + precision + "f", values[i]));
						GeomCalc.deleteVector(pos);
					}
				}
				if (title != null) {
					text.drawLabelRelatively(GL2.GL_RENDER, 0, 0, 4, 24, title, 0, 0);
				}
			}
		};
		c.visibleMolecule.settingsProvider = new DefaultSettingsProvider(c.visibleMolecule) {
			public byte[] getColor(MoleculeIterators.AtomIteratorInterface ai, MoleculeIterators.MoleculeInterface mol) {
				// Atoms beyond the values keep the default colour.
				return ai.current() < values.length ? p.getByteColor(values[ai.current()]) : super.getColor(ai, mol);
			}

			public byte[] getColor(MoleculeIterators.MoleculeInterface mol, MoleculeIterators.BondIteratorInterface bi, int end) {
				int i = bi.getAtomIndex(end);
				return i < values.length ? p.getByteColor(values[i]) : super.getColor(mol, bi, end);
			}

			public boolean drawBondOnePiece(MoleculeIterators.BondIteratorInterface bi) {
				// A bond is drawn as one piece only when both halves have the same colour.
				return Arrays.equals(getColor(bi, 1), getColor(bi, 2));
			}
		};
		return c;
	}
}
