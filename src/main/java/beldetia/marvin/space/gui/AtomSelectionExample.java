/*
 * A standalone demo that loads one molecule file into a viewer canvas inside a frame. It prints
 * each selected atom's index, atomic number and symbol whenever the scene reports a "selection"
 * property change.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.space.MSpaceEasy;
import beldetia.marvin.space.MoleculeComponent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JFrame;

public class AtomSelectionExample extends JFrame{

	MSpaceEasy mspace;
	MoleculeComponent mc = null;
	
	public static void main(String[] args) {
		new AtomSelectionExample();
	}
	
	public AtomSelectionExample() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(500,500);
		setTitle("MarvinSpace Atom Selection Example");
		try {
			// If the viewer cannot be created, the stack trace is printed and the constructor
			// returns without ever showing the frame.
			mspace = new MSpaceEasy(true);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mspace.setSize(500,500);
		mspace.addCanvas(this.getContentPane());
		
		try {
			
			// The path is hard-coded. Only the first returned component is watched.
			ArrayList mols = mspace.openMolecule("C:/data/mol/1ETR_lig.mol");
			mc = (MoleculeComponent)mols.get(0);
			mspace.getGraphicScene().addPropertyChangeListener(new PropertyChangeListener(){

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Other property changes are ignored.
					if (!evt.getPropertyName().equals("selection")) return;
					boolean[] atomSelections = mc.getAtomSelections();
					for (int i = 0; i < atomSelections.length; i++) {
						if (atomSelections[i]) {
							System.out.println(i + "th atom is selected: " + mc.getSelectedAtom(i).getAtno() + " " + mc.getSelectedAtom(i).getSymbol());	
						}
					}	
					System.out.println("=============");
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// pack() resizes the frame to its preferred size, replacing the earlier setSize.
		pack();
		this.setLocationRelativeTo(null);
		setVisible(true);
	}
}
