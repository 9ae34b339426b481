/*
 * Offers batch moves for the members selected in the shared image list. While the card is loaded,
 * a selection listener enables the two buttons only when something is selected. A button press
 * copies the selection into a Member array and runs a SendTask through a ProgressBar. It then
 * reloads the project and applies the export or calibrate filter, so the list shows the stage the
 * members were sent to. loadTools and unloadTools must be called in pairs, or the listener stays
 * on the image list.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.gui.ProgressBar;
import ee.landerex.hsp.gui.ProgressBarTask;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.gui.workspace.ImageList;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.io.MemberIOException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tool card of the Manipulate image list: sends the members selected in the image list on to
 * export, or back to calibration.
 */
public class ImageManipulationBulkTools extends JPanel implements ToolCard {

    public ImageManipulationBulkTools() {
        initComponents();
    }
    /**
     * The buttons are enabled only while at least one member is selected.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener() {

        @Override
        public void valueChanged(ListSelectionEvent lse) {
            // Events that are still adjusting are skipped, so a drag selection updates the buttons
            // only once, when it ends.
            if (!lse.getValueIsAdjusting()) {
                setEnabled(!((ImageList) lse.getSource()).isSelectionEmpty());
            }
        }
    };

    /**
     * Starts disabled until the image list reports a selection.
     */
    @Override
    public void loadTools() {
        // The current selection is not read, so members already selected when the card loads leave
        // the buttons off until the selection changes.
        setEnabled(false);
        Window.GUI.imageList.addListSelectionListener(selectionListener);
    }

    @Override
    public void unloadTools() {
        // Removes the same listener instance that loadTools added; otherwise a hidden card would
        // keep switching its buttons.
        Window.GUI.imageList.removeListSelectionListener(selectionListener);
    }

    /**
     * Only the buttons change here; the panel's own enabled flag is left untouched.
     */
    @Override
    public void setEnabled(boolean enabled) {
        exportButton.setEnabled(enabled);
        calibrateButton.setEnabled(enabled);
    }

    private void initComponents() {

        exportButton = new JButton();
        calibrateButton = new JButton();

        exportButton.setText("Send to export");
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });

        calibrateButton.setText("Send back to calibration");
        calibrateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                calibrateButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(calibrateButton)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(exportButton)
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(calibrateButton)
                .addComponent(exportButton))
                .addContainerGap()));
    }

    private void exportButtonActionPerformed(ActionEvent evt) {
        // getSelectedValues gives an Object[]. Arrays.copyOf with Member[].class builds a typed
        // copy and throws ArrayStoreException if an element is not a Member.
        Object[] values = Window.GUI.imageList.getSelectedValues();
        ProgressBar progressBar = new ProgressBar(new SendTask(Window.GUI.getController(), Arrays.copyOf(values, values.length, Member[].class), true));
        progressBar.executeTask();
        // After the task the project is reloaded so the members show their new stage, and the
        // filter switches the list to that stage.
        Window.GUI.projectList.reloadProject();
        Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_EXPORT);
    }

    private void calibrateButtonActionPerformed(ActionEvent evt) {
        Object[] values = Window.GUI.imageList.getSelectedValues();
        // Same flow as export, with toExport false and the calibrate filter afterwards.
        ProgressBar progressBar = new ProgressBar(new SendTask(Window.GUI.getController(), Arrays.copyOf(values, values.length, Member[].class), false));
        progressBar.executeTask();
        Window.GUI.projectList.reloadProject();
        Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_CALIBRATE);
    }

    /**
     * Sends each member to export, or back to calibration, one at a time.
     */
    class SendTask extends ProgressBarTask {

        /**
         * The task keeps the controller, the members and the direction it was given; it does not
         * read Window.GUI while running.
         */
        private Controller controller;
        private Member[] members;
        private boolean toExport;

        public SendTask(Controller controller, Member[] members, boolean toExport) {
            this.controller = controller;
            this.members = members;
            this.toExport = toExport;
        }

        @Override
        public void runTask() {
            // A MemberIOException on one member is recorded with addError and the loop goes on, so
            // one bad member does not stop the rest.
            for (int i = 0; i < members.length; i++) {
                try {
                    if (toExport) {
                        controller.sendToExport(members[i]);
                    } else {
                        controller.sendToCalibrate(members[i]);
                    }
                } catch (MemberIOException ex) {
                    addError(ex.getMessage());
                }
                // Progress is the percentage of members done: with 3 members it goes 33, 66, 100,
                // and the last step always reaches 100. An empty array runs no step and sets no
                // progress.
                setProgress((int) (100d * (i + 1) / members.length));
            }
        }
    }

    private JButton calibrateButton;
    private JButton exportButton;
}
