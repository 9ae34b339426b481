/*
 * Shows a camera and lens configuration as editable Swing fields, writes the edited values back
 * into it, and holds a separate choice of dark frame file. setConfiguration or clearConfiguration
 * copies a CameraConfiguration into the text fields, the two CustomFunctionPanel instances and the
 * byte order combo box, then keeps that object. getConfiguration later parses the fields back into
 * the same object and returns it, so one of the first two methods must run before it. The dark
 * frame choice lives only in its check box and text field and is read through its own getters.
 * initComponents builds the nested GroupLayout panels and wires the check box binding and the
 * button listeners.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.camera.CameraConfiguration;
import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.Window;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * This class describes the settings concerning the camera, lens and image
 * quality (settings of <i>dcraw</i>).
 * 
 * A dark frame file may also be chosen with this panel.
 * 
 * @see CameraConfiguration
 * @see CustomFunctionPanel
 */
public class CameraProfiles extends JPanel {

	
	/**
	 * Display strings for the byte order combo box. The switch statements and getConfiguration
	 * compare the selection against these constants with equals, so both must stay identical to
	 * the entries given to the combo box model in initComponents.
	 */
	private static final String BIG_ENDIAN = "BIG ENDIAN";
	
	private static final String LITTLE_ENDIAN = "LITTLE ENDIAN";
	
	/** The camera configuration. */
	private CameraConfiguration cameraConfiguration;
	
	/** The last configuration name. */
	private String lastName;
	
	/** The combo box for specifying the byte order. */
    private JComboBox byteOrderComboBox;
    
    /** The byte order label. */
    private JLabel byteOrderLabel;
    
    /** The center x text field. */
    private JTextField centerXField;
    
    /** The center x label. */
    private JLabel centerXLabel;
    
    /** The center y text field. */
    private JTextField centerYField;
    
    /** The center y label. */
    private JLabel centerYLabel;
    
    /** The distortion panel. */
    private CustomFunctionPanel customFunctionPanel2;
    
    /** The vignetting panel. */
    private CustomFunctionPanel customFunctionPanel3;
    
    /** The dcraw parameters text field. */
    private JTextField dcrawField;
    
    /** The dcraw label. */
    private JLabel dcrawLabel;
    
    /** The panel with the dcraw parameters. */
    private JPanel dcrawPanel;
    
    /** A filler. */
    private Box.Filler filler1;
    
    /** A filler. */
    private Box.Filler filler2;
    
    /** The search button for the dark frame file. */
    private JButton jButton1;
    
    /** Switch the use of a dark frame file on or off. */
    private JCheckBox jCheckBox1;
    
    /** The panel with the dark frame file settings. */
    private JPanel jPanel1;
    
    /** A separator. */
    private JSeparator jSeparator1;
    
    /** The text field for the dark frame file name. */
    private JTextField jTextField1;
    
    /** The panel for the lens/resolution settings. */
    private JPanel lensResolutionPanel;
    
    /** The radius text field. */
    private JTextField radiusField;
    
    /** The radius label. */
    private JLabel radiusLabel;
    
    /** The output radius text field. */
    private JTextField widthField;
    
    /** The output radius label. */
    private JLabel widthLabel;
    
    /** A binding group. */
    private BindingGroup bindingGroup;

    /**
     * Constructs a new panel for the lens settings.
     */
    public CameraProfiles() {
        // Creates every component and the check box binding. No configuration is held until
        // setConfiguration or clearConfiguration runs, so until then the four number fields show
        // their initial text "0".
        initComponents();
    }

