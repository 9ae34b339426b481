/*
 * Shows three toggle buttons, Import, Manipulate and Export, that pick which member list of the
 * open project the image list displays and which tool card goes with it. A click or
 * applyFilter(int) selects one button. applyFilter then reads the selection, closes the tool
 * cards, swaps the image list model and opens the matching card through the shared Window.GUI
 * objects. updateCounters writes each list's total group size into the button labels, while
 * disableFilters and enableFilters turn the whole group off and on.
 */
package ee.landerex.hsp.gui.workspace;

import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.tools.ToolPanel;
import ee.landerex.hsp.member.MemberGroup;
import ee.landerex.hsp.member.MemberList;
import ee.landerex.hsp.project.Project;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class FilterPanel extends JPanel {

    /**
     * Powers of two used as switch keys by getActiveFilter and both applyFilter methods; they are
     * not the ToolPanel card numbers.
     */
    public static final int FILTER_CALIBRATE = 2;
    public static final int FILTER_MANIPULATE = 4;
    public static final int FILTER_EXPORT = 8;

    /**
     * Keeps at most one filter button selected at a time.
     */
    private ButtonGroup buttonGroup;
    private JToggleButton filterCalibrate;
    private JToggleButton filterExport;
    private JToggleButton filterManipulate;
    private Box.Filler leftFiller;
    private Box.Filler rightFiller;

    public FilterPanel() {
        initComponents();
    }

    /**
     * Clears the selection as well as disabling, so getActiveFilter throws until a filter is
     * chosen again. The tool cards and image list are not touched here.
     */
    public void disableFilters() {
        buttonGroup.clearSelection();
        Enumeration<AbstractButton> elements = buttonGroup.getElements();
        while (elements.hasMoreElements()) {
            elements.nextElement().setEnabled(false);
        }
    }

    /**
     * Re-enables the buttons but selects none, so a click or applyFilter(int) is still needed
     * before applyFilter can run.
     */
    public void enableFilters() {
        Enumeration<AbstractButton> elements = buttonGroup.getElements();
        while (elements.hasMoreElements()) {
            elements.nextElement().setEnabled(true);
        }
    }

    /**
     * Checks export, then manipulate, then calibrate. With no button selected, as after
     * construction or disableFilters, it throws GuiException.
     */
    public int getActiveFilter() {
        if (filterExport.isSelected()) {
            return FILTER_EXPORT;
        } else if (filterManipulate.isSelected()) {
            return FILTER_MANIPULATE;
        } else if (filterCalibrate.isSelected()) {
            return FILTER_CALIBRATE;
        } else {
            throw new GuiException("Unknown filter");
        }
    }

    /**
     * Each count is the sum of group sizes in that list, not the number of groups. For example,
     * groups of 3 and 5 in the export list give the label "Export (8)". The calibrate list is
     * labelled Import, matching the button's initial text.
     */
    public void updateCounters(Project project) {
        MemberList list = project.getMemberList();
        int cal = 0, man = 0, exp = 0;
        for (MemberGroup group : list.getCalibrateList()) {
            cal += group.getSize();
        }
        for (MemberGroup group : list.getManipulateList()) {
            man += group.getSize();
        }
        for (MemberGroup group : list.getExportList()) {
            exp += group.getSize();
        }
        filterExport.setText("Export (" + exp + ")");
        filterCalibrate.setText("Import (" + cal + ")");
        filterManipulate.setText("Manipulate (" + man + ")");
    }

    /**
     * Needs an open project and a selected filter. The project check comes first, so with no
     * project nothing is changed, while a missing selection throws only after the cards are
     * closed.
     */
    public void applyFilter() {
        if (!Window.GUI.projectList.projectIsOpen()) {
            throw new GuiException("Unable to filter images, there is no open project");
        }

        // Closes the current card while the image list still holds its old model. displayCard
        // below repeats closeCards, which then finds no active card to unload.
        Window.GUI.toolPanel.closeCards();

        switch (getActiveFilter()) {
            case FILTER_CALIBRATE:
                Window.GUI.imageList.setModel(Window.GUI.getModel().getSelectedProject().getMemberList().getCalibrateList());
                Window.GUI.toolPanel.displayCard(ToolPanel.CALIBRATION_CARD);
                break;
            case FILTER_MANIPULATE:
                Window.GUI.imageList.setModel(Window.GUI.getModel().getSelectedProject().getMemberList().getManipulateList());
                // The manipulate filter opens the bulk manipulation card, not MANIPULATION_CARD.
                Window.GUI.toolPanel.displayCard(ToolPanel.MANIPULATION_BULK_CARD);
                break;
            case FILTER_EXPORT:
                Window.GUI.imageList.setModel(Window.GUI.getModel().getSelectedProject().getMemberList().getExportList());
                Window.GUI.toolPanel.displayCard(ToolPanel.EXPORT_CARD);
                break;
        }
    }

    /**
     * Selects the button for filter and then applies it. The explicit applyFilter call is needed
     * because setSelected does not fire the button's action listener. An unknown value throws
     * before any selection changes.
     */
    public void applyFilter(int filter) {
        switch (filter) {
            case FILTER_CALIBRATE:
                filterCalibrate.setSelected(true);
                break;
            case FILTER_MANIPULATE:
                filterManipulate.setSelected(true);
                break;
            case FILTER_EXPORT:
                filterExport.setSelected(true);
                break;
            default:
                throw new GuiException("Unknown filter");
        }
        applyFilter();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        filterCalibrate = new JToggleButton();
        filterManipulate = new JToggleButton();
        filterExport = new JToggleButton();
        leftFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        rightFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));

        buttonGroup.add(filterCalibrate);
        filterCalibrate.setText("Import");
        filterCalibrate.setCursor(new Cursor(Cursor.HAND_CURSOR));
        filterCalibrate.setFocusPainted(false);
        filterCalibrate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterActionPerformed(evt);
            }
        });

        buttonGroup.add(filterManipulate);
        filterManipulate.setText("Manipulate");
        filterManipulate.setCursor(new Cursor(Cursor.HAND_CURSOR));
        filterManipulate.setFocusPainted(false);
        filterManipulate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterActionPerformed(evt);
            }
        });

        buttonGroup.add(filterExport);
        filterExport.setText("Export");
        filterExport.setCursor(new Cursor(Cursor.HAND_CURSOR));
        filterExport.setFocusPainted(false);
        filterExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The fillers on either side absorb spare width so the buttons stay in the middle.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(leftFiller, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterCalibrate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterManipulate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterExport)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(rightFiller, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Linking sizes on both axes keeps the three buttons one size even when updateCounters
        // lengthens one label.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {filterCalibrate, filterExport, filterManipulate});

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(rightFiller, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(leftFiller, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(filterCalibrate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(filterManipulate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(filterExport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {filterCalibrate, filterExport, filterManipulate});
    }

    /**
     * Every button click runs the same path and reads the new selection through getActiveFilter.
     */
    private void filterActionPerformed(ActionEvent evt) {
        applyFilter();
    }
}
