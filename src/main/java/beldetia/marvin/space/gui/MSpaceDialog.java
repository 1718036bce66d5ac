package beldetia.marvin.space.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * MolSpace JDialog-s superclass
 */
public class MSpaceDialog extends JDialog {

	/**
	 * Reset to false at the end of init(), so each constructor always runs init(); the check never
	 * skips it.
	 */
	protected boolean mspaceInit = false;

	/**
	 * Used for positioning dialog
	 */
	protected boolean positioned = false;


	/**
	 * Panel relative to which the dialog is positioned when first shown.
	 */
	protected JPanel owner = null;



    /**
     * Creates a modeless dialog without a title and without a specified
     * Frame owner.  A shared, hidden frame will be set as the owner
     * of the dialog.
     * <p>
     * This constructor sets the component's locale property to the value
     * returned by <code>JComponent.getDefaultLocale</code>.
     *
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     * @see JComponent#getDefaultLocale
     */
    public MSpaceDialog() throws HeadlessException {
        super();

        if (!mspaceInit) init();
    }



    /**
     * Creates a modeless dialog without a title, owned by the
     * frame that contains the specified panel.
     * <p>
     * This constructor sets the component's locale property to the value
     * returned by <code>JComponent.getDefaultLocale</code>.
     *
     * @param owner the <code>JPanel</code> from which the dialog is displayed
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     * @see JComponent#getDefaultLocale
     */
    public MSpaceDialog(JPanel owner) throws HeadlessException {
		// The owner frame is the Frame that contains the panel; if the panel has none, the dialog
		// gets no owner frame.
		super((Frame)SwingUtilities.getAncestorOfClass(Frame.class, owner));
		this.owner = owner;
        if (!mspaceInit) init();
    }



    /**
     * Creates a modeless dialog without a title and
     * with the specified owner dialog.
     *
     * @param owner the owner <code>Dialog</code> from which the dialog is displayed
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public MSpaceDialog(Dialog owner) throws HeadlessException {
        super(owner);
        if (!mspaceInit) init();
    }



    /**
     * Creates a modal or modeless dialog without a title and
     * with the specified owner dialog and modality.
     *
     * @param owner the owner <code>Dialog</code> from which the dialog is displayed
     * @param modal  specifies whether dialog blocks input to other app windows when shown
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public MSpaceDialog(Dialog owner, boolean modal) throws HeadlessException {
        super(owner, modal);

        if (!mspaceInit) init();
    }



    /**
     * Creates a modeless dialog without a title and with the specified owner frame.
     * <p>
     * This constructor sets the component's locale property to the value
     * returned by <code>JComponent.getDefaultLocale</code>.
     *
     * @param owner the owner <code>Frame</code> from which the dialog is displayed
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     * @see JComponent#getDefaultLocale
     */
    public MSpaceDialog(Frame owner) throws HeadlessException {
        super(owner);

        if (!mspaceInit) init();
    }



    /**
     * Creates a modal or modeless dialog without a title and with the specified owner Frame and modality.
     *
     * @param owner the owner <code>Frame</code> from which the dialog is displayed
     * @param modal  specifies whether dialog blocks input to other app windows when shown
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public MSpaceDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);

        if (!mspaceInit) init();
    }



    /**
     * Creates a modeless dialog with the specified title and
     * with the specified owner dialog.
     *
     * @param owner the owner <code>Dialog</code> from which the dialog is displayed
     * @param title  the <code>String</code> to display in the dialog's
     *               title bar
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public MSpaceDialog(Dialog owner, String title) throws HeadlessException {
        super(owner, title);

        if (!mspaceInit) init();
    }



    /**
     * Creates a modal or modeless dialog with the specified
     * title and owner Dialog.
     *
     * @param owner the owner <code>Dialog</code> from which the dialog is displayed
     * @param title the <code>String</code> to display in the dialog's
     *                title bar
     * @param modal  specifies whether dialog blocks input to other app windows when shown
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public MSpaceDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);

        if (!mspaceInit) init();
    }



    /**
     * Creates a modeless dialog with the specified title and with the
     * specified owner frame.
     * <p>
     * This constructor sets the component's locale property to the value
     * returned by <code>JComponent.getDefaultLocale</code>.
     *
     * @param owner the owner <code>Frame</code> from which the dialog is displayed
     * @param title  the <code>String</code> to display in the dialog's
     *                title bar
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     * @see JComponent#getDefaultLocale
     */
    public MSpaceDialog(Frame owner, String title) throws HeadlessException {
        super(owner, title);

        if (!mspaceInit) init();
    }



