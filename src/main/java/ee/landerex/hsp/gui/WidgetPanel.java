/*
 * Holds one swappable widget under the project list, either the image groups of the open project
 * or a navigator, and sets its own height to suit it: 90 pixels for image groups, 250 for the
 * navigator and 0 when closed. Each display method replaces the single child and stores the new
 * widget in Window.GUI, where other code reaches it.
 */
package ee.landerex.hsp.gui;

import ee.landerex.hsp.gui.tools.NavigatorPanel;
import ee.landerex.hsp.member.MemberGroupList;
import ee.landerex.hsp.project.Project;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class WidgetPanel extends JPanel {

    public WidgetPanel() {
        initComponents();
    }
    
    /**
     * 
     * @param list The list to be used as the data model
     * @param project The project the image groups belong to
     */
    public void displayImageGroups(MemberGroupList list, Project project) {
        
        // Clearing first keeps just one widget in the panel.
        removeAll();
        
        ImageGroups imageGroups = new ImageGroups();
        imageGroups.setModel(list);
        imageGroups.setProject(project);        
        add(imageGroups);
        Window.GUI.imageGroups = imageGroups;
        
        // Preferred, actual, maximum and minimum sizes all get the same value so a vertical
        // BoxLayout parent keeps the height fixed. The width is whatever the panel has at call
        // time.
        Dimension d = new Dimension(getWidth(), 90);
        setPreferredSize(d);
        setSize(d);
        setMaximumSize(d);
        setMinimumSize(d);
        setBorder(BorderFactory.createTitledBorder(null, "    Image groups    ", 
                TitledBorder.CENTER, TitledBorder.TOP, Window.GUI.titleFont));
    }
    
    public void displayNavigator() {
        
        removeAll();
        
        NavigatorPanel navigator = new NavigatorPanel();
        Window.GUI.navigatorPanel = navigator;        
        add(navigator);
        
        Dimension d = new Dimension(getWidth(), 250);
        setPreferredSize(d);
        setSize(d);
        setMaximumSize(d);
        setMinimumSize(d);
        setBorder(BorderFactory.createTitledBorder(null, "    Navigator    ", 
                TitledBorder.CENTER, TitledBorder.TOP, Window.GUI.titleFont));
    }
    
    /**
     * Only the size and border change here. The current child stays in place, just with no height.
     */
    public void closeWidgets() {
        Dimension d = new Dimension(getWidth(), 0);
        setPreferredSize(d);
        setSize(d);
        setMaximumSize(d);
        setMinimumSize(d);
        setBorder(null);
    }

    /**  
     * This method is called from within the constructor to initialize the form.
     */    
    private void initComponents() {

        // BorderLayout puts a child added without a constraint in the center, so the single widget
        // fills the panel.
        setLayout(new BorderLayout());
    }                      
}
