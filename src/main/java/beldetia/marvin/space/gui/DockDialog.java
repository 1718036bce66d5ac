/*
 * Shows a small dialog where the user picks one of two comparison methods and then runs docking on
 * the given scene. The constructor builds the panel through initComponents and fixes the dialog
 * size. Pressing go creates the chosen comparison object, hides the dialog and shows a wait cursor
 * on the scene. It then passes the scene and comparison to DockingForMSpace, runs dock(), redraws
 * the scene, restores the cursor and disposes the dialog. Cancel disposes the dialog without
 * docking, and help opens a message box.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.alignment.PairwiseAlignment;
import beldetia.marvin.alignment.PairwiseComparison;
import beldetia.marvin.alignment.PairwiseSimilarity3D;
import beldetia.marvin.space.GraphicScene;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A simple dialog for aligning a molecule on the sole ligand in the cell it was assembled.
 * 
 */
public class DockDialog extends JDialog {
    
    /**
     * The go listener reads this field only when clicked, after the constructor has set it.
     */
    private GraphicScene graphicScene;
    
    /** Constructs a new DockDialog. */
    public DockDialog(GraphicScene graphicScene) {
        setTitle("Alignment to natural ligand");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // construct the dialog
        JPanel contentPane = initComponents();
        setContentPane(contentPane);
        // Set after initComponents, but this is fine because the listeners only read it on a
        // click.
        this.graphicScene = graphicScene;
        setResizable(false);
        setLocationRelativeTo(graphicScene);
        // Preferred, current and minimum sizes are all 280x165 on a non-resizable dialog. pack()
        // then sizes from the preferred size, so it keeps these dimensions.
        Dimension size = new Dimension(280,165);
        setPreferredSize(size);
        setSize(size);
        setMinimumSize(size);
        pack();
    }
    
    private JPanel initComponents() {
        JPanel contentPane = new JPanel(new BorderLayout());
        
        //RADIOBUTTONS:
        ButtonGroup group = new ButtonGroup();
        // Declared final so the anonymous go listener can read the selections at click time.
        final JRadioButton[] radioButtons = {
                new JRadioButton("Full shape alignment"),
                new JRadioButton("Systematic atom matching")
        };
        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.PAGE_AXIS));
        box.setBorder(new TitledBorder("Alignment types"));
        // Adding each button to the ButtonGroup lets only one be selected at a time. The box only
        // lays them out.
        for (int i = 0; i < radioButtons.length; i++) {
            group.add(radioButtons[i]);
            box.add(radioButtons[i]);
        }
        // Preselecting the first button means one button is always selected, so comparison is not
        // left null when go runs.
        radioButtons[0].setSelected(true);
        
        //GO BUTTON:
        JButton go = new JButton("go");
        go.addActionListener(new ActionListener() {
            /** runs the selected alignment */
            public void actionPerformed(ActionEvent e) {
                
                // Declared as Object and cast to PairwiseComparison only when it is handed to the
                // docking step.
                Object comparison = null;
                //radioButtons[0] selected - full shape alignment
                if(radioButtons[0].isSelected()) {
                    comparison = new PairwiseAlignment();
                    ((PairwiseAlignment)comparison).setCount(2);
                }
                //radioButtons[1] selected - atom matching
                if(radioButtons[1].isSelected()) {
                    comparison = new PairwiseSimilarity3D();
                }
                
                //Refreshing
                setVisible(false);
                graphicScene.refresh();
                //Setting wait cursor
                Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
                graphicScene.setCursor(hourglassCursor);
                //Docking
                DockingForMSpace dock = new DockingForMSpace(graphicScene,(PairwiseComparison) comparison);
                // Docking runs on the event thread, so the whole interface is blocked until it
                // returns. The wait cursor is set on the scene, since this dialog is already hidden
                // at that point.
                dock.dock();
                // The scene is updated after dock() returns, so the docking result is drawn before
                // the normal cursor comes back.
                graphicScene.redraw(); graphicScene.refresh();
                //setting default cursor
                Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
                graphicScene.setCursor(normalCursor);
                //dispose the Dialog.
                DockDialog.this.dispose();
            }
        });
        
        //HELP BUTTON:
        JButton help = new JButton("help");
        help.addActionListener(new ActionListener() {
            /** shows help window */
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(DockDialog.this, 
                        "Usage:\nLoad the protein with the natural ligand and add" +
                        " the molecule to align.\nAlternatively: Load two molecules into the same cell select the one that\n" +
                        "should kept frozen and highlight the one to align.", 
                        "Aligns a molecule on the ligand in the active site.", 
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        
        //CANCEL BUTTON:
        JButton cancel = new JButton("cancel");
        cancel.addActionListener(new ActionListener() {
            /** disposes the dialog */
            public void actionPerformed(ActionEvent e) {
                // Closes the dialog without building a comparison or touching the scene.
                DockDialog.this.dispose();
            }
        });
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(cancel);
        // Empty panels work as spacers in the horizontal BoxLayout. They take up the extra width
        // and spread cancel, help and go across the row.
        buttonPanel.add(new JPanel(new BorderLayout()));
        buttonPanel.add(help);
        buttonPanel.add(new JPanel(new BorderLayout()));
        buttonPanel.add(go);
        contentPane.add(box, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        // Adds 10 pixels of padding on every side of the content.
        Border padding = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        contentPane.setBorder(padding);
        return contentPane;
    }
        
}
