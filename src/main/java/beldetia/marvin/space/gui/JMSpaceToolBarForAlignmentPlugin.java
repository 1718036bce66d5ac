/*
 * Builds a reduced toolbar for the alignment plugin view. It holds the three measurement toggles,
 * the depth-cue and clipping sliders, and a read-only field that shows a 3D similarity score given
 * at construction. It fills the same interface as the full toolbar, so callers can switch tools
 * off and shift the near clip plane through either one. Members with no counterpart here are empty
 * or return null. Slider changes reach the GraphicScene as near and far string events followed by
 * a refresh, and measurement clicks go to the scene's event handler.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.space.GraphicScene;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.gnf.jext.swing.JDualThumbSlider;

public class JMSpaceToolBarForAlignmentPlugin extends JToolBar
    implements JMSpaceToolBarIface {

	public final static float FONTSIZE=9.f;

	/**
	 * Built in field initializers, which run after super() and before the constructor body adds
	 * these buttons.
	 */
	private JToggleButton distanceMonitor=makeNavigationButton("images/distance.png",
	 "Distance", "Measure distance of two atoms", "Distance");
	private JToggleButton angleMonitor=makeNavigationButton("images/angle.png",
	 "Angle", "Measure angle of three atoms", "Angle");
	private JToggleButton dihedralMonitor=makeNavigationButton("images/dihedral.png",
	 "Dihedral", "Measure dihedral of four atoms", "Dihedral");

	private JDualThumbSlider fogSlider;
	private JDualThumbSlider clipSlider;

	/**
	 * volTan is only shown, formatted to three decimals. Nothing here updates it after
	 * construction.
	 */
	public JMSpaceToolBarForAlignmentPlugin(final GraphicScene graphicScene, double volTan) {
		super();

		Dimension sliderPanelSize=new Dimension(100, 45);
		Dimension fogSliderSize=new Dimension(90, 10);
		JPanel fog=new JPanel();
		TitledBorder fogborder=BorderFactory.createTitledBorder("Depth cue");
		Font f=fogborder.getTitleFont();
		if(f == null)
			f=getFont();
		fogborder.setTitleFont(f.deriveFont(JMSpaceToolBarForAlignmentPlugin.FONTSIZE));
		fog.setBorder(fogborder);
		fog.setLayout(new BoxLayout(fog, BoxLayout.X_AXIS));
		fog.setPreferredSize(sliderPanelSize);
		fog.setMaximumSize(sliderPanelSize);

		fogSlider=new JDualThumbSlider();
		// Depth cue range -60 to 60, with thumbs starting at 0 and 40, the same as in the full
		// toolbar.
		fogSlider.setMinimum(-60);
		fogSlider.setMaximum(60);
		fogSlider.setMinValue(0);
		fogSlider.setMaxValue(40);

		JPanel clip=new JPanel();
		TitledBorder clipborder=BorderFactory.createTitledBorder("Clipping planes");
		f=clipborder.getTitleFont();
		if(f == null)
			f=getFont();
		clipborder.setTitleFont(f.deriveFont(JMSpaceToolBarForAlignmentPlugin.FONTSIZE));

		clip.setBorder(clipborder);
		clip.setLayout(new BoxLayout(clip, BoxLayout.X_AXIS));
		clip.setPreferredSize(sliderPanelSize);
		clip.setMaximumSize(sliderPanelSize);

		clipSlider=new JDualThumbSlider();
		// Clipping range -110 to 200, with thumbs starting at -60 and 150.
		clipSlider.setMinimum(-110);
		clipSlider.setMaximum(200);
		clipSlider.setMinValue(-60);
		clipSlider.setMaxValue(150);

		JPanel similarity=new JPanel();
		TitledBorder similarityBorder=BorderFactory.createTitledBorder("3D similarity");
		f=similarityBorder.getTitleFont();
		if(f == null)
			f=getFont();
		similarityBorder.setTitleFont(f.deriveFont(JMSpaceToolBarForAlignmentPlugin.FONTSIZE));

		similarity.setBorder(similarityBorder);
		similarity.setLayout(new BoxLayout(similarity, BoxLayout.X_AXIS));
		similarity.setPreferredSize(sliderPanelSize);
		similarity.setMaximumSize(sliderPanelSize);

		// The pattern 0.000 rounds to three decimals, so 0.81267 shows as 0.813. The field is not
		// editable, so the score cannot be changed from the UI.
		DecimalFormat d=new DecimalFormat("0.000");
		JTextField tf=new JTextField(d.format(volTan));
		tf.setEditable(false);
		similarity.add(tf);

		setRollover(true);

		add(distanceMonitor);
		add(angleMonitor);
		add(dihedralMonitor);

		addSeparator();

		fog.add(fogSlider);
		fog.setSize(fog.getWidth(), 32);
		add(fog);
		clip.add(clipSlider);
		clip.setSize(clip.getWidth(), 32);
		add(clip);

		addSeparator();
		add(similarity);
		addSeparator();

		final ActionListener measurementMonitorActionListener=
		    new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JToggleButton b=(JToggleButton)evt.getSource();
				// There are no other tool groups here, so nothing else is cleared. The clicked
				// button stays the only selection, or none remains if the click deselected it,
				// before its action command and state go to measure.
				angleMonitor.setSelected(b==angleMonitor&b.isSelected());
				distanceMonitor.setSelected(b==distanceMonitor&b.isSelected());
				dihedralMonitor.setSelected(b==dihedralMonitor&b.isSelected());
				graphicScene.getEventHandler().measure(b.getActionCommand(), b.isSelected());
			}
		};

		final ChangeListener fogChangeListener=
		    new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				graphicScene.processEvent("Depthcue.Near", ""+fogSlider.getMinValue());
				graphicScene.processEvent("Depthcue.Far", ""+fogSlider.getMaxValue());
				graphicScene.getEventHandler().refresh();
			}
		};

		final PropertyChangeListener fogPropertyChangeListener=
		    new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Events that lack either an old or a new value are skipped. Other events resend
				// both thumb values and refresh.
				if((evt.getOldValue()==null)||(evt.getNewValue()==null))
					return;
				graphicScene.processEvent("Depthcue.Near", ""+fogSlider.getMinValue());
				graphicScene.processEvent("Depthcue.Far", ""+fogSlider.getMaxValue());
				graphicScene.getEventHandler().refresh();
			}
		};

		final ChangeListener clipChangeListener=
		    new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				graphicScene.processEvent("Clipping.Near", ""+clipSlider.getMinValue());
				graphicScene.processEvent("Clipping.Far", ""+clipSlider.getMaxValue());
				graphicScene.getEventHandler().refresh();
			}
		};

		final PropertyChangeListener clipPropertyChangeListener=
		    new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if((evt.getOldValue()==null)||(evt.getNewValue()==null))
					return;
				graphicScene.processEvent("Clipping.Near", ""+clipSlider.getMinValue());
				graphicScene.processEvent("Clipping.Far", ""+clipSlider.getMaxValue());
				graphicScene.getEventHandler().refresh();
			}
		};

		distanceMonitor.addActionListener(measurementMonitorActionListener);
		angleMonitor.addActionListener(measurementMonitorActionListener);
		dihedralMonitor.addActionListener(measurementMonitorActionListener);

		fogSlider.addChangeListener(fogChangeListener);
		fogSlider.addPropertyChangeListener(fogPropertyChangeListener);

		clipSlider.addChangeListener(clipChangeListener);
		clipSlider.addPropertyChangeListener(clipPropertyChangeListener);
	}

	/** Determines the isovalue for the given step.
	 *  @param n the requested int value
	 * */
	private float getIsoValue(int n) {
		// Same step mapping as the full toolbar: 0 gives 0.005, n=5 gives 0.03, and n=10 gives
		// 0.06.
		if(n==0)
			return 0.005f;
		if(n<9)
			return 0.005f*(n+1);
		return 0.05f+(n-9)*0.01f;
	}

	public void measureOff() {
		// Only clears the selection. setSelected fires no action event, so measure is not called.
		distanceMonitor.setSelected(false);
		angleMonitor.setSelected(false);
		dihedralMonitor.setSelected(false);
	}

    /**
     * This toolbar has no transform controls, so there is nothing to clear.
     */
    public void controlOff() {
	}


	public void setNearClipValue(int v) {
		// Moves the lower clip thumb by v from where it is now. From the start of -60, v=-5 gives
		// -65.
		clipSlider.setMinValue(clipSlider.getMinValue()+v);
	}

	//used by constructor - creates toggle button with image
    protected JToggleButton makeNavigationButton(String imageName,
                                               String actionCommand,
                                               String toolTipText,
                                               String altText) {
        //Look for the image.
        URL imgURL = GraphicScene.class.getResource(imageName);

        //Create and initialize the button.
        JToggleButton button = new JToggleButton();
        // The icon is looked up relative to GraphicScene. If it is absent, the button shows
        // altText instead.
        button.setActionCommand(actionCommand);
        button.setToolTipText(toolTipText);

        if (imgURL != null) {                      //image found
            button.setIcon(new ImageIcon(imgURL));
            button.setMargin(new Insets(1,1,1,1));
        } else {                                     //no image found
            button.setText(altText);
        }

        return button;
    }

	public ColorMapperTool getPaletteChooser() {
		// This toolbar has no palette chooser, so callers using the interface receive null.
		return null;
}

	public JSpinner getJSpinner() {
		// This toolbar has no isovalue spinner either, so this also returns null.
		return null;
	}

}
