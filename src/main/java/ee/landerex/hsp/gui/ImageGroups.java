/*
 * Shows the member groups of a project in a combo box. A popup menu creates, renames and deletes
 * groups, and a button moves the images selected in the shared image list into the chosen group.
 * Each action hands the project and the selected group to the controller from
 * Window.GUI.getController() and then refreshes the view. reloadMembers re-reads the group list
 * from the project and gives the shared image list the model that matches the active filter.
 * setProject must be called before any action or reload, because each of them reads the project
 * field.
 */
package ee.landerex.hsp.gui;

import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.MemberGroup;
import ee.landerex.hsp.member.MemberGroupList;
import ee.landerex.hsp.member.io.MemberIOException;
import ee.landerex.hsp.project.Project;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.LayoutStyle;

/**
 * The group menu, shown at the top of filtered image panel
 *
 */
public class ImageGroups extends JPanel {
    private JMenuItem deleteMenuItem;
    private JButton dropDownButton;
    private Box.Filler leftFiller;
    private JComboBox memberGroupsComboBox;
    private JPopupMenu memberGroupsPopupMenu;
    private JButton moveButton;
    private JMenuItem newMenuItem;
    private JMenuItem renameMenuItem;
    private Box.Filler rightFiller;

    /**
     * Stays null until setProject is called; reloadMembers and all four action handlers
     * dereference it.
     */
    private Project project;

    /**
     * Creates new panel that shows the group menu
     */
    public ImageGroups() {
        // Builds the widgets and wires each button and menu item to its handler; the project is
        // set separately.
        initComponents();
    }
    
    /**
     * Sets the model of group combo box
     * @param groupList group list to be shown in the combo box
     */
    public void setModel(MemberGroupList groupList) {
        // The group list itself serves as the combo box model, so the box shows whatever groups it
        // holds.
        memberGroupsComboBox.setModel(groupList);
    }

    /**
     * Sets the project that contains the group list
     * @param project project to be set
     */
    public void setProject(Project project) {
        this.project = project;
    }
    
