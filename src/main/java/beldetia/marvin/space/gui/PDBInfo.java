/*
 * Shows a dialog with a read-only, scrollable summary of one macromolecule. The constructor stores
 * the molecule, and createGUI then fills a styled text pane with bold field labels and plain
 * values. It first writes the header fields, then one block per component from the molecule's
 * component iterator. A bold name label sits above the text and a Close button below it. The
 * insert helpers append to the shared doc and attrs fields, which createGUI sets before any text
 * is written.
 */
package beldetia.marvin.space.gui;

import beldetia.struc.MacroMolecule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class PDBInfo extends MSpaceDialog {

    private static final String NL = System.getProperty("line.separator");

    JButton close;

    MacroMolecule mm = null;
    Document doc = null;
    SimpleAttributeSet[] attrs = null;

    /**
     * The owner is the nearest Frame that contains parent. mm must be assigned before createGUI,
     * which reads it. pack runs before setLocationRelativeTo so that centring uses the final size.
     */
    public PDBInfo(Component parent, MacroMolecule mm) throws Exception {
        super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent),
              "Macromolecule Information");
        this.mm = mm;
        createGUI();
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Appends plain text at the current end of the document, so text appears in call order. Needs
     * doc and attrs to be set, which createGUI does first.
     */
    private void insert(String s) throws Exception {
        doc.insertString(doc.getLength(), s, attrs[0]);
    }

    /**
     * Same as insert, but uses the bold attribute set. Callers pair it with insert to produce
     * "Label: value" runs.
     */
    private void insertBold(String s) throws Exception {
        doc.insertString(doc.getLength(), s, attrs[1]);
    }

    /**
     * Throws if the pane's document is not an AbstractDocument. The JTextPane default,
     * DefaultStyledDocument, is one, so the normal path is the first branch.
     */
    private void createGUI() throws Exception {
        JLabel name = new JLabel(mm.getName());
        name.setFont(name.getFont().deriveFont(Font.BOLD));
        name.setHorizontalAlignment(SwingConstants.CENTER);
        JTextPane textPane = new JTextPane();
        StyledDocument pdoc = textPane.getStyledDocument();
        if (pdoc instanceof AbstractDocument) {
            doc = (AbstractDocument)pdoc;

            attrs = new SimpleAttributeSet[2];
            attrs[0] = new SimpleAttributeSet();
            // The bold set copies the plain set, so any later shared styling added to attrs[0]
            // before this line would carry over to labels.
            attrs[1] = new SimpleAttributeSet(attrs[0]);
            StyleConstants.setBold(attrs[1], true);

            insertBold("Header: ");
            insert(mm.getHeader() + NL);
            insertBold("Title: ");
            insert(mm.getTitle() + NL);
            insertBold("Source: ");
            insert(mm.getSource() + NL);
            insertBold("Keywords: ");
            insert(mm.getKeywords() + NL);
            insertBold("Exp. data: ");
            insert(mm.getExpData() + NL);
            insertBold("Author: ");
            insert(mm.getAuthor() + NL);

            MacroMolecule.ComponentIterator it = mm.getIterator();
            for (;it.hasNext();) {
                MacroMolecule.Component comp = it.next();
                // Every component gets its bold name. A hetero component that is neither a ligand
                // nor water gets only its name and a line break.
                insertBold(comp.getName());
                if (comp instanceof MacroMolecule.Polymer) {
                    insert(": " + comp.getAtomCount() + " atom(s)");
                    // Bond and hydrogen counts are shown only when non-zero. For example, 1200
                    // atoms, 1220 bonds and no hydrogens gives "A: 1200 atom(s), 1220 bond(s)",
                    // followed by an indented residue line.
                    if (comp.getBondIterator(true).getCount() > 0) {
                        insert(", " + comp.getBondIterator(true).getCount() + " bond(s)");
                    }
                    if (comp.getHydrogenCount() > 0) {
                        insert(", " + comp.getHydrogenCount() + " hydrogens");
                    }

                    MacroMolecule.Polymer poly = (MacroMolecule.Polymer) comp;
                    insert(NL + "   " + poly.getResidueCount() + " residues, ");
                    insert(poly.getSequenceResidueCount() + " sequence residues");

                    if (comp instanceof MacroMolecule.Protein) {
                        MacroMolecule.Protein prot = (MacroMolecule.Protein) comp;
                        MacroMolecule.Protein.HelixIterator helixIt = prot.getHelixIterator();
                        // The helix, sheet and turn iterators expose no count here, so each is
                        // drained and c counts its steps. c is reset before each iterator.
                        int c = 0;
                        for (;helixIt.hasNext();++c) {
                            helixIt.next();
                        }
                        insert(NL + "   " + c + " helices, ");
                        MacroMolecule.Protein.SheetIterator sheetIt = prot.getSheetIterator();
                        c = 0;
                        for (;sheetIt.hasNext();++c) {
                            sheetIt.next();
                        }
                        insert(c + " sheets, ");
                        MacroMolecule.Protein.TurnIterator turnIt = prot.getTurnIterator();
                        c = 0;
                        for (;turnIt.hasNext();++c) {
                            turnIt.next();
                        }
                        insert(c + " turns");

                    }
                } else if (comp instanceof MacroMolecule.HeteroComponent) {
                    MacroMolecule.HeteroComponent het = (MacroMolecule.HeteroComponent) comp;
                    if (het.isLigand()) {
                        insert(": " + comp.getAtomCount() + " atom(s)");
                        if (comp.getBondIterator(true).getCount() > 0) {
                            insert(", " + comp.getBondIterator(true).getCount() + " bond(s)");
                        }
                        if (comp.getHydrogenCount() > 0) {
                            insert(", " + comp.getHydrogenCount() + " hydrogens");
                        }
                    } else if (het instanceof MacroMolecule.Water) {
                        // For water, the atom count is reported as the number of molecules.
                        insert(": " + comp.getAtomCount() + " molecule(s)");
                    }
                }
                insert(NL);
            }
            // After all the appends the caret sits at the end. Moving it to 0 makes the scroll
            // pane open at the top.
            textPane.setCaretPosition(0);
            textPane.setEditable(false);
            JScrollPane scrollPane = new JScrollPane(textPane);
            scrollPane.setPreferredSize(new Dimension(500,400));

            close = new JButton("Close");
            close.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);
                        dispose();
                    }
                });
            JPanel mainPanel = new JPanel();
            // Stacks the label, the text area and the button vertically in that order.
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(name);
            mainPanel.add(scrollPane);
            mainPanel.add(close);
            setContentPane(mainPanel);
        } else {
            throw new Exception("Error creating abstract document");
        }
    }
}
