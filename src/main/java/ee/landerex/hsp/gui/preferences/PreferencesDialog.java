/*
 * Modal dialog for editing the look-and-feel skin, the root folder and the DCRAW executable path
 * held in a Configuration. The constructor copies the two paths into text fields, and the "..."
 * buttons open one shared file chooser to fill those fields. Ok writes all three values back into
 * the same Configuration object, asks the controller to save it and refreshes the main window's
 * project list. Cancel, or closing the window, just disposes the dialog. Nothing is written to the
 * configuration until Ok is pressed.
 */
package ee.landerex.hsp.gui.preferences;

import ee.landerex.hsp.config.Configuration;
import ee.landerex.hsp.gui.Window;

import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.pushingpixels.substance.api.skin.SkinInfo;

public class PreferencesDialog extends javax.swing.JDialog {

    /**
     * Holds the caller's own object, which the Ok handler changes in place.
     */
    private Configuration configuration;
    
    /** Creates new form PreferencesDialog */
    public PreferencesDialog(java.awt.Frame parent, Configuration configuration) {
        // Passing true makes the dialog modal, so showing it blocks input to the parent until it
        // is disposed.
        super(parent, true);
        initComponents();
        // Comes after initComponents because pack has given the dialog the size that centering
        // over the parent needs.
        setLocationRelativeTo(parent);
        
        // The text fields exist only after initComponents; the skin combo box is not set from the
        // configuration here.
        rootDirectoryField.setText(configuration.getRootFolder().getPath());
        dcrawExecutableField.setText(configuration.getDcrawExecutable().getPath());
        this.configuration = configuration;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        directoryChooser = new JFileChooser();
        LFLabel = new JLabel();
        LFComboBox = new SkinSelectorComboBox();
        rootDirectoryField = new JTextField();
        rootDirectoryButton = new JButton();
        dcrawExecutableButton = new JButton();
        dcrawExecutableField = new JTextField();
        dcrawExecutableLabel = new JLabel();
        rootDirectoryLabel = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();

        // Directories-only is the starting mode. Each button handler sets the mode again before
        // opening, because the chooser is shared and the other handler changes it.
        directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Closing the window disposes the dialog without touching the configuration, the same as
        // Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Preferences");
        // Minimum, maximum and preferred sizes are equal and resizing is off, so the dialog stays
        // at 480 by 320 pixels.
        setMaximumSize(new java.awt.Dimension(480, 320));
        setMinimumSize(new java.awt.Dimension(480, 320));
        setPreferredSize(new java.awt.Dimension(480, 320));
        setResizable(false);

        LFLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        LFLabel.setText("Look & Feel:");

        rootDirectoryButton.setText("...");
        rootDirectoryButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        rootDirectoryButton.setFocusPainted(false);
        rootDirectoryButton.setMaximumSize(new java.awt.Dimension(20, 20));
        rootDirectoryButton.setMinimumSize(new java.awt.Dimension(20, 20));
        rootDirectoryButton.setPreferredSize(new java.awt.Dimension(20, 20));
        rootDirectoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rootDirectoryButtonActionPerformed(evt);
            }
        });

        dcrawExecutableButton.setText("...");
        dcrawExecutableButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        dcrawExecutableButton.setFocusPainted(false);
        dcrawExecutableButton.setMaximumSize(new java.awt.Dimension(20, 20));
        dcrawExecutableButton.setMinimumSize(new java.awt.Dimension(20, 20));
        dcrawExecutableButton.setPreferredSize(new java.awt.Dimension(20, 20));
        dcrawExecutableButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dcrawExecutableButtonActionPerformed(evt);
            }
        });

        dcrawExecutableLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dcrawExecutableLabel.setText("DCRAW executable:");

        rootDirectoryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        rootDirectoryLabel.setText("Root directory:");

        jButton1.setText("Ok");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the three labels share one non-resizable column stretched to the widest
        // label, and the combo box spans the remaining width. Each text field is followed by its
        // 20-pixel button, and a gap that may grow pushes Cancel and then Ok to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(dcrawExecutableLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(rootDirectoryLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(LFLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(LFComboBox, 0, 466, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(dcrawExecutableField)
                                    .addComponent(rootDirectoryField))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(rootDirectoryButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(dcrawExecutableButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)))
                .addContainerGap())
            );
        // Vertically, each row is baseline-aligned, and a gap of preferred height 180 that may
        // grow pushes the Ok and Cancel row to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(LFLabel)
                    .addComponent(LFComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rootDirectoryLabel)
                    .addComponent(rootDirectoryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(rootDirectoryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dcrawExecutableLabel)
                    .addComponent(dcrawExecutableField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dcrawExecutableButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 180, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap())
            );

        pack();
    }

    private void rootDirectoryButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Resets the mode because the DCRAW handler may have left the shared chooser accepting
        // files.
        directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Opens the chooser at the path currently typed, e.g. the root folder copied from the
        // configuration by the constructor.
        directoryChooser.setSelectedFile(new File(rootDirectoryField.getText()));
        int result = directoryChooser.showOpenDialog(this);
        // Cancelling the chooser leaves the field unchanged; an approved choice is stored as an
        // absolute path.
        if (result == JFileChooser.APPROVE_OPTION) {
            File directory = directoryChooser.getSelectedFile();
            rootDirectoryField.setText(directory.getAbsolutePath());
        }
    }

    private void dcrawExecutableButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Both files and directories can be selected here. This mode stays set on the shared
        // chooser until the root-directory handler resets it.
        directoryChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        directoryChooser.setSelectedFile(new File(dcrawExecutableField.getText()));
        int result = directoryChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = directoryChooser.getSelectedFile();
            dcrawExecutableField.setText(file.getAbsolutePath());
        }
    }

    /**
     * Cancel discards the edits because they live only in the text fields.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        // The three setters run before the save attempt, so the in-memory configuration keeps the
        // new values even if saving throws.
        configuration.setRootFolder(new File(rootDirectoryField.getText()));
        configuration.setDcrawExecutable(new File(dcrawExecutableField.getText()));
        // The cast assumes the selected item of the skin combo box is a SkinInfo.
        configuration.setSkin((SkinInfo) LFComboBox.getSelectedItem());
        
        try {
            // A failed save is shown to the user, and the dialog still closes.
            Window.GUI.getController().saveConfiguration(configuration);
            // A new root folder reloads the project list into a new model object.
            Window.GUI.projectList.setModel(Window.GUI.getModel().getProjectList());
        } catch (IOException ex) {
            // The project list refresh is skipped when the save throws, because it follows the
            // save inside the same try block.
            Window.GUI.window.displayError(this, "Unable to save preferences: " + ex.getMessage());
        }
        
        // Runs after both success and failure, so the dialog never stays open after Ok.
        dispose();
    }

    /**
     * jButton1 is the Ok button and jButton2 is the Cancel button.
     */
    private JComboBox LFComboBox;
    private JLabel LFLabel;
    private JButton dcrawExecutableButton;
    private JTextField dcrawExecutableField;
    private JLabel dcrawExecutableLabel;
    private JFileChooser directoryChooser;
    private JButton jButton1;
    private JButton jButton2;
    private JButton rootDirectoryButton;
    private JTextField rootDirectoryField;
    private JLabel rootDirectoryLabel;

}
