/*
 * Applet that reads its configuration from HTML parameters and builds a 3D view in its content
 * pane. Parameter values are decoded through EncodingUtil.decodeJs. init feeds them to the public
 * setters, which accumulate molecules, result values, property texts, precision and palette in
 * fields. create then passes those fields to an MSpacePluginDisplay. If no molecule was loaded,
 * create instead attaches an MSpaceEasy canvas. The setters must run before create, which only
 * reads the fields.
 */
package beldetia.marvin.space.gui;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.space.MSpaceEasy;
import beldetia.marvin.space.MSpacePluginDisplay;
import beldetia.marvin.util.text.EncodingUtil;
import beldetia.struc.Molecule;
import beldetia.util.StringUtil;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JApplet;

public class PluginApplet extends JApplet {
	Molecule[] mols = null;
	int precision = -1;
	String palette = "Blue to Red";
    ArrayList resultValues = null;
    String[] propertyTexts = null;

	MSpaceEasy mspace;
	
	/**
	 * Turns on JOGL verbose output. In a sandbox without permission, the SecurityException is
	 * printed and construction continues.
	 */
	public PluginApplet() {
		try {
			System.setProperty("jogl.verbose", "true");
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public String getParameter(String name) {
		String value = super.getParameter(name);
		return value != null ? EncodingUtil.decodeJs(value) : null;
	}
	
    //------ set properties ---------------------------------------------
    public void setMolecule(String mol) {
        try {
            ArrayList molecules = new ArrayList();
            MolInputStream mis = MSpaceEasy.getMolInputStream(mol);
            MolImporter mi;
            if (mis.getFormat().equals("cube")) {
                mi = new MolImporter(mis, "f2.2,V");
            } else {
                mi = new MolImporter(mis);
            }
            Molecule molecule;
            while (null != (molecule = mi.read())) {
                molecules.add(molecule);
            }
            Molecule[] mols = new Molecule[molecules.size()];
            molecules.toArray(mols);
            putToMoleculeArray(mols);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends rather than replaces, so repeated calls build one list. For example, 2 stored plus 3
     * new gives 5, with the new ones at indexes 2 to 4. Null or empty input is ignored.
     */
    private void putToMoleculeArray(Molecule[] mols) {
        if (mols == null || mols.length == 0) {
            return;
        }
        if (this.mols == null) {
            this.mols = new Molecule[mols.length];
            System.arraycopy(mols, 0, this.mols, 0, mols.length);
        } else {
            Molecule[] newMols = new Molecule[mols.length + this.mols.length];
            System.arraycopy(this.mols, 0, newMols, 0, this.mols.length);
            System.arraycopy(mols, 0, newMols, this.mols.length, mols.length);
            this.mols = newMols;
        }
    }


   public void setMolecules(String mols, String separator) {
       String[] molecules = StringUtil.split(mols, separator);
        for (int i = 0; i < molecules.length; i++) {
            setMolecule(molecules[i]);
        }
   }

	/**
	 * Adds one comma-separated list of floats as a single entry: "1.5,2" becomes [1.5, 2.0]. A bad
	 * number throws NumberFormatException before anything is added.
	 */
	public void setResultValue(String resultValue) {
        if (resultValues == null) {
            resultValues = new ArrayList();
        }
		String[] values = StringUtil.split(resultValue, ",");
        ArrayList valueList = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            valueList.add(Float.valueOf(values[i]));
        }
        resultValues.add(valueList);
	}

	/**
	 * Clears earlier values, then treats each ";"-separated group as one setResultValue call. For
	 * example, "1,2;3" gives [[1.0, 2.0], [3.0]].
	 */
	public void setResultValues(String resultValues) {
        this.resultValues = new ArrayList();
		String[] values = StringUtil.split(resultValues, ";");
        for (int i = 0; i < values.length; i++) {
            setResultValue(values[i]);
        }
	}

	public void setPropertyText(String pt) {
        propertyTexts = new String[1];
        propertyTexts[0] = pt;
	}

	public void setPropertyTexts(String pt) {
        propertyTexts = StringUtil.split(pt, ";");
	}

	/**
	 * Throws NumberFormatException on non-integer text. When this is never called, the -1 default
	 * is passed to the display.
	 */
	public void setPrecision(String p) {
		precision = Integer.valueOf(p).intValue();
	}

	public void setPalette(String palette) {
		this.palette = palette;
	}

	public void init() {
		// The single "molecule" parameter takes precedence. The plural parameters are read only
		// when it is absent. Any exception skips the create call below, leaving the applet empty.
		try {
			String mol = getParameter("molecule");
			if (mol != null) {
				setMolecule(mol);
				String resultValue = getParameter("resultValue");
				if (resultValue != null) {                    
					setResultValue(resultValue);
				}
				String propertyText = getParameter("propertyText");
				if (propertyText != null) {
					setPropertyText(propertyText);
				}
			} else {
				String mols = getParameter("molecules");
				if (mols != null) {
                    String molSeparator = getParameter("molSeparator");
                    setMolecules(mols, molSeparator);
                }
                String resultValues = getParameter("resultValues");
				if(resultValues != null) {
					setResultValues(resultValues);
				}
                String propertyTexts = getParameter("propertyTexts");
                if (propertyTexts != null) {
                    setPropertyTexts(propertyTexts);
                }
			}
			String precision = getParameter("precision");
			if(precision != null) {
                setPrecision(precision);
			}
			String palette = getParameter("palette");
			if(palette != null) {
				setPalette(palette);
			}
			create();
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void create() {
		try {
			if(mols != null) {
				// Each field is handed over by callback name. resultValues and propertyTexts may
				// still be null here.
				MSpacePluginDisplay mspd = new MSpacePluginDisplay(true, getCodeBase());
                mspd.callback("setMolecules", mols);
                mspd.callback("setResultValues", resultValues);
                mspd.callback("setPrecision", new Integer(precision));
                mspd.callback("setPalette", palette);
                mspd.callback("setPropertyTexts", propertyTexts);                
 				setContentPane(mspd.getMSpaceDialog(Color.black).getContentPane());
			} else {
				mspace = new MSpaceEasy(true, false, getCodeBase());
				mspace.addCanvas(getContentPane());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
