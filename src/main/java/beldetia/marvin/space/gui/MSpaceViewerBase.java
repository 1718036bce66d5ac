/*
 * Base for viewers that show a sketch panel's molecule in an MSpaceEasy scene and are driven
 * through a string callback. callback sends names starting with get or set to the overridable get
 * and set methods and passes the rest to the scene. createListener builds a listener that rebuilds
 * the scene from a copy of the molecule on each mol property change of the sketch panel, and
 * setSketchPanel attaches it. Subclasses create mspace and pcl before they are used, and autoClean
 * decides how each new molecule is added.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.space.MSpaceEasy;
import beldetia.marvin.util.CallbackIface;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 *  MSpaceViewer is a shell  for the MSpace3D that can be called from MarvinSketch.
 *
 */
public abstract class MSpaceViewerBase implements CallbackIface {
    protected MSpaceViewerBase() {
    }

    protected MSpaceViewerBase(boolean install, URL codebase) {
        this.install = install;
        this.codebase = codebase;
    }

    protected MSpaceViewerBase(boolean install, URL codebase, boolean verbose) {
        this.install = install;
        this.codebase = codebase;
        this.verbose = verbose;
    }

    protected abstract Window getMSpaceViewer(Object parent) throws Exception;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSketchPanel(SketchPanel sp) {
        sketchPanel = sp;
        // Registers whatever pcl holds now, so createListener must have run, as it does when a
        // viewer is built, before the panel is set.
        sketchPanel.addPropertyChangeListener(pcl);
    }

    /**
     * callback - getter or setter
     */
    public Object callback(String method, Object arg) {
        // Unhandled get and set names, and any other name, are forwarded to mspace.
        boolean handled = false;
        // A getter result of null counts as handled, so callback then returns null without
        // forwarding the name to mspace.
        if (method.startsWith("get")) {
            Object o = get(method, arg);
            if (o != null) {
                return o;
            }
            handled = true;
        }
        else if (method.startsWith("set")) {
            // A set name that set does not recognise returns false and falls through to mspace;
            // callback returns null for every set name.
            handled = set(method, arg);
        }

        if (!handled) {
            mspace.callback(method, arg);
        }

        return null;
    }

    /**
     * callback - aka getter
     *
     */
    protected Object get(String method, Object arg) {
        if (method.equals("getMSpaceViewer")) {
            try {
                // Errors while building the window come back as the returned object.
                return getMSpaceViewer(arg);
            }
            catch (Exception e) {
                return e;
            }
        }
        if (method.equals("getTitle")) {
            return getTitle();
        }

        return null;
    }

    /**
     * callback - aka setter
     *
     */
    protected boolean set(String method, Object arg) {
        if (method.equals("setTitle")) {
            setTitle((String) arg);
            return true;
        }
        if (method.equals("setSketchPanel")) {
            setSketchPanel((SketchPanel) arg);
            return true;
        }

        return false;
    }

    protected void createListener() {
        pcl =
                new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The property name is compared ignoring case, and any other property change is
                // ignored.
                if (evt.getPropertyName().equalsIgnoreCase("mol")) {
                    // The rebuild is queued on the Swing event thread and reads sketchPanel when
                    // it runs, not when the event fired.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            mspace.getGraphicScene().removeAllComponents();
                            try {
                                if (autoClean) {
                                    // A clone goes to the scene, so later sketch edits do not
                                    // alter the shown molecule until the next mol event; with
                                    // autoClean off the molecule is added unchanged.
                                    mspace.addMolecule(sketchPanel.getMol().cloneMolecule());
                                }
                                else {
                                    mspace.addMoleculeWithoutChange(sketchPanel.getMol().cloneMolecule(), false);
                                }
                            }
                            catch (Throwable e) {
                                // Any Throwable, including Error subclasses, is reported, and the
                                // scene is still refreshed, leaving it empty after the earlier
                                // clear.
                                mspace.getEventHandler().handleMyErrors(e, "Error passing molecule");
                            }
                            mspace.refresh();
                        }
                    });
                }

            }
        };

    }

    String title;
    boolean install;
    URL codebase;
    boolean verbose = false;
    protected SketchPanel sketchPanel = null;
    protected PropertyChangeListener pcl = null;
    protected MSpaceEasy mspace;
    /**
     * Defaults to true; the Auto Clean3D menu item in the subclass toggles it.
     */
    protected boolean autoClean = true;
}