    /**
     * Resets the panel to a default configuration of the camera and lens.
     */
    public void clearConfiguration() {
    	// A newly constructed configuration supplies the default values. It also replaces the held
    	// object at the end, so getConfiguration later writes into this new instance, and the
    	// object set before is not touched.
    	CameraConfiguration cameraConfiguration = new CameraConfiguration();
    	radiusField.setText(Integer.toString(cameraConfiguration.getRadius()));
		centerXField.setText(Integer.toString(cameraConfiguration.getCenterX()));
		centerYField.setText(Integer.toString(cameraConfiguration.getCenterY()));
		widthField.setText(Integer.toString(cameraConfiguration.getOutputRadius()));
		dcrawField.setText(cameraConfiguration.getDcrawParameters());
		customFunctionPanel2.setFunction(cameraConfiguration.getBdistFunction());
		customFunctionPanel3.setFunction(cameraConfiguration.getVignFunction());
		
		// Only the two known byte order constants change the combo box; any other value matches no
		// case and the previous selection stays. For example, if getByteOrder returns
		// CameraConfiguration.BIG_ENDIAN, the "BIG ENDIAN" entry is selected. The case labels
		// require those constants to be compile-time constants.
		switch (cameraConfiguration.getByteOrder()) {
		case CameraConfiguration.LITTLE_ENDIAN:
			byteOrderComboBox.setSelectedItem(LITTLE_ENDIAN);
			break;
		case CameraConfiguration.BIG_ENDIAN:
			byteOrderComboBox.setSelectedItem(BIG_ENDIAN);
			break;
		}
		
		// Stored last, so that later calls to getConfiguration write into this object.
		this.cameraConfiguration = cameraConfiguration;
    }
    /**
     * Sets the configuration of the camera and lens.
     * @param cameraConfiguration the configuration
     */
    public void setConfiguration(CameraConfiguration cameraConfiguration) {
		// Fills the fields in the same way as clearConfiguration, but from the caller's object. A
		// null argument fails with a NullPointerException at the first getter, before any field
		// changes.
		radiusField.setText(Integer.toString(cameraConfiguration.getRadius()));
		centerXField.setText(Integer.toString(cameraConfiguration.getCenterX()));
		centerYField.setText(Integer.toString(cameraConfiguration.getCenterY()));
		widthField.setText(Integer.toString(cameraConfiguration.getOutputRadius()));
		dcrawField.setText(cameraConfiguration.getDcrawParameters());
		customFunctionPanel2.setFunction(cameraConfiguration.getBdistFunction());
		customFunctionPanel3.setFunction(cameraConfiguration.getVignFunction());
		
		// As in clearConfiguration, a byte order that matches neither constant leaves the combo
		// box selection unchanged.
		switch (cameraConfiguration.getByteOrder()) {
		case CameraConfiguration.LITTLE_ENDIAN:
			byteOrderComboBox.setSelectedItem(LITTLE_ENDIAN);
			break;
		case CameraConfiguration.BIG_ENDIAN:
			byteOrderComboBox.setSelectedItem(BIG_ENDIAN);
			break;
		}
		
		// The reference itself is kept, so getConfiguration later modifies and returns this very
		// instance, and the caller sees the edits on its own object.
		this.cameraConfiguration = cameraConfiguration;
        
    }
    
    /** Gets the last name. */
    public String getLastName() {
    	// Returns whatever setLastName stored, or null if it was never called; no other method
    	// here reads or writes the field.
    	return lastName;
    }
    
    /** Gets the dark frame file name. */
    public String getDarkFrame() {
    	// The path text is returned only while the check box is selected. An unchecked box gives
    	// an empty string even when the field still holds a path, so an empty result means either
    	// no dark frame or an empty field.
    	return jCheckBox1.isSelected() ? jTextField1.getText() : "";
    }
    
    /** Is the dark frame file used? */
    public boolean isDarkFrameEnabled() {
    	// Reads the same check box that gates getDarkFrame, so this is true exactly when
    	// getDarkFrame returns the field text.
    	return jCheckBox1.isSelected();
    }
    
    /** Sets the dark frame file name. */
    public void setDarkFrame(String df) {
    	// Changes only the text; the check box, and therefore the result of getDarkFrame, stays as
    	// it was, so this call is paired with setDarkFrameEnabled when the path should be used.
    	jTextField1.setText(df);
    }
    
    /** Enables the dark frame file. */
    public void setDarkFrameEnabled() {
    	// Makes getDarkFrame return the field text. The text field and browse button keep whatever
    	// enabled state the last user click on the check box left them in, which is disabled at
    	// the start.
    	jCheckBox1.setSelected(true);
    }
    
    /** Disables the dark frame file. */
    public void setDarkFrameDisabled() {
    	// Afterwards getDarkFrame returns an empty string, while the path text stays in the field.
    	jCheckBox1.setSelected(false);
    }
    
    /** Sets the last name. */
    public void setLastName(String lastName) {
    	this.lastName = lastName;
    }
    
