package beldetia.marvin.space.gui;

import beldetia.marvin.space.GraphicScene;
import beldetia.marvin.space.SurfaceColoring;
import beldetia.marvin.space.SurfaceComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * The toolbar's palette chooser: lists the built-in palettes; choosing one recolours the surfaces
 * coloured by a property (B-factor) and redraws.
 */
public class ColorMapperTool extends JComboBox {

	public ColorMapperTool(final GraphicScene graphicScene) {
		super(SurfaceColoring.getBuiltInPalettes());
		// Set before the listener is added, so the initial choice does not recolour.
		setSelectedIndex(SurfaceColoring.COLOR_MAPPER_BLUE_TO_RED);
		setToolTipText("Palette of the property coloured surfaces");
		// Stops a toolbar layout from stretching the box.
		setMaximumSize(getPreferredSize());
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SurfaceComponent.changePalette(graphicScene, getSelectedIndex());
				graphicScene.refresh();
			}
		});
	}
}
