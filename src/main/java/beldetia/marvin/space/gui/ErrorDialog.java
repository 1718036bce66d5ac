/*
 * Builds an error dialog with the context as a label above a read-only, word-wrapped, scrollable
 * message and an OK button that disposes it. The constructor does not show the dialog; the caller
 * must make it visible.
 */
package beldetia.marvin.space.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an error: where it happened and the message.
 */
public class ErrorDialog extends JDialog {

	public ErrorDialog(Frame owner, String title, String context, String message, boolean modal) {
		super(owner, title, modal);
		JTextArea text = new JTextArea(message, 4, 40);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(new JLabel(context), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Packing first sizes the dialog to the 4-row, 40-column text area, so centring on the
		// owner uses the final size.
		pack();
		setLocationRelativeTo(owner);
	}
}
