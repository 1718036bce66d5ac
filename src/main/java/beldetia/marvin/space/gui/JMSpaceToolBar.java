/*
 * Builds the molecular-space toolbar and turns its widget events into calls on one shared
 * GraphicScene. The constructor creates the buttons, slider panels and isovalue spinner, adds them
 * in display order, then attaches listeners, so every handler works on the scene passed in. The
 * measurement, transform-control and pharmacophore toggles act as one exclusive set: each group's
 * listener clears the other two groups through measureOff, controlOff and pharmacophoreOff, and
 * leaves only the clicked button selected. Slider and spinner changes reach the scene as keyed
 * string events, followed by a refresh of its event handler.
 */
package beldetia.marvin.space.gui;

import beldetia.marvin.alignment.AlignmentProperties;
import beldetia.marvin.space.GraphicScene;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.gnf.jext.swing.JDualThumbSlider;

public class JMSpaceToolBar extends JToolBar
    implements JMSpaceToolBarIface {

	/**
	 * Point size applied to the title font of each titled border on the toolbar.
	 */
	public final static float FONTSIZE=9.f;

	private JToggleButton distanceMonitor;
	private JToggleButton angleMonitor;
	private JToggleButton dihedralMonitor;
	private JToggleButton trControl;
	private JToggleButton rotControl;
	private JToggleButton resizeControl;
	private JToggleButton pharmacophorePoint;
	private JToggleButton pharmacophoreArrow;

	/**
	 * Plain push buttons built in field initializers. These run right after super() and before the
	 * constructor body, so both buttons exist by the time the body adds them.
	 */
	private JButton rigidAlign = makeNavigationNormalButton("images/align.png",
	    "Align", "Align all molecules while conformation is preserved", "Align");
	private JButton dockButton = makeNavigationNormalButton("images/dock.png",
	    "Dock", "Overlay a new structure on the natural ligand: select the natural and highlight the new one.", "Dock");

	/**
	 * Public, so outside code can reach it directly as well as through getPaletteChooser. It is
	 * built from the same scene the listeners use.
	 */
	public ColorMapperTool paletteChooser;
	private JDualThumbSlider fogSlider;
	private JDualThumbSlider clipSlider;
	public JSpinner isoValue;
	/**
	 * Last isovalue forwarded to the scene. The spinner listener compares against it to drop
	 * events that carry an unchanged value. It starts equal to the spinner's initial 0.025.
	 */
	float lastIsoValue;

	public JMSpaceToolBar(final GraphicScene graphicScene) {
		super();
		// The action command set here is what the measurement listener passes to measure, for
		// example "Distance" with the button's new selected state.
		distanceMonitor=makeNavigationButton("images/distance.png", "Distance", "Measure distance of two atoms", "Distance");
		angleMonitor=makeNavigationButton("images/angle.png", "Angle", "Measure angle of three atoms", "Angle");
		dihedralMonitor=makeNavigationButton("images/dihedral.png", "Dihedral", "Measure dihedral of four atoms", "Dihedral");

		pharmacophorePoint=makeNavigationButton("images/php.png", "Point", "Place pharmacophore point on a selected atom", "Place PHP");
		pharmacophoreArrow=makeNavigationButton("images/pha.png", "Arrow", "Place pharmacophore arrow on a selected atom", "Place PHA");

		// The action commands "Shift", "Rotate" and "Resize" are handed to the event handler's
		// control method when the button is clicked.
		trControl=makeNavigationButton("images/move.png", "Shift", "Translate a ligand in the space", "Shift");
		rotControl=makeNavigationButton("images/rotate.png", "Rotate", "Rotate a ligand in the space", "Rotate");
		resizeControl=makeNavigationButton("images/resize.png", "Resize", "Resize a resizable object (pharmacophore sphere, arrow)", "Resize");

		Dimension sliderPanelSize=new Dimension(100, 45);
		Dimension fogSliderSize=new Dimension(90, 10);
		JPanel fog=new JPanel();
		TitledBorder fogborder=BorderFactory.createTitledBorder("Depth cue");
		// A titled border may report no title font. In that case fall back to the toolbar's own
		// font before shrinking it to FONTSIZE.
		Font f=fogborder.getTitleFont();
		if(f == null)
			f=getFont();
		fogborder.setTitleFont(f.deriveFont(JMSpaceToolBar.FONTSIZE));
		fog.setBorder(fogborder);
		fog.setLayout(new BoxLayout(fog, BoxLayout.X_AXIS));
		fog.setPreferredSize(sliderPanelSize);
		fog.setMaximumSize(sliderPanelSize);

		fogSlider=new JDualThumbSlider();
		// The depth cue range runs from -60 to 60, with thumbs starting at 0 and 40. The lower
		// thumb is sent as Depthcue.Near and the upper as Depthcue.Far.
		fogSlider.setMinimum(-60);
		fogSlider.setMaximum(60);
		fogSlider.setMinValue(0);
		fogSlider.setMaxValue(40);

		JPanel clip=new JPanel();
		TitledBorder clipborder=BorderFactory.createTitledBorder("Clipping planes");
		f=clipborder.getTitleFont();
		if(f == null)
			f=getFont();
		clipborder.setTitleFont(f.deriveFont(JMSpaceToolBar.FONTSIZE));

		clip.setBorder(clipborder);
		clip.setLayout(new BoxLayout(clip, BoxLayout.X_AXIS));
		clip.setPreferredSize(sliderPanelSize);
		clip.setMaximumSize(sliderPanelSize);

		clipSlider=new JDualThumbSlider();
		// The clipping range runs from -110 to 200, with thumbs starting at -60 and 150.
		// setNearClipValue later moves the lower thumb relative to its current position.
		clipSlider.setMinimum(-110);
		clipSlider.setMaximum(200);
		clipSlider.setMinValue(-60);
		clipSlider.setMaxValue(150);

		JPanel surface=new JPanel();
		TitledBorder surfaceborder=BorderFactory.createTitledBorder("Isosurface");
		f=surfaceborder.getTitleFont();
		if(f == null)
			f=getFont();
		surfaceborder.setTitleFont(f.deriveFont(JMSpaceToolBar.FONTSIZE));

		surface.setBorder(surfaceborder);
		surface.setLayout(new BoxLayout(surface, BoxLayout.X_AXIS));
		surface.setPreferredSize(sliderPanelSize);
		surface.setMaximumSize(sliderPanelSize);

		// Spinner model: starts at 0.025, bounded by 0.001 and 10, step 0.005. One click up from
		// the start therefore gives 0.03.
		this.isoValue=new JSpinner(new SpinnerNumberModel(.025, .001, 10, .005));
		this.isoValue.setMaximumSize(new Dimension(100, 23));
		lastIsoValue=0.025f;
		this.isoValue.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The model holds a Double, which is narrowed to float here. Both the duplicate
				// test and the event text use float precision, so 0.03 is sent as "0.03".
				float newValue=((Number)JMSpaceToolBar.this.isoValue.getValue()).floatValue();
				if(lastIsoValue==newValue) return; // Avoid double event for the same value
				lastIsoValue=newValue;
				graphicScene.processEvent("Surface.IsoValue", ""+newValue);
				graphicScene.getEventHandler().refresh();
			}
		});
		// Starts disabled. Nothing in this class enables it, so it stays off until code holding it
		// through getJSpinner turns it on.
		this.isoValue.setEnabled(false);

		surface.add(this.isoValue);

		setRollover(true);

		// Components appear in the order they are added: measurement and alignment buttons,
		// transform controls, pharmacophore tools, the two slider panels, the isosurface panel and
		// then the palette chooser, with separators between the groups.
		add(distanceMonitor);
		add(angleMonitor);
		add(dihedralMonitor);
		add(rigidAlign);
		add(dockButton);

		addSeparator();

		add(trControl);
		add(rotControl);
		add(resizeControl);

		addSeparator();

		add(pharmacophorePoint);
		add(pharmacophoreArrow);

		addSeparator();

		fog.add(fogSlider);
		fog.setSize(fog.getWidth(), 32);
		add(fog);
		clip.add(clipSlider);
		clip.setSize(clip.getWidth(), 32);
		add(clip);

		addSeparator();
		add(surface);
		addSeparator();

		this.paletteChooser=new ColorMapperTool(graphicScene);
		add(paletteChooser);

		final ActionListener measurementMonitorActionListener=
		    new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JToggleButton b=(JToggleButton)evt.getSource();
				// Clearing the other two groups first keeps only one mode active across the whole
				// toolbar.
				controlOff();
				pharmacophoreOff();
				// Only the clicked button can stay selected, and only if the click left it
				// selected. Clicking an already selected button therefore leaves the whole group
				// deselected.
				angleMonitor.setSelected(b==angleMonitor&b.isSelected());
				distanceMonitor.setSelected(b==distanceMonitor&b.isSelected());
				dihedralMonitor.setSelected(b==dihedralMonitor&b.isSelected());
				// Sends the button's action command with its new state, so a deselecting click
				// sends the same command with false.
				graphicScene.getEventHandler().measure(b.getActionCommand(), b.isSelected());
			}
		};

		final ActionListener pharmacophoreActionListener=
		    new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JToggleButton b=(JToggleButton)evt.getSource();
				measureOff();
				controlOff();

				pharmacophorePoint.setSelected(b==pharmacophorePoint&b.isSelected());
				pharmacophoreArrow.setSelected(b==pharmacophoreArrow&b.isSelected());

				// The point and arrow buttons are told apart by identity. Each one goes to its own
				// placement call with its selected state.
				if (b == pharmacophorePoint) {
					graphicScene.getEventHandler().placePharmacophorePoint(b.isSelected());
				} else if (b == pharmacophoreArrow) {
					graphicScene.getEventHandler().placePharmacophoreArrow(b.isSelected());
				}
			}
		};

		final ActionListener controlActionListener=
		    new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JToggleButton b=(JToggleButton)evt.getSource();
				measureOff();
				pharmacophoreOff();

				// Here && is used, whereas the other two listeners use the non-short-circuit &.
				// Both give the same truth value for these boolean operands.
				trControl.setSelected(b==trControl&&b.isSelected());
				rotControl.setSelected(b==rotControl&&b.isSelected());
				resizeControl.setSelected(b==resizeControl&&b.isSelected());

				// Unlike the measurement path, a control change is followed by an explicit
				// refresh.
				graphicScene.getEventHandler().control(b.getActionCommand(), b.isSelected());
				graphicScene.getEventHandler().refresh();
			}
		};

		final ChangeListener fogChangeListener=
		    new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				// Both thumbs are always sent together, near first and then far, whichever thumb
				// moved.
				graphicScene.processEvent("Depthcue.Near", ""+fogSlider.getMinValue());
				graphicScene.processEvent("Depthcue.Far", ""+fogSlider.getMaxValue());
				graphicScene.getEventHandler().refresh();
			}
		};

		final PropertyChangeListener fogPropertyChangeListener=
		    new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Property events that lack an old or a new value are ignored. Otherwise the same
				// near and far pair as in the change listener is sent again.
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

		rigidAlign.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A fresh aligner is created for each click and run with
				// AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE in ALL_RIGID mode.
				final AlignmentForMSpace align=new AlignmentForMSpace(graphicScene);
				align.align(AlignmentProperties.GAUSS_FAST_EXTENDED_ATOMTYPE,
					AlignmentForMSpace.AlignmentFlexMode.ALL_RIGID);
			}
        });
		dockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new docking helper is built for each click and run once.
				final DockingForMSpace d=new DockingForMSpace(graphicScene);
				d.dock();
			}
		});


		pharmacophorePoint.addActionListener(pharmacophoreActionListener);
		pharmacophoreArrow.addActionListener(pharmacophoreActionListener);

		trControl.addActionListener(controlActionListener);
		rotControl.addActionListener(controlActionListener);
		resizeControl.addActionListener(controlActionListener);

		fogSlider.addChangeListener(fogChangeListener);
		fogSlider.addPropertyChangeListener(fogPropertyChangeListener);

		clipSlider.addChangeListener(clipChangeListener);
		clipSlider.addPropertyChangeListener(clipPropertyChangeListener);
	}

	/** Determines the isovalue for the given step.
	 *  @param n the requested int value
	 * */
	private float getIsoValue(int n) {
		// Maps a step index to an isovalue. Step 0 gives 0.005. Steps below 9 grow by 0.005, so
		// n=3 gives 0.02 and n=8 gives 0.045. From 9 on they grow by 0.01, so n=9 gives 0.05 and
		// n=12 gives 0.08. A negative n falls into the middle branch, so n=-1 yields 0.
		if(n==0)
			return 0.005f;
		if(n<9)
			return 0.005f*(n+1);
		return 0.05f+(n-9)*0.01f;
	}

	public void measureOff() {
		// setSelected changes only the buttons and fires no action event. The event handler is
		// therefore not told about this deselection.
		distanceMonitor.setSelected(false);
		angleMonitor.setSelected(false);
		dihedralMonitor.setSelected(false);
	}

	public void controlOff() {
		// Like measureOff, this clears the selection without calling control or refresh.
		trControl.setSelected(false);
		rotControl.setSelected(false);
		resizeControl.setSelected(false);
	}

	public void pharmacophoreOff() {
		// Clears both pharmacophore toggles without calling either placement method.
		pharmacophorePoint.setSelected(false);
		pharmacophoreArrow.setSelected(false);
	}

	public void setNearClipValue(int v) {
		// Moves the near clipping thumb relative to where it is now. With the lower thumb at -60,
		// v=10 moves it to -50.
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
        // The image is resolved relative to GraphicScene's package. A missing resource gives a
        // null URL, which selects the text fallback below.
        button.setActionCommand(actionCommand);
        button.setToolTipText(toolTipText);

        if (imgURL != null) {                      //image found
            button.setIcon(new ImageIcon(imgURL));
            // A one-pixel margin keeps the icon buttons compact.
            button.setMargin(new Insets(1,1,1,1));
        } else {                                     //no image found
            button.setText(altText);
        }

        return button;
    }


    protected JButton makeNavigationNormalButton(String imageName,
                                               String actionCommand,
                                               String toolTipText,
                                               String altText) {
        //Look for the image.
        URL imgURL = GraphicScene.class.getResource(imageName);

        JButton button = new JButton();
        // Uses the same lookup and fallback as makeNavigationButton, but builds a plain JButton
        // that fires once per click and keeps no selected state.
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
	return paletteChooser;
    }

    public JSpinner getJSpinner() {
	// Returns the isosurface spinner, which is still disabled unless it has been enabled
	// elsewhere.
	return isoValue;
}

}
