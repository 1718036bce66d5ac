/*
 * Builds a dialog that shows a 3D scene from an MSpaceEasy object and keeps it in step with a
 * sketch panel. getMSpaceDialog creates the scene and the base class's change listener. It then
 * creates a dialog owned by the nearest Dialog or Frame above the parent, puts the scene's canvas
 * in it, and installs a popup menu whose items send draw type, quality and hydrogen settings to
 * the scene. Each dialog's dispose override clears its own scene and unhooks its own listener from
 * the sketch panel. The string callback reaches getMSpaceDialog through get, in addition to the
 * names the base class handles.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.space.MSpaceEasy;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

public class MSpaceViewer extends MSpaceViewerBase {

    /**
     * Set by createDialog and replaced on every getMSpaceDialog call, so it refers to the newest
     * dialog only.
     */
    JDialog dialog = null;

    public MSpaceViewer(boolean install, URL codebase) {
        super(install, codebase);
        // The title is set after the base constructor runs and is applied to each dialog in
        // getMSpaceDialog, so a setTitle before that call changes it.
        title = "MarvinSpace Viewer";

    }

    public MSpaceViewer(boolean install, URL codebase, boolean verbose) {
        super(install, codebase, verbose);
        title = "MarvinSpace Viewer";
    }

    /**
     * callback - aka getter
     *
     */
    protected Object get(String method, Object arg) {
        // A failure while building the dialog is returned as the result instead of thrown, so a
        // caller of callback gets the exception object and must check its type.
        if (method.equals("getMSpaceDialog")) {
            try {
                return getMSpaceDialog(arg);
            } catch (Exception e) {
                return e;
            }
        }

        return super.get(method, arg);
    }

    /**
     * callback - aka setter
     *
     */
    protected boolean set(String method, Object arg) {
        return super.set(method, arg);
    }

    /**
     * Implements the base class's abstract factory, so the base callback name getMSpaceViewer
     * yields the same kind of dialog as getMSpaceDialog.
     */
    public Window getMSpaceViewer(Object parent) throws Exception {
        return getMSpaceDialog(parent);
    }

    public JDialog getMSpaceDialog(Object parent) throws Exception {

        // The scene and the listener must exist before createDialog, since the dialog's dispose
        // override keeps both.
        mspace = new MSpaceEasy(install, verbose, codebase);
        createListener();

        // A parent that is not a Component fails this cast with a ClassCastException, which the
        // callback path hands back as a value; a null parent finds no ancestor and gives an
        // unowned dialog.
        createDialog((Component) parent);

        dialog.setTitle(title);

        // The canvas goes into the content pane before the size is set and the popup is built, and
        // pack runs last so the dialog is sized with the canvas and menus in place.
        mspace.addCanvas(dialog.getContentPane());
        mspace.setSize(800, 600);

        createMSpacePopupMenu();

        mspace.refresh();

        dialog.pack();

        return dialog;
    }

    /**
     * Creates the popup menu of the MSpace canvas
     *
     */

    private void createMSpacePopupMenu() {
        //create the popup menu
        JPopupMenu popup = new JPopupMenu();
        // Heavyweight popups get their own native window, which keeps the menu visible above
        // native drawing components; the same setting is made on each submenu below.
        popup.setLightWeightPopupEnabled(false);

        JMenuItem bestFit = new JMenuItem("Best fit");
        // The action command, not the label, is what reaches the scene, because the listener
        // passes it to mspace.callback.
        bestFit.setActionCommand("resetAll");

        JMenuItem AboutMSL = new JMenuItem("About MarvinSpace Light");

        popup.add(bestFit);

        bestFit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mspace.callback(e.getActionCommand(), null);
            }
        });

        GuiFactory guiFactory = new GuiFactory();

        //create the ligand draw type menu
        JMenu mol = new JMenu("Draw Type");
        mol.getPopupMenu().setLightWeightPopupEnabled(false);
        String[] ldt = {"Wire", "Ball", "Stick", "Ball and Wire", "Ball and Stick", "Spacefill"};
        ArrayList ligandDrawTypes = new ArrayList();
        // Forwards each item's action command as the Ligand.DrawType value and then redraws the
        // scene.
        ActionListener drawTypeActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mspace.getGraphicScene().processEvent("Ligand.DrawType", evt.getActionCommand());
                mspace.refresh();
            }
        };

        // The cast of item 4 below needs ligandDrawTypes to hold at least five radio items after
        // this call; that item starts out selected.
        JMenu dligandMenu = guiFactory.getRadioButtonMenu("Draw Type", ldt, ligandDrawTypes, drawTypeActionListener);
        ((JRadioButtonMenuItem) ligandDrawTypes.get(4)).setSelected(true);

        //add hydrogens checkboxitem
        JCheckBoxMenuItem addHys = new JCheckBoxMenuItem("Hydrogens", false);
        addHys.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The check state is converted to the text true or false and sent as the
                // Ligand.Hydrogens value.
                mspace.getGraphicScene().processEvent("Ligand.Hydrogens", "" + ((JCheckBoxMenuItem) evt.getSource()).getState());
            }
        });
        // The Hydrogens item sits inside the draw type submenu, not at the top level of the popup.
        dligandMenu.add(addHys);
        popup.add(dligandMenu);

        //create quality menu
        JMenu qualityMenu = new JMenu("Quality");
        qualityMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        //create quality menuitems
        JRadioButtonMenuItem highMenuItem = new JRadioButtonMenuItem("High");
        highMenuItem.setActionCommand("High");

        JRadioButtonMenuItem mediumMenuItem = new JRadioButtonMenuItem("Medium");
        // Medium starts selected, and the button group lets at most one of the three quality items
        // be checked.
        mediumMenuItem.setSelected(true);
        mediumMenuItem.setActionCommand("Medium");

        JRadioButtonMenuItem lowMenuItem = new JRadioButtonMenuItem("Low");
        lowMenuItem.setActionCommand("Low");

        ButtonGroup qualitybg = new ButtonGroup();
        qualitybg.add(highMenuItem);
        qualitybg.add(mediumMenuItem);
        qualitybg.add(lowMenuItem);

        qualityMenu.add(highMenuItem);
        qualityMenu.add(mediumMenuItem);
        qualityMenu.add(lowMenuItem);

        ActionListener qualityActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The action command, High, Medium or Low, is the value of the scene's Quality
                // event, followed by a redraw.
                mspace.getGraphicScene().processEvent("Quality", evt.getActionCommand());
                mspace.refresh();
            }
        };

        highMenuItem.addActionListener(qualityActionListener);
        mediumMenuItem.addActionListener(qualityActionListener);
        lowMenuItem.addActionListener(qualityActionListener);

        popup.add(qualityMenu);

        // auto clean3d
        JCheckBoxMenuItem autoCB = new JCheckBoxMenuItem(
                "Auto Clean3D", autoClean);
        autoCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only the flag changes here; the base listener reads it the next time the
                // sketch's molecule changes, so the molecule already shown is left as it is.
                autoClean = ((JCheckBoxMenuItem) evt.getSource()).getState();
            }
        });

        popup.addSeparator();
        // After the auto clean item, the finished popup is handed to the scene under the name
        // addPopupMenu.
        popup.add(autoCB);

        // end auto clean3d

        mspace.callback("addPopupMenu", popup);

    }

   /**
     *  Creates the dialog; disposing it clears the scene and detaches the sketch panel listener
     *
     * @param parent component whose ancestor Dialog or Frame owns the dialog
     *
     */

    private JDialog createDialog(Component parent) {

        // Owner lookup tries a Dialog ancestor first and falls back to a Frame, so a viewer opened
        // from inside a dialog is owned by that dialog.
        Dialog pd = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, parent);
        // Each dialog keeps its own scene and listener, so closing an older dialog leaves the
        // newer one's alone; the sketch panel is let go only by the newest.
        final MSpaceEasy ms = mspace;
        final PropertyChangeListener l = pcl;

        if (pd != null) {
            dialog = new JDialog(pd) {
                public void dispose() {
                    // Each dispose override clears the scene and detaches the listener so a closed
                    // viewer no longer reacts to sketch edits; the three copies must stay identical.
                    ms.getGraphicScene().removeAllComponents();
                    if (sketchPanel != null) {
                        sketchPanel.removePropertyChangeListener(l);
                        if (l == pcl) sketchPanel = null;
                    }

                    // The cleanup runs before super.dispose, which still releases the dialog's
                    // native window.
                    super.dispose();
                }
            };
        } else {
            Frame pw = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);

            if (pw != null) {
                dialog = new JDialog(pw) {
                    public void dispose() {
                        ms.getGraphicScene().removeAllComponents();
                        if (sketchPanel != null) {
                            sketchPanel.removePropertyChangeListener(l);
                            if (l == pcl) sketchPanel = null;
                        }
                        super.dispose();
                    }
                };
            } else {
                // With neither ancestor found, the dialog has no owner.
                dialog = new JDialog() {
                    public void dispose() {
                        ms.getGraphicScene().removeAllComponents();
                        if (sketchPanel != null) {
                            sketchPanel.removePropertyChangeListener(l);
                            if (l == pcl) sketchPanel = null;
                        }
                        super.dispose();
                    }
                };
            }
        }

        // The same dialog is also stored in the field, which getMSpaceDialog reads instead of this
        // return value.
        return dialog;

    }

}