    /**
     * Gets the configuration of the camera and lens.
     * 
     * @return the configuration
     * @throws GuiException if a value is not valid
     */
    public CameraConfiguration getConfiguration() throws GuiException {
    	
    	// Each field is parsed and written straight into the held object in turn, so a failure
    	// part way through leaves the earlier values applied. With radius "500" and center x
    	// "abc", setRadius(500) has already run when the GuiException for center x is thrown.
    	try {
    		// NumberFormatException extends IllegalArgumentException, so it must be caught first,
    		// because Java rejects the reverse order as an unreachable catch. Integer.parseInt
    		// throws only NumberFormatException, so the second catch handles what the setter
    		// throws and passes its message on.
    		cameraConfiguration.setRadius(Integer.parseInt(radiusField.getText()));
		} catch (NumberFormatException ex) {
			// An empty field, or text with spaces such as " 12", also fails parseInt and ends up
			// here.
			throw new GuiException("radius is not integer");
		} catch (IllegalArgumentException ex) {
			throw new GuiException(ex.getMessage());
		}
    	try {
    		// The same parse-then-set pattern follows for the center column; by this point the
    		// radius is already stored.
    		cameraConfiguration.setCenterX(Integer.parseInt(centerXField.getText()));
    	} catch (NumberFormatException ex) {
    		throw new GuiException("center x is not integer");
    	} catch (IllegalArgumentException ex) {
    		throw new GuiException(ex.getMessage());
    	}
    	
    	try {
    		// Reached only after the radius and center x are stored, so a bad center row leaves
    		// those two changed.
    		cameraConfiguration.setCenterY(Integer.parseInt(centerYField.getText()));
    	} catch (NumberFormatException ex) {
    		throw new GuiException("center y is not integer");
    	} catch (IllegalArgumentException ex) {
    		throw new GuiException(ex.getMessage());
    	}
    	
    	try {
    		// The output radius is read from widthField, and its error text calls it the output
    		// width.
    		cameraConfiguration.setOutputRadius(Integer.parseInt(widthField.getText()));
    	} catch (NumberFormatException ex) {
    		throw new GuiException("output width is not integer");
    	} catch (IllegalArgumentException ex) {
    		throw new GuiException(ex.getMessage());
    	}
		
    	// The function panels and the dcraw text are copied with no parsing or catch here, and
    	// they are written only after all four numbers have been accepted.
    	cameraConfiguration.setBdistFunction(customFunctionPanel2.getFunction());
    	cameraConfiguration.setVignFunction(customFunctionPanel3.getFunction());
    	cameraConfiguration.setDcrawParameters(dcrawField.getText());
		
    	
        // The model holds only the two display strings, so the selection is normally one of them;
        // a value matching neither would leave the stored byte order unchanged.
        String byteOrder = byteOrderComboBox.getSelectedItem().toString();
        if (byteOrder.equals(LITTLE_ENDIAN)) {
        	cameraConfiguration.setByteOrder(CameraConfiguration.LITTLE_ENDIAN);
        } else if (byteOrder.equals(BIG_ENDIAN)) {
        	cameraConfiguration.setByteOrder(CameraConfiguration.BIG_ENDIAN);
        }
        
        // Returns the same instance that setConfiguration received or clearConfiguration created,
        // now carrying the edits.
        return cameraConfiguration;
    }