    /** 
     * Reloads the members, updates whole GUI data
     */
    public void reloadMembers() {

        // Resetting the model from the project makes the box show the project's current groups
        // after any controller change.
        memberGroupsComboBox.setModel(project.getMemberList().getGroupList());
        
        //Select the image list matching the active filter
        switch (Window.GUI.filterPanel.getActiveFilter()) {
            // An active filter that matches none of the three cases leaves the image list on its
            // current model.
            case FilterPanel.FILTER_CALIBRATE:
                Window.GUI.imageList.setModel(project.getMemberList().getCalibrateList());
                break;
                
            case FilterPanel.FILTER_EXPORT:
                Window.GUI.imageList.setModel(project.getMemberList().getExportList());
                break;
                
            case FilterPanel.FILTER_MANIPULATE:
                Window.GUI.imageList.setModel(project.getMemberList().getManipulateList());
                break;
        }
    }
    
                            
    private void initComponents() {

        // The popup menu is not placed in the layout; dropDownButtonActionPerformed shows it on
        // demand.
        memberGroupsPopupMenu = new JPopupMenu();
        newMenuItem = new JMenuItem();
        renameMenuItem = new JMenuItem();
        deleteMenuItem = new JMenuItem();
        memberGroupsComboBox = new JComboBox();
        moveButton = new JButton();
        // A zero minimum and preferred width with an unbounded maximum lets the two fillers share
        // the spare width, which centres moveButton between them.
        leftFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        rightFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        dropDownButton = new JButton();

        newMenuItem.setText("New");
        newMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newMenuItemActionPerformed(evt);
            }
        });
        memberGroupsPopupMenu.add(newMenuItem);

        renameMenuItem.setText("Rename");
        renameMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renameMenuItemActionPerformed(evt);
            }
        });
        memberGroupsPopupMenu.add(renameMenuItem);

        deleteMenuItem.setText("Delete");
        deleteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteMenuItemActionPerformed(evt);
            }
        });
        memberGroupsPopupMenu.add(deleteMenuItem);

        moveButton.setText("Move selected images");
        moveButton.setToolTipText("Move selected images to group");
        moveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveButtonActionPerformed(evt);
            }
        });

        dropDownButton.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/bullet_arrow_down.png"))); // NOI18N
        dropDownButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        dropDownButton.setFocusPainted(false);
        dropDownButton.setPreferredSize(new Dimension(18, 18));
        dropDownButton.setToolTipText("Manage groups");
        dropDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dropDownButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Two rows share the width: the combo box stretches beside the fixed-size drop-down
        // button, and below it the move button sits between the fillers.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(memberGroupsComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dropDownButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(leftFiller, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(moveButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rightFiller, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Stacks the combo row above the button row; the fillers are 25 pixels tall and the
        // trailing gap absorbs extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(memberGroupsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dropDownButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(moveButton)
                    .addComponent(leftFiller, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(rightFiller, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void dropDownButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Show the popup menu
        Component source = (Component)evt.getSource();
        // The menu opens flush under the button: x offset 0 and y offset equal to the button's
        // height, for example 18 at its preferred size.
        memberGroupsPopupMenu.show(source, 0, source.getHeight());
        // Enablement is set each time the menu opens, from the lock flag of the group selected at
        // that moment, so a locked group can be neither renamed nor deleted.
        boolean nlocked = !((MemberGroup) memberGroupsComboBox.getSelectedItem()).isLocked();
        renameMenuItem.setEnabled(nlocked);
        deleteMenuItem.setEnabled(nlocked);
    }

    private void newMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        String name = JOptionPane.showInputDialog(Window.GUI.window, 
                    "Group name", "Create new group",  JOptionPane.PLAIN_MESSAGE);
        
        // showInputDialog returns null when the dialog is cancelled, so nothing is created; any
        // other text, even an empty one, becomes the group name.
        if (name!=null) {
            //Create a new group
            MemberGroup memg = Window.GUI.getController().createMemberGroup(this.project, name);
            // The model is re-read so the new group appears in the box, and it is then selected so
            // that a following move targets it.
            this.memberGroupsComboBox.setModel(project.getMemberList().getGroupList());
            this.memberGroupsComboBox.setSelectedItem(memg);
        }
    }

    private void moveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        //Move the images to selected group
        Object[] values = Window.GUI.imageList.getSelectedValues();
        try {
            Window.GUI.getController().moveMembersToGroup(this.project,
                    Arrays.copyOf(values, values.length, Member[].class), (MemberGroup)memberGroupsComboBox.getSelectedItem());
        } catch(MemberIOException ex) {
             // A failed move is reported in the main window instead of propagating out of the
             // event handler.
             Window.GUI.window.displayError("Unable to move images: " + ex.getMessage());
        }
        // Runs after success and failure alike, so the box and the image list are re-read either
        // way.
        reloadMembers();
    }

    private void deleteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        //Delete the group
        // Display a confirmation delete
        int result = JOptionPane.showConfirmDialog(
                Window.GUI.window,
                "Are you sure you want to delete this image group?", "Delete group",
                JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
        
        // Get the result from the confirmation box
        if (result==JOptionPane.YES_OPTION) {  
            //Clear and demap the group
            try {
                // Reached only on YES; NO or closing the dialog leaves the group in place and
                // skips the reload.
                Window.GUI.getController().removeMemberGroup(this.project,
                        (MemberGroup)memberGroupsComboBox.getSelectedItem());
            } catch (MemberIOException ex) {
                Window.GUI.window.displayError("Unable to delete group: " + ex.getMessage());
            }
            // After a successful removal, resetting the model from the project drops the group
            // from the box.
            reloadMembers();
        }   
    }

    private void renameMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        //Rename the selected group
        String name = JOptionPane.showInputDialog(Window.GUI.window, "Group name", "Rename group", JOptionPane.PLAIN_MESSAGE);
        // A cancelled dialog returns null and leaves the name and the lists unchanged.
        if(name!=null) {
            //rename the group
            try {
                // The menu item is enabled only for unlocked groups, so the group passed here was
                // unlocked when the menu opened.
                Window.GUI.getController().renameMemberGroup(this.project,
                        (MemberGroup)memberGroupsComboBox.getSelectedItem(), name);
            } catch (MemberIOException ex) {
                Window.GUI.window.displayError("Unable to rename group: " + ex.getMessage());
            }
            reloadMembers();
        }
    }                  

}
