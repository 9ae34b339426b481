/*
 * Runs batch calibration on the images selected in the workspace list, and lets the user choose,
 * create, save, rename and delete camera profiles. When the selection changes, the profile combo
 * box and the dark-frame field are filled from what those members recorded last time. Pressing
 * Calibrate runs a CalibrateTask under a progress bar with the selection, the shown configuration
 * and the dark frame, then saves each member and refreshes the project view. CalibrateTask records
 * the dark frame and profile name on each member, may first extract a dark frame using the first
 * member, and calibrates the members one by one. loadTools attaches the selection listener and
 * unloadTools detaches it, so the two must be called in pairs.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.camera.CameraConfiguration;
import ee.landerex.hsp.console.ConsoleTool;
import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.ProgressBar;
import ee.landerex.hsp.gui.ProgressBarTask;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.gui.workspace.ImageList;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.main.Model;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.io.MemberIOException;
import ee.landerex.hsp.project.Project;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel reaches the image list, model and controller through Window.GUI rather than through
 * references of its own, while cameraProfiles holds the chosen configuration and dark frame
 * between events.
 */
public class CalibrationTools extends JPanel implements ToolCard {

    /**
     * Background job that calibrates a fixed array of members with one configuration. Errors from
     * extraction or from a single member are collected through addError and do not stop the batch.
     */
    class CalibrateTask extends ProgressBarTask {

        private Controller controller;
        private Project project;
        private Member[] members;
        private CameraConfiguration configuration;
        /**
         * Path passed to every calibrate call; runTask may overwrite it with the extracted file's
         * path.
         */
        private String darkFrame;
        /**
         * When false, no dark frame is recorded on the members and no extraction is tried, but
         * darkFrame is still passed to calibrate unchanged.
         */
        private boolean useDarkFrame;

        public CalibrateTask(Controller controller, Project project, Member[] members, CameraConfiguration configuration, String darkFrame, boolean useDarkFrame) {
            this.controller = controller;
            this.project = project;
            this.members = members;
            this.configuration = configuration;
            this.darkFrame = darkFrame;
            this.useDarkFrame = useDarkFrame;
        }

        @Override
        public void runTask() {

            // This runs before extraction replaces darkFrame, so members record the path as
            // chosen. An empty path is recorded as "".
            if (useDarkFrame) {
                for(Member member: members) {
                    member.getMemberInfo().setDarkFrame(darkFrame);
                }
            }

            // Extraction uses the first member as the reference for the whole batch and replaces
            // darkFrame with the path it returns, kept in extracted. If it throws, the error is
            // shown once the task is done and calibration goes on with the path as given.
            String extracted = "";
            // Extraction needs a given path, at least one member and the option turned on; the
            // length check also keeps members[0] from being read on an empty array.
            if (!(darkFrame.isEmpty() || members.length <= 0) && useDarkFrame) {
                ConsoleTool consoleTool = new ConsoleTool();
                try {
                    darkFrame = extracted = consoleTool.extractPGMfromDarkFrame(members[0], configuration, darkFrame);
                } catch (IOException ex) {
                    addError("Unable to extract dark frame: " + ex.getMessage());
                }
            }

            int total = members.length;

            // Progress is the share of members done, rounded down. With 3 members it reports 33,
            // then 66 (from 66.6), then 100, whether or not each calibrate succeeded.
            for (int i = 0 ; i < total ; ++i) {
                // Set before calibrate, so the profile is recorded even when calibrating this
                // member fails. Values typed without a chosen profile have no name and record "".
                members[i].getMemberInfo().setUsedProfile(configuration.getName() == null ? "" : configuration.getName());

                // An exception from one member is printed and reported, and the loop goes on with
                // the next member, so one bad image does not abort the batch.
                try {
                    controller.calibrate(project, members[i], configuration, darkFrame);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    addError(ex.getMessage());
                }

                setProgress((int) (100.0 * (i + 1) / total));
            }

            // Deletion waits until after the loop because every calibrate call above reads the
            // extracted file. The file the user chose is never deleted.
            if (!extracted.isEmpty()) {
                new File(extracted).delete();
            }
        }
    }

    /** Creates new form CalibrationTools */
    public CalibrationTools() {
        initComponents();
    }

