/*
 * Tool card that exports the members selected in the shared image list, or sends them back to
 * manipulation. loadTools disables the controls and attaches a selection listener; from then on
 * the controls are enabled only while the list has a selection, and unloadTools detaches that
 * listener. The Export button turns the checked outputs into a bit mask plus a count and reads the
 * segment and mask options into an ExportConfiguration. It then runs an ExportTask through a
 * ProgressBar. The other button runs a SendToManipulateTask over the same selection.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.export.ExportConfiguration;
import ee.landerex.hsp.export.ExportTool;
import ee.landerex.hsp.gui.ProgressBar;
import ee.landerex.hsp.gui.ProgressBarTask;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.gui.workspace.ImageList;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.io.MemberIOException;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExportTools extends JPanel implements ToolCard {

    public ExportTools() {
        initComponents();
    }
    /**
     * Shared by loadTools and unloadTools, so the same instance that was added is the one removed.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener() {

        @Override
        public void valueChanged(ListSelectionEvent lse) {
            // Skips the intermediate events fired while a selection is still changing and reacts
            // only to the final one.
            if (!lse.getValueIsAdjusting()) {
                // Casts the event source to ImageList, so this listener only works when attached
                // to an ImageList.
                boolean selectionEmpty = ((ImageList) lse.getSource()).isSelectionEmpty();
                setEnabled(!selectionEmpty);
            }
        }
    };

    /**
     * Starts with every control disabled until the first selection event arrives. It then resets
     * the segment count to 20 and checks both include options. The output checkboxes keep whatever
     * state they had.
     */
    @Override
    public void loadTools() {
        setEnabled(false);
        Window.GUI.imageList.addListSelectionListener(selectionListener);

        jSpinner1.setValue(20);
        jCheckBox1.setSelected(true);
        jCheckBox2.setSelected(true);
    }

    /**
     * Must be paired with loadTools. Otherwise the listener stays on the shared image list and
     * keeps toggling this panel.
     */
    @Override
    public void unloadTools() {
        Window.GUI.imageList.removeListSelectionListener(selectionListener);
    }

    /**
     * Toggles only the child controls. super.setEnabled is not called, so the panel's own enabled
     * flag is left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        jButton1.setEnabled(enabled);
        jButton2.setEnabled(enabled);
        jCheckBox1.setEnabled(enabled);
        jCheckBox2.setEnabled(enabled);
        jButton1.setEnabled(enabled);
        jSpinner1.setEnabled(enabled);
        BMPCheck.setEnabled(enabled);
        avgBMPCheck.setEnabled(enabled);
        avgBinBMPCheck.setEnabled(enabled);
        avgRawStatCheck.setEnabled(enabled);
        binBMPCheck.setEnabled(enabled);
        canEyeCheck.setEnabled(enabled);
        rawStatCheck.setEnabled(enabled);
        transparencyCheck.setEnabled(enabled);
    }

    private void initComponents() {

        jButton1 = new JButton();
        jLabel1 = new JLabel();
        jSpinner1 = new JSpinner();
        jCheckBox2 = new JCheckBox();
        jCheckBox1 = new JCheckBox();
        jButton2 = new JButton();
        avgRawStatCheck = new JCheckBox();
        rawStatCheck = new JCheckBox();
        BMPCheck = new JCheckBox();
        avgBMPCheck = new JCheckBox();
        binBMPCheck = new JCheckBox();
        avgBinBMPCheck = new JCheckBox();
        canEyeCheck = new JCheckBox();
        transparencyCheck = new JCheckBox();

        // Button 1 sends the selection back to manipulation, and button 2 runs the export. Their
        // captions set here are the only labels a user sees for them.
        jButton1.setText("Send back to manipulation");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel1.setText("segments");

        jCheckBox2.setSelected(true);
        jCheckBox2.setText("include marked areas");

        jCheckBox1.setSelected(true);
        jCheckBox1.setText("include masks");

        jButton2.setText("Export");
        jButton2.setCursor(
            new Cursor(Cursor.DEFAULT_CURSOR));
            jButton2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    jButton2ActionPerformed(evt);
                }
            });

            avgRawStatCheck.setText("averaged raw statistics");
            avgRawStatCheck.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    avgRawStatCheckActionPerformed(evt);
                }
            });

            rawStatCheck.setText("raw statistics");

            BMPCheck.setText("BMPs");

            avgBMPCheck.setText("averaged BMP");

            binBMPCheck.setText("binarized BMPs");

            avgBinBMPCheck.setText("averaged binary BMP");

            canEyeCheck.setText("CanEye package");

            transparencyCheck.setText("Transparency PGM");
            transparencyCheck.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    transparencyCheckActionPerformed(evt);
                }
            });

            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                    .addComponent(jButton1)
                    .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(jCheckBox1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jCheckBox2)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 32, Short.MAX_VALUE)
                    .addComponent(jButton2))
                    .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jLabel1))
                    .addComponent(avgRawStatCheck)
                    .addComponent(rawStatCheck)
                    .addComponent(BMPCheck)
                    .addComponent(avgBMPCheck)
                    .addComponent(binBMPCheck)
                    .addComponent(avgBinBMPCheck)
                    .addComponent(canEyeCheck)
                    .addComponent(transparencyCheck))
                    .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap()));
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBox1)
                    .addComponent(jCheckBox2))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(rawStatCheck)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(avgRawStatCheck)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(BMPCheck)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(avgBMPCheck)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(binBMPCheck)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(avgBinBMPCheck)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(canEyeCheck)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(transparencyCheck)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 119, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                    .addContainerGap()));
        }

        /**
         * Copies the selected values into a Member[] with Arrays.copyOf. An element that is not a
         * Member makes the copy throw ArrayStoreException.
         */
        private void jButton1ActionPerformed(ActionEvent evt) {
            Object[] values = Window.GUI.imageList.getSelectedValues();
            ProgressBar progressBar = new ProgressBar(new SendToManipulateTask(Window.GUI.getController(), Arrays.copyOf(values, values.length, Member[].class)));
            progressBar.executeTask();
            // Runs after executeTask returns. It reloads the project tree and applies the
            // manipulation filter to the image list.
            Window.GUI.projectList.reloadProject();
            Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_MANIPULATE);
        }

        /**
         * Runs each export the user checked, always in this fixed order: raw statistics, averaged
         * raw statistics, BMPs, averaged BMP, binary BMPs, averaged binary BMP, CanEye package,
         * transparency PGMs. All of them share one ExportTool writing into a results folder.
         */
        class ExportTask extends ProgressBarTask {

            private Controller controller;
            private ArrayList<Member> members;
            private ExportConfiguration configuration;
            /**
             * Bit mask of the chosen outputs, 1 through 128, as built in jButton2ActionPerformed.
             */
            private int selections;
            /**
             * Number of set bits in selections. Each finished export adds 100 / count to the
             * progress.
             */
            private int count;

            public ExportTask(Controller controller, ArrayList<Member> members, ExportConfiguration configuration, int selections, int count) {
                this.controller = controller;
                this.members = members;
                this.configuration = configuration;
                this.selections = selections;
                this.count = count;
            }

            @Override
            public void runTask() {
                File f = null;
                try {
                    // The output folder comes from the first member's project, so all members are
                    // written next to that project. An empty list makes get(0) throw; that
                    // exception is caught below and reported as an error.
                    f = new File(members.get(0).getProject().getProjectFolder().getAbsolutePath() + "/results");
                    // The boolean result of mkdir is not checked, so a results folder that already
                    // exists is simply reused.
                    f.mkdir();
                    int progress = 0;
                    ExportTool ex = new ExportTool(members, f, configuration);

                    if ((selections & 1) == 1) {
                        controller.exportRawStatistics(ex);
                        // The step is truncated to an int. With count 3 each step adds 33, so the
                        // progress reaches 99, and the final setProgress(100) closes the gap.
                        progress += (int) (100d / count);
                    }
                    // Progress is reported after every bit test, even when that export was
                    // skipped, so the value shown only ever grows.
                    setProgress(progress);

                    if ((selections & 2) == 2) {
                        controller.exportAvaragedRawStatistics(ex);
                        progress += (int) (100d / count);
                    }
                    setProgress(progress);

                    if ((selections & 4) == 4) {
                        controller.exportBMPs(ex);
                        progress += (int) (100d / count);
                    }
                    setProgress(progress);

                    if ((selections & 8) == 8) {
                        controller.exportAvaragedBMP(ex);
                        progress += (int) (100d / count);
                    }
                    setProgress(progress);

                    if ((selections & 16) == 16) {
                        controller.exportBinaryBMPs(ex);
                        progress += (int) (100d / count);
                    }
                    setProgress(progress);

                    if ((selections & 32) == 32) {
                        controller.exportAvaragedBinaryBMP(ex);
                        progress += (int) (100d / count);
                    }
                    setProgress(progress);

                    if ((selections & 64) == 64) {
                        controller.exportCanEyePackage(ex);
                        progress += (int) (100d / count);
                    }
                    setProgress(progress);

                    if ((selections & 128) == 128) {
                        controller.exportTrancparencyPGMs(ex);
                        progress += (int) (100d / count);
                    }
                    setProgress(progress);
                    // After all exports succeed, each member's pixel and multiplier data is set to
                    // null. If an exception occurs, this loop is skipped.
                    for (Member m : members) {
                        m.setPixels(null);
                        m.setMultipliers(null);
                    }

                } catch (Exception ex) {
                    // Any exception stops the remaining exports. Its message is recorded as a task
                    // error and the stack trace is printed.
                    addError(ex.getMessage());
                    ex.printStackTrace();
                }
                // Runs on both paths, so the progress bar always finishes at 100.
                setProgress(100);
            }
        }

        /**
         * Sends each member to manipulation in turn and reports progress per member.
         */
        class SendToManipulateTask extends ProgressBarTask {

            private Controller controller;
            private Member[] members;

            public SendToManipulateTask(Controller controller, Member[] members) {
                this.controller = controller;
                this.members = members;
            }

            @Override
            public void runTask() {
                int total = members.length;
                for (int i = 0; i < total; i++) {
                    try {
                        // A MemberIOException is recorded and the loop moves on to the next
                        // member, so one failure does not stop the rest.
                        controller.sendToManipulate(members[i]);
                    } catch (MemberIOException ex) {
                        addError(ex.getMessage());
                    }
                    // Progress is the share of members done so far. With 3 members it goes 33, 66,
                    // 100. With no members the loop never runs and no progress is set.
                    setProgress((int) (100d * (i + 1) / total));
                }
            }
        }

        /**
         * Collects the selected members and builds the ExportConfiguration and bit mask from the
         * controls. It then hands all of them to an ExportTask shown in a determinate progress
         * bar.
         */
        private void jButton2ActionPerformed(ActionEvent evt) {
            Object[] values = Window.GUI.imageList.getSelectedValues();
            ArrayList<Member> list = new ArrayList<Member>(values.length);

            Controller controller = Window.GUI.getController();
            for (Object member : values) {
                // Each selected value is cast to Member. A value of any other type throws
                // ClassCastException here, before any task starts.
                list.add((Member) member);
            }
            ProgressBarTask task = null;
            ExportConfiguration configuration = new ExportConfiguration();
            // The spinner value is read as a Number and converted to an int segment count.
            configuration.setSegments(((Number) jSpinner1.getValue()).intValue());
            configuration.setUseMasks(jCheckBox1.isSelected());
            configuration.setUsePolygons(jCheckBox2.isSelected());
            // Each checked box sets its own bit and adds one to count. For example, raw statistics
            // plus BMPs gives selections 1 | 4 = 5 and count 2, so each export adds 50 to the
            // progress.
            int selections = 0;
            int count = 0;
            if (rawStatCheck.isSelected()) {
                selections |= 1;
                count++;
            }
            if (avgRawStatCheck.isSelected()) {
                selections |= 2;
                count++;
            }
            if (BMPCheck.isSelected()) {
                selections |= 4;
                count++;
            }
            if (avgBMPCheck.isSelected()) {
                selections |= 8;
                count++;
            }
            if (binBMPCheck.isSelected()) {
                selections |= 16;
                count++;
            }
            if (avgBinBMPCheck.isSelected()) {
                selections |= 32;
                count++;
            }
            if (canEyeCheck.isSelected()) {
                selections |= 64;
                count++;
            }
            if (transparencyCheck.isSelected()) {
                selections |= 128;
                count++;
            }
            // With no output checked, selections and count are both 0. The task then runs no
            // export and only sets the progress, ending at 100.
            task = new ExportTask(controller, list, configuration, selections, count);
            ProgressBar progressBar = new ProgressBar(task);
            progressBar.setIndeterminate(false, "We suggest you get some coffee...");
            progressBar.executeTask();
        }

        private void avgRawStatCheckActionPerformed(ActionEvent evt) {
        }

        private void transparencyCheckActionPerformed(ActionEvent evt) {
        }

        private JCheckBox BMPCheck;
        private JCheckBox avgBMPCheck;
        private JCheckBox avgBinBMPCheck;
        private JCheckBox avgRawStatCheck;
        private JCheckBox binBMPCheck;
        private JCheckBox canEyeCheck;
        private JButton jButton1;
        private JButton jButton2;
        private JCheckBox jCheckBox1;
        private JCheckBox jCheckBox2;
        private JLabel jLabel1;
        private JSpinner jSpinner1;
        private JCheckBox rawStatCheck;
        private JCheckBox transparencyCheck;
    }