    @Override
    public void setEnabled(boolean enabled) {
    	// JPanel.setEnabled does not change child components, so each input below is switched
    	// explicitly, including the nested function panels through their own setEnabled.
    	super.setEnabled(enabled);
        radiusField.setEnabled(enabled);
        centerXField.setEnabled(enabled);
        centerYField.setEnabled(enabled);
        widthField.setEnabled(enabled);
        dcrawField.setEnabled(enabled);
        byteOrderComboBox.setEnabled(enabled);
        customFunctionPanel2.setEnabled(enabled);
        customFunctionPanel3.setEnabled(enabled);
        jTextField1.setEnabled(enabled);
        jCheckBox1.setEnabled(enabled);
        // Disabling also clears the check box and disables the browse button. setSelected does
        // not fire the action listener, and enabling leaves the button as it is: it follows only
        // user clicks on the check box.
        if (!enabled) {
        	jCheckBox1.setSelected(false);
        	jButton1.setEnabled(false);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Bindings added to this group stay inactive until bindingGroup.bind() runs at the end of
        // this method.
        bindingGroup = new BindingGroup();

        lensResolutionPanel = new JPanel();
        radiusLabel = new JLabel();
        radiusField = new JTextField();
        centerXLabel = new JLabel();
        centerXField = new JTextField();
        centerYLabel = new JLabel();
        centerYField = new JTextField();
        // The unbounded maximum width lets the fillers on both sides absorb spare horizontal space,
        // which keeps the fields centered.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        widthLabel = new JLabel();
        widthField = new JTextField();
        dcrawPanel = new JPanel();
        dcrawLabel = new JLabel();
        dcrawField = new JTextField();
        byteOrderLabel = new JLabel();
        byteOrderComboBox = new JComboBox<>();
        customFunctionPanel2 = new CustomFunctionPanel();
        customFunctionPanel3 = new CustomFunctionPanel();
        jSeparator1 = new JSeparator();
        jPanel1 = new JPanel();
        jCheckBox1 = new JCheckBox();
        jTextField1 = new JTextField();
        jButton1 = new JButton();

        // Window.GUI.titleFont is read during construction; all five bordered sections use the
        // same centered title style.
        lensResolutionPanel.setBorder(BorderFactory.createTitledBorder(null, "    Lens / Resolution    ", TitledBorder.CENTER, TitledBorder.TOP, Window.GUI.titleFont));

        radiusLabel.setText("Input radius");

        radiusField.setHorizontalAlignment(JTextField.CENTER);
        radiusField.setText("0");
        radiusField.setInputVerifier(new InputVerifier() {
        	@Override
			public boolean verify(JComponent input) {
                return true;
            }
        });

        centerXLabel.setText("Center column");

        centerXField.setHorizontalAlignment(JTextField.CENTER);
        centerXField.setText("0");

        centerYLabel.setText("Center row");

        centerYField.setHorizontalAlignment(JTextField.CENTER);
        centerYField.setText("0");

        widthLabel.setText("Ouput radius");

        widthField.setHorizontalAlignment(JTextField.CENTER);
        widthField.setText("0");

        // The horizontal layout places a two-row grid between filler1 and filler2. The first row
        // holds the center column label and field, then the input radius label and radiusField;
        // the second holds the center row label and field, then the output radius label and
        // widthField. The non-resizable parallel groups (false) keep those columns at their
        // preferred width, so spare width goes to the fillers and to the flexible gap before
        // radiusLabel.
        GroupLayout lensResolutionPanelLayout = new GroupLayout(lensResolutionPanel);
        lensResolutionPanel.setLayout(lensResolutionPanelLayout);
        lensResolutionPanelLayout.setHorizontalGroup(
            lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(lensResolutionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(filler1, GroupLayout.DEFAULT_SIZE, 4, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(lensResolutionPanelLayout.createSequentialGroup()
                        .addComponent(centerXLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(centerXField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(radiusLabel))
                    .addGroup(lensResolutionPanelLayout.createSequentialGroup()
                        .addGap(16, 16, 16)
                        .addComponent(centerYLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(centerYField, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(widthLabel)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(widthField)
                    .addComponent(radiusField, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
                .addGap(12, 12, 12)
                .addComponent(filler2, GroupLayout.DEFAULT_SIZE, 5, Short.MAX_VALUE)
                .addContainerGap())
        );

        // linkSize gives the three fields one common width, the largest of their preferred widths,
        // so the 47 pixels set on centerYField and radiusField also apply to centerXField unless
        // its own preferred width is larger.
        lensResolutionPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {centerXField, centerYField, radiusField});

        lensResolutionPanelLayout.setVerticalGroup(
            lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(lensResolutionPanelLayout.createSequentialGroup()
                .addGroup(lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(filler1, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                        .addComponent(filler2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(lensResolutionPanelLayout.createSequentialGroup()
                        .addGroup(lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(GroupLayout.Alignment.TRAILING, lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(radiusField)
                                .addComponent(radiusLabel))
                            .addGroup(lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(centerXField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(centerXLabel)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(lensResolutionPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(centerYField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(centerYLabel)
                            .addComponent(widthLabel)
                            .addComponent(widthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        dcrawPanel.setBorder(BorderFactory.createTitledBorder(null, "    DCRAW settings    ", TitledBorder.CENTER, TitledBorder.TOP, Window.GUI.titleFont));

        dcrawLabel.setText("DCRAW parameters");

        byteOrderLabel.setText("Byte order");

        // The order of the entries decides the default selection.
        byteOrderComboBox.setModel(new DefaultComboBoxModel<>(new String[] { LITTLE_ENDIAN, BIG_ENDIAN }));
        // Not focusable, so keyboard traversal skips the combo box, while mouse selection still
        // works.
        byteOrderComboBox.setFocusable(false);

        GroupLayout dcrawPanelLayout = new GroupLayout(dcrawPanel);
        dcrawPanel.setLayout(dcrawPanelLayout);
        // The labels are right-aligned in one column, and the dcraw field and the combo box share
        // the column beside it. The combo box minimum of 0 lets it shrink below its preferred
        // width.
        dcrawPanelLayout.setHorizontalGroup(
            dcrawPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dcrawPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dcrawPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(byteOrderLabel)
                    .addComponent(dcrawLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dcrawPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dcrawField)
                    .addComponent(byteOrderComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        dcrawPanelLayout.setVerticalGroup(
            dcrawPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dcrawPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dcrawPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dcrawLabel)
                    .addComponent(dcrawField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dcrawPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(byteOrderLabel)
                    .addComponent(byteOrderComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Both function panels are configured alike here. getConfiguration and the setters tie
        // customFunctionPanel2 to the Bdist function and customFunctionPanel3 to the Vign
        // function.
        customFunctionPanel2.setBorder(BorderFactory.createTitledBorder(null, "    Barrel Distortion    ", TitledBorder.CENTER, TitledBorder.TOP, Window.GUI.titleFont));

        customFunctionPanel3.setBorder(BorderFactory.createTitledBorder(null, "    Vignetting    ", TitledBorder.CENTER, TitledBorder.TOP, Window.GUI.titleFont));

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "    Dark Frame File    ", TitledBorder.CENTER, TitledBorder.TOP, Window.GUI.titleFont));

        // User clicks on the check box drive the enabled state of jTextField1 and jButton1 through
        // jCheckBox1ActionPerformed.
        jCheckBox1.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        // Starts disabled, matching the unchecked box and the disabled browse button.
        jTextField1.setEnabled(false);

        // READ_WRITE ties the editable property of jTextField1 to the selected state of the check
        // box, with changes flowing either way once bindingGroup.bind() runs. Enabled and editable
        // are separate properties, so typing in the field needs both to be true.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, jCheckBox1, ELProperty.create("${selected}"), jTextField1, BeanProperty.create("editable"), "");
        bindingGroup.addBinding(binding);

        jButton1.setText("...");
        // Disabled from the start, like the text field, until the user first ticks the check box.
        jButton1.setEnabled(false);
        jButton1.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBox1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextField1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBox1)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButton1)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The outer layout stacks the lens panel, the barrel distortion and vignetting panels, the
        // dcraw panel, a separator and the dark frame panel from top to bottom, each stretched to
        // the full width. The lens panel has a fixed height of 80 pixels and the separator a fixed
        // height of 10.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lensResolutionPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dcrawPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(customFunctionPanel2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(customFunctionPanel3, GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lensResolutionPanel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(customFunctionPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(customFunctionPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dcrawPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Activates the check box binding, which works only because the binding was added to the
        // group before this call.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    private void jCheckBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
    	// Both jTextField1 and jButton1 follow the new state: ticking the box turns both on and
    	// unticking turns both off, while the typed path stays in the field either way.
    	if (jCheckBox1.isSelected()) {
    		jTextField1.setEnabled(true);
    		jButton1.setEnabled(true);
    	} else {
    		jTextField1.setEnabled(false);
    		jButton1.setEnabled(false);
    	}
    }//GEN-LAST:event_jCheckBox1ActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
    	// The chooser starts at the configured import folder. On approval the absolute path goes
    	// into jTextField1, and the chosen file itself, not its parent directory, is stored as the
    	// new import folder, so the next dialog opens with that file preselected.
    	JFileChooser fc = new JFileChooser();
    	fc.setSelectedFile(new File(
    			Window.GUI.getModel().getConfig().getImportFolder().getPath()));
    	// The shared application window is the parent of the modal dialog. Cancelling or closing
    	// the dialog leaves both the text and the import folder unchanged.
    	int returnVal = fc.showOpenDialog(Window.GUI.window);
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			jTextField1.setText(file.getAbsolutePath());
			Window.GUI.getModel().getConfig().setImportFolder(file);
		}
    }//GEN-LAST:event_jButton1ActionPerformed
}