    /**
     * Prepares the card for display: syncs the enabled state, starts listening to the image list
     * and refreshes the profile list.
     */
    public void loadTools() {

        // Controls start enabled only if images are already selected; after that selectionListener
        // keeps this in step.
        setEnabled(!Window.GUI.imageList.isSelectionEmpty());
        
        // Each call adds the listener again, so each loadTools must be matched by one unloadTools
        // or selection events are handled more than once.
        Window.GUI.imageList.addListSelectionListener(selectionListener);

        Model model = Window.GUI.getModel();

        // The list is reloaded before it is bound, so profiles written since the last visit
        // appear. On failure the error is shown and the combo box keeps whatever model it had.
        try {
            Window.GUI.getController().reloadCameraConfigurationList();
            cameraProfileList.setModel(model.getCameraConfigurationList());
        } catch (IOException ex) {
            Window.GUI.window.displayError("unable to load camera configurations: " + ex.getMessage());
        }

        ComboBoxModel confModel = cameraProfileList.getModel();
        
        // When profiles exist and no last name has been recorded (read through the global
        // Window.GUI.calibrationTools instance), the first profile is selected and loaded; if a
        // name was recorded, the current selection is left alone. With no profiles, an empty
        // CameraConfiguration is loaded so the editor still has an object to work on.
        if (confModel.getSize() != 0){
            if (Window.GUI.calibrationTools.getCameraProfiles().getLastName() == null){
                cameraProfileList.setSelectedIndex(0);
                // The configuration is also set directly, so the panel shows the first profile
                // even when setSelectedIndex fires no item event.
                cameraProfiles.setConfiguration((CameraConfiguration) confModel.getElementAt(0));
            }
        }else{
           cameraProfiles.setConfiguration(new CameraConfiguration());
        }
    }

    /**
     * Detaches the listener added by loadTools, so a hidden card no longer reacts to list
     * selection.
     */
    public void unloadTools() {
        Window.GUI.imageList.removeListSelectionListener(selectionListener);
    }

    /**
     * Overrides JPanel.setEnabled without calling super, so only these five controls change and
     * the panel's own enabled flag stays as it was.
     */
    public void setEnabled(boolean enabled) {
        cameraProfileLabel.setEnabled(enabled);
        cameraProfileList.setEnabled(enabled);
        cameraProfiles.setEnabled(enabled);
        submitButton.setEnabled(enabled);
        dropDownButton.setEnabled(enabled);
    }

