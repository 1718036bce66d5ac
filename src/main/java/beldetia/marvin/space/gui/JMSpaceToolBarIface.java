/*
 * Common contract for both toolbars. JToolBar subclasses already inherit getBounds and
 * paintImmediately from JComponent.
 */
package beldetia.marvin.space.gui;

import java.awt.Rectangle;

import javax.swing.JSpinner;

public interface JMSpaceToolBarIface {
	public void controlOff();
	public ColorMapperTool getPaletteChooser();
	public JSpinner getJSpinner();
	public Rectangle getBounds();
	public void paintImmediately(Rectangle rect);
	public void setNearClipValue(int v);
	public void measureOff();
}
