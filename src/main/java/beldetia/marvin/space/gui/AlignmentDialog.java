/*
 * A modeless settings dialog for molecule alignment on a scene. Four radio buttons in one group
 * pick the alignment mode, and a middle panel shows text only. Align maps the chosen button to an
 * AlignmentProperties constant, runs a fresh AlignmentForMSpace over the same scene in
 * SELECTED_FLEX mode and then disposes the dialog. Cancel only disposes it.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.space.GraphicScene;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class AlignmentDialog extends JDialog {

    private final GraphicScene graphicScene;
    private AlignmentForMSpace align;


    private ButtonGroup buttonGroup1;
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton2;
    private JRadioButton jRadioButton3;
    private JRadioButton jRadioButton4;

    public AlignmentDialog(GraphicScene graphicScene) {
        // The owner is the nearest Frame that contains the scene, or null if there is none; Swing
        // then uses a shared hidden owner. The false argument makes the dialog modeless, so the
        // scene stays usable while it is open.
        super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, graphicScene), "Detailed alignment settings", false);
        this.graphicScene = graphicScene;
        // The scene is stored before the form is built, so the Align handler always has it.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        JPanel jPanel0 = new JPanel();
        BoxLayout boxLayout= new BoxLayout(jPanel0, BoxLayout.Y_AXIS);
        jPanel0.setLayout(boxLayout);
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();

        // BoxLayout Y_AXIS positions children by alignmentX: this keeps all three panels flush left.
        jPanel1.setAlignmentX(LEFT_ALIGNMENT);
        jPanel2.setAlignmentX(LEFT_ALIGNMENT);
        jPanel3.setAlignmentX(LEFT_ALIGNMENT);

        buttonGroup1 = new ButtonGroup();
        jRadioButton1 = new JRadioButton();
        jRadioButton2 = new JRadioButton();
        jRadioButton3 = new JRadioButton();
        jRadioButton4 = new JRadioButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();

        // Closing the window disposes it the same way Cancel does, and no alignment runs.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jPanel1.setBorder(BorderFactory.createTitledBorder("Alignment options"));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));

        jPanel1.add(new JLabel("Aligment by:"));

        buttonGroup1.add(jRadioButton1);
        // This default, together with the ButtonGroup, keeps exactly one mode selected at all
        // times, because the user cannot clear a selection inside a group.
        jRadioButton1.setSelected(true);
        jRadioButton1.setText("Extended atom types");
        jRadioButton1.setToolTipText("Align only the same atomtypes onto each other.");
        jPanel1.add(jRadioButton1);

        buttonGroup1.add(jRadioButton2);
        jRadioButton2.setText("2D Maximum Common Substructure ");
        jRadioButton2.setToolTipText("Assign atompairs by MCS. Non-MCS atoms are aligned with Extended atomtypes.");
        jPanel1.add(jRadioButton2);

        buttonGroup1.add(jRadioButton3);
        jRadioButton3.setText("Pharmacophore types");
        jRadioButton3.setToolTipText("H-bond donor, acceptor, aromatic, hydrophobic features are aligned ");
        jPanel1.add(jRadioButton3);

        buttonGroup1.add(jRadioButton4);
        jRadioButton4.setText("Shape only");
        jRadioButton4.setToolTipText("Shape only. ");
        jPanel1.add(jRadioButton4);

        // Only jPanel0 goes into the content pane. jPanel2 and jPanel3 are added to it below,
        // which works because pack() runs only at the end.
        jPanel0.add(jPanel1);

        getContentPane().add(jPanel0);

        jPanel2.setBorder(BorderFactory.createTitledBorder("Rigid/Flexible alignment hint"));
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));

        jLabel1.setText("Selected molecules are kept conformationally flexible.");
        jPanel2.add(jLabel1);

        jLabel2.setText("Input conformation is preserved for unselected molecules.");
        jPanel2.add(jLabel2);

        jLabel3.setText("Use tree view to select molecules.");
        jPanel2.add(jLabel3);

        jPanel0.add(jPanel2);

        // The Align and Cancel buttons are centered with a 20-pixel horizontal and 5-pixel
        // vertical gap.
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));

        jButton1.setText("Align");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel3.add(jButton1);

        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel3.add(jButton2);

        jPanel0.add(jPanel3);

        // pack() sizes the dialog to its preferred size, and setResizable(false) then fixes that
        // size.
        pack();
    }//GEN-END:initComponents

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // The chain maps each button to one constant. Because the group always holds one
        // selection, exactly one branch assigns and at is never left null.
        AlignmentProperties at = null;
        if (jRadioButton1.isSelected())
            at = AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE;
        if (jRadioButton2.isSelected())
            at = AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE_MCS;
        if (jRadioButton3.isSelected())
            at = AlignmentProperties.GAUSS_FAST_PHARMACOPHORE;
        if (jRadioButton4.isSelected())
            at = AlignmentProperties.GAUSS_FAST_SHAPE_ONLY;
        // A new aligner is built on each click; the field keeps only the most recent one.
        align = new AlignmentForMSpace(graphicScene);  // create Alignment
        // align() catches its own exceptions and reports them through the scene's event handler,
        // so dispose() runs whether alignment succeeds or fails.
        align.align(at, AlignmentForMSpace.AlignmentFlexMode.SELECTED_FLEX);  // selected is flex, non-selected is anchor
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // Cancel discards the dialog without touching the scene.
        dispose();


    }//GEN-LAST:event_jButton2ActionPerformed


}