    /**
     * Keeps the editor in step with the selected members: it shows their common dark frame and
     * preselects their common profile, if they share one.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent event) {

            // Skips the interim events fired while a selection is still changing and acts once on
            // the final selection.
            if(!event.getValueIsAdjusting()) {
                ImageList list = (ImageList) event.getSource();
                setEnabled(!list.isSelectionEmpty());

                // The sets remove duplicates, so their size tells whether all selected members
                // agree. For example, dark frames a.pgm, a.pgm, b.pgm give two entries, so the
                // field is cleared and disabled.
                Object[] values = list.getSelectedValues();
                HashSet<String> frames = new HashSet<String>();
                HashSet<String> profiles = new HashSet<String>();

                for(Object value: values) {
                    Member member = (Member) value;
                    frames.add(member.getMemberInfo().getDarkFrame());
                    profiles.add(member.getMemberInfo().getUsedProfile());
                }
                
                cameraProfiles.setDarkFrame(frames.size() == 1 ? frames.iterator().next() : "" );

                if (frames.size() == 1) {

                    cameraProfiles.setDarkFrameEnabled();

                    // A single shared value that is empty means the members used no dark frame, so
                    // the field stays empty and disabled.
                    if (frames.iterator().next().equalsIgnoreCase("")) {
                        cameraProfiles.setDarkFrameDisabled();
                    }

                } else {
                    cameraProfiles.setDarkFrameDisabled();
                }

                // Clearing the selection fires a deselect event, and
                // cameraProfileListItemStateChanged loads the deselected profile in response.
                // clearConfiguration must come after that, so the editor ends up empty.
                cameraProfileList.setSelectedItem(null);
                cameraProfiles.clearConfiguration();
                
                // A profile is preselected only when every selected member recorded the same name.
                // The match ignores case; if several profiles match, the last one in the list
                // stays selected. Selecting fires the item listener, which loads that profile into
                // cameraProfiles. With no match the editor stays cleared.
                if(profiles.size() == 1) {
                    String name = (String) profiles.toArray()[0];
                    ComboBoxModel model = cameraProfileList.getModel();
                    for(int i = 0 ; i < model.getSize() ; ++i) {
                        Object element = model.getElementAt(i);
                        if(name.equalsIgnoreCase(((CameraConfiguration)element).getName())) {
                            cameraProfileList.setSelectedItem(element);
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the profile menu, the Calibrate button, the profile combo box and the profile editor,
     * wires each to its handler below, and lays them out with GroupLayout.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem4 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenuItem3 = new JMenuItem();
        submitButton = new JButton();
        cameraProfileLabel = new JLabel();
        cameraProfileList = new JComboBox();
        cameraProfiles = new CameraProfiles();
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        dropDownButton = new JButton();
        
        // Menu items map as follows: jMenuItem1 is New, jMenuItem4 is Save, jMenuItem2 is Rename
        // and jMenuItem3 is Delete.
        jMenuItem1.setText("New");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem1);

        jMenuItem4.setText("Save");
        jMenuItem4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem4);

        jMenuItem2.setText("Rename");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem2);

        jMenuItem3.setText("Delete");
        jMenuItem3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem3);
        
        submitButton.setText("Calibrate");
        submitButton.setToolTipText("Calibrate selected image(s)");
        submitButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        submitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                submitButtonActionPerformed(evt);
            }
        });

        cameraProfileLabel.setHorizontalAlignment(SwingConstants.CENTER);
        cameraProfileLabel.setText("Choose camera profile");

        cameraProfileList.setFocusable(false);
        cameraProfileList.setToolTipText("Select camera profile");
        // Item events from this combo box also come from the selections that loadTools and
        // selectionListener make in code, not only from the user.
        cameraProfileList.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                cameraProfileListItemStateChanged(evt);
            }
        });

        dropDownButton.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/bullet_arrow_down.png"))); // NOI18N
        dropDownButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        dropDownButton.setFocusPainted(false);
        dropDownButton.setPreferredSize(new Dimension(18, 18));
        dropDownButton.setToolTipText("Manage camera profiles");
        dropDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dropDownButtonActionPerformed(evt);
            }
        });

        // Across, the columns hold the editor, the label, a filler row, the right-aligned
        // Calibrate button, and the combo box beside its drop-down button. Down, the order is
        // label, combo row, fillers, editor, then the button, which a stretchable gap pushes to
        // the bottom.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cameraProfiles, GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
                    .addComponent(cameraProfileLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(142, 142, 142)
                        .addComponent(filler2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(submitButton))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cameraProfileList, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dropDownButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cameraProfileLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(cameraProfileList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dropDownButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filler2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cameraProfiles, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 107, Short.MAX_VALUE)
                .addComponent(submitButton)
                .addContainerGap())
        );
    }//GEN-END:initComponents

    /**
     * Gives other code access to the editor; loadTools reads the last chosen profile name through
     * it.
     */
    public CameraProfiles getCameraProfiles() {
        return cameraProfiles;
    }

    /**
     * Runs for both selection and deselection events, since getStateChange is not checked. Each
     * event loads its item and records that item's name as the last name, which loadTools later
     * uses to keep the user's choice.
     */
    private void cameraProfileListItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cameraProfileListItemStateChanged

