package beldetia.marvin.space.gui;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Builds menu parts of the viewer.
 */
public class GuiFactory {

	/**
	 * A menu of radio button items, one per label; the label is the action command.
	 *
	 * @param outItems receives the items in label order
	 */
	public JMenu getRadioButtonMenu(String title, String[] labels, List outItems, ActionListener listener) {
		JMenu menu = new JMenu(title);
		// A heavyweight popup, so the menu shows above heavyweight components such as a GL canvas.
		menu.getPopupMenu().setLightWeightPopupEnabled(false);
		// One group makes the items mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		for (String label : labels) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(label);
			// One listener can tell the items apart by the label.
			item.setActionCommand(label);
			item.addActionListener(listener);
			group.add(item);
			menu.add(item);
			outItems.add(item);
		}
		return menu;
	}
}