    /**
     * Creates a modal or modeless dialog with the specified
     * title, owned by the frame that contains the specified panel.
     *
     * @param owner the owner <code>JPanel</code> from which the dialog is displayed
     * @param title the <code>String</code> to display in the dialog's
     *                title bar
     * @param modal  specifies whether dialog blocks input to other app windows when shown
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public MSpaceDialog(JPanel owner, String title, boolean modal) throws HeadlessException {
		super((Frame)SwingUtilities.getAncestorOfClass(Frame.class, owner), title, modal);
		this.owner = owner;
        if (!mspaceInit) init();
    }



    /**
     * Creates a modal or modeless dialog with the specified
     * title and owner Frame.
     *
     * @param owner the owner <code>Frame</code> from which the dialog is displayed
     * @param title the <code>String</code> to display in the dialog's
     *                title bar
     * @param modal  specifies whether dialog blocks input to other app windows when shown
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public MSpaceDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);

        if (!mspaceInit) init();
    }



    /**
     * Creates a modal or modeless dialog with the specified
     * title, owner Dialog, and GraphicsConfiguration.
     *
     * @param owner the owner <code>Dialog</code> from which the dialog is displayed
     *               or <code>null</code> if this dialog has no owner
     * @param title the <code>String</code> to display in the dialog's
     *                title bar
     * @param modal  specifies whether dialog blocks input to other app windows when shown
     * @param gc the <code>GraphicsConfiguration</code> of the target screen device
     *            or <code>null</code>, which results in the default
     *            <code>GraphicsConfiguration</code> being used
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public MSpaceDialog(Dialog owner, String title, boolean modal,
			GraphicsConfiguration gc) throws HeadlessException {
        super(owner, title, modal, gc);

        if (!mspaceInit) init();
    }



    /**
     * Creates a modal or modeless dialog with the specified
     * title, owner Frame, and GraphicsConfiguration.
     *
     * @param owner the owner <code>Frame</code> from which the dialog is displayed or
     *              <code>null</code> if this dialog has no owner
     * @param title the <code>String</code> to display in the dialog's
     *                title bar
     * @param modal  specifies whether dialog blocks user input to other top-level
     *		windows when shown.  If <code>true</code>, modality type property is set to
     *		DEFAULT_MODALITY_TYPE, otherwise the dialog is modeless.
     * @param gc the <code>GraphicsConfiguration</code> of the target screen device
     *            or <code>null</code>, which results in the default
     *            <code>GraphicsConfiguration</code> being used
     * @throws HeadlessException if GraphicsEnvironment.isHeadless()
     * 		returns true.
     * @see java.awt.GraphicsEnvironment#isHeadless
     * @see java.awt.Dialog.ModalityType
     * @see java.awt.Dialog#DEFAULT_MODALITY_TYPE
     */
    public MSpaceDialog(Frame owner, String title, boolean modal,
			GraphicsConfiguration gc) {
        super(owner, title, modal, gc);

        if (!mspaceInit) init();
    }



	/**
	 * Overrides method to use default positioning if specified
	 */
	public void setVisible(boolean b) {
		// Centres on owner only the first time the dialog is shown.
		if (!positioned && b && owner != null) {
			setLocationRelativeTo(owner);
			positioned = true;
		}
		super.setVisible(b);
	}


	/**
 	 * Do common (parameter indep.) initialisations
     * of constructors.
	 */
	protected void init() {

		// Every constructor calls this, so all dialogs built from this class close on Escape.
		handleEsc();

		mspaceInit = false;
	}



	/**
	 * Hides the dialog when Escape is pressed.
	 */
   protected void handleEsc() {
		JRootPane rootPane = getRootPane();
		// Uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so Escape works whichever child component has
		// focus.
		InputMap iMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		ActionMap aMap = rootPane.getActionMap();
		aMap.put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog without disposing it, so it can be shown again in its
				// current state.
				MSpaceDialog.this.setVisible(false);
			}
		});
	}


}