        cameraProfiles.setConfiguration((CameraConfiguration) evt.getItem());
        cameraProfiles.setLastName(cameraProfiles.getConfiguration().getName());

    }//GEN-LAST:event_cameraProfileListItemStateChanged

    /**
     * Starts calibration of the current selection with the editor's configuration and dark-frame
     * settings, then saves the members and refreshes the views.
     */
    private void submitButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_submitButtonActionPerformed

        Object[] members = Window.GUI.imageList.getSelectedValues();

        // Covers a press with nothing selected; the selection listener normally disables the
        // button in that case.
        if (members.length == 0) {
            throw new GuiException("Unable to calibrate image(s), no images selected");
        }

        Project project = Window.GUI.getModel().getSelectedProject();

        // The task gets a typed copy of the selection. Arrays.copyOf with Member[].class throws
        // ArrayStoreException if any selected value is not a Member.
        ProgressBar progressBar = new ProgressBar( new CalibrateTask(
        Window.GUI.getController()
        , project
        , Arrays.copyOf(members, members.length, Member[].class)
        , cameraProfiles.getConfiguration()
        , cameraProfiles.getDarkFrame()
        , cameraProfiles.isDarkFrameEnabled()));

        progressBar.executeTask();

        // The members are saved one by one, and a failed save is only logged, so the remaining
        // members are still saved.
        for (Object member : members) {
            try {
                Window.GUI.getController().saveMember((Member) member);
            } catch (MemberIOException ex) {
                Logger.getLogger(CalibrationTools.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // The project view is refreshed and the manipulation filter applied again, so the list
        // reflects the new calibration state.
        Window.GUI.projectList.reloadProject();
        Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_MANIPULATE);

    }//GEN-LAST:event_submitButtonActionPerformed

    /**
     * Opens the menu just below the button, using the button's height as the y offset. Rename,
     * Save and Delete act on the current configuration and are enabled only when the combo box
     * holds at least one profile; New is never disabled.
     */
    private void dropDownButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dropDownButtonActionPerformed
        Component source = (Component) evt.getSource();
        jPopupMenu1.show(source, 0, source.getHeight());
        boolean hasProfiles = cameraProfileList.getModel().getSize() != 0;
        jMenuItem2.setEnabled(hasProfiles);
        jMenuItem4.setEnabled(hasProfiles);
        jMenuItem3.setEnabled(hasProfiles);
    }//GEN-LAST:event_dropDownButtonActionPerformed

    /**
     * A null name means the dialog was cancelled, and nothing happens; an empty name is still
     * passed on. Failures are logged only, with no message to the user.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed

        String name = JOptionPane.showInputDialog(Window.GUI.window, "Profile name", "New profile", JOptionPane.PLAIN_MESSAGE);

        if (name != null) {
            Controller controller = Window.GUI.getController();
            try {
                controller.createCameraConfiguration(name);
            } catch (IOException ex) {
                Logger.getLogger(CalibrationTools.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }//GEN-LAST:event_jMenuItem1ActionPerformed

    /**
     * Only an explicit Yes deletes. No, or closing the dialog, returns without change. The deleted
     * profile is whatever configuration the editor currently holds.
     */
    private void jMenuItem3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem3ActionPerformed

        int choice = JOptionPane.showConfirmDialog(Window.GUI.window, "Are you sure you want to delete camera profile?", "Delete profile", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

        if (choice != JOptionPane.YES_OPTION) {
            return;
        }

        try {
            Window.GUI.getController().deleteCameraConfiguration(cameraProfiles.getConfiguration());
        } catch (IOException ex) {
            Logger.getLogger(CalibrationTools.class.getName()).log(Level.SEVERE, null, ex);
        }

    }//GEN-LAST:event_jMenuItem3ActionPerformed

    /**
     * Saves the configuration as it is currently edited in cameraProfiles; an IOException is
     * logged, not shown.
     */
    private void jMenuItem4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem4ActionPerformed

        try {
            Window.GUI.getController().saveCameraConfiguration(cameraProfiles.getConfiguration());
        } catch (IOException ex) {
            Logger.getLogger(CalibrationTools.class.getName()).log(Level.SEVERE, null, ex);
        }

    }//GEN-LAST:event_jMenuItem4ActionPerformed

    /**
     * Renames the editor's current configuration; cancelling the dialog (null) leaves it
     * unchanged, and failures are only logged.
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed

        String name = JOptionPane.showInputDialog(Window.GUI.window, "Profile name", "Rename profile", JOptionPane.PLAIN_MESSAGE);

        if (name != null) {
            Controller controller = Window.GUI.getController();
            try {
                controller.renameCameraConfiguration(cameraProfiles.getConfiguration(), name);
            } catch (IOException ex) {
                Logger.getLogger(CalibrationTools.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }//GEN-LAST:event_jMenuItem2ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel cameraProfileLabel;
    private JComboBox cameraProfileList;
    /**
     * Editor that holds the active configuration, the dark-frame path and its enabled state, and
     * the last chosen profile name; CalibrateTask takes its configuration and dark-frame inputs
     * from here.
     */
    private CameraProfiles cameraProfiles;
    private JButton dropDownButton;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JPopupMenu jPopupMenu1;
    private JButton submitButton;
    // End of variables declaration//GEN-END:variables
}
