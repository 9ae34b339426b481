/*
 * Main frame of the program. It fills the shared Window.GUI holder with itself, the model, the
 * controller, a console and its panels. It then lays out the project list and widget panel on the
 * left, the workspace in the middle and the tool panel on the right. Menu items hand their work to
 * ProjectList or open dialogs. Rename and Delete are enabled from ProjectList's selection events
 * only while a project is open, and closing the window saves the selected project before the
 * program exits.
 */
package ee.landerex.hsp.gui;

import ee.landerex.hsp.gui.about.AboutDialog;
import ee.landerex.hsp.gui.preferences.PreferencesDialog;
import ee.landerex.hsp.gui.tools.ToolPanel;
import ee.landerex.hsp.gui.workspace.Workspace;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.main.Model;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Window extends JFrame {
    
    /**
     * Single static holder through which this frame, ProjectList, WidgetPanel and the other panels
     * reach one another and the model and controller.
     */
    public static final GuiController GUI = new GuiController();
    
    /**
     * Base title. ProjectList appends ": " and the project name when one opens, and restores this
     * when it closes.
     */
    public static final String title = "HSP Project Manager";
    
    /**
     * Creates new form Window
     */
    public Window(Controller controller, Model model) {
        
        // The model and controller must be in GUI before initComponents, which reads the model's
        // project list to fill the list.
        GUI.window = this;        
        GUI.setModel(model);
        GUI.setController(controller);
        GUI.console = new Console();
        
        initComponents();
        // Starts the widget panel collapsed to zero height until a project opens.
        widgetPanel1.closeWidgets();
        
        setLocationRelativeTo(null);
        
        // Registered after initComponents because GUI.projectList is set there. The cast works
        // because ProjectList re-sends events with itself as source. Adjusting events are skipped,
        // so the menus update once per settled change, after the open or close has already run.
        GUI.projectList.addListSelectionLitener (new ListSelectionListener() {            
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                if(!lse.getValueIsAdjusting()) {
                    boolean projectIsOpen = ((ProjectList) lse.getSource()).projectIsOpen();
                    
                    deleteProjectMenu.setEnabled(projectIsOpen);
                    renameProjectMenu.setEnabled(projectIsOpen);
                }                
            }
        });
    }
    
    /**
     * Displays an error pop-up dialog with the specified message
     * 
     * @param message The message that is to be displayed
     */
    public void displayError(String message) {
        displayError(this, message);
    }
    
    /**
     * Displays an error pop-up dialog with the specified message
     * 
     * @param parent The parent component of the modal dialog
     * @param message The message that is to be displayed 
     */
    public void displayError(Component parent, String message) {        
        // PLAIN_MESSAGE shows no icon, and the parent decides where the modal dialog is placed.
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.PLAIN_MESSAGE);
    }
    
    /**
     * Displays the preferences dialog
     */
    public void displayPreferencesDialog() {
        // Hands the model's config to the dialog, which blocks until closed when it is modal.
        PreferencesDialog preferencesDialog = new PreferencesDialog(this, GUI.getModel().getConfig());
        preferencesDialog.setVisible(true);
    }
    
    public void displayAboutDialog() {
        AboutDialog aboutDialog = new AboutDialog(this);
        aboutDialog.setVisible(true);        
    }

    /**  
     * This method is called from within the constructor to initialize the form.
     */   
    private void initComponents() {

        toolPanel = new ToolPanel();
        workspace = new Workspace();
        jPanel1 = new JPanel();
        projectList = new ProjectList();
        widgetPanel1 = new WidgetPanel();
        mainMenu = new JMenuBar();
        fileMenu = new JMenu();
        newProjectMenu = new JMenuItem();
        renameProjectMenu = new JMenuItem();
        deleteProjectMenu = new JMenuItem();
        editMenu = new JMenu();
        preferencesMenu = new JMenuItem();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();

        // Window listeners run before the default close operation exits, so formWindowClosing gets
        // to save first.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("HSP Project Manager");
        setMinimumSize(new Dimension(1240, 700));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GUI.toolPanel = toolPanel;
        // Fixes the tool panel width at 300 pixels while leaving its height free.
        toolPanel.setMaximumSize(new Dimension(300, 65535));
        toolPanel.setMinimumSize(new Dimension(300, 0));
        toolPanel.setPreferredSize(new Dimension(300, 0));

        GUI.workspace = workspace;        

        // Vertical box: project list on top, widget panel below, whose maximum height WidgetPanel
        // pins to its current widget.
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));

        GUI.projectList = projectList;
        // Fills the list from the model's project list; this needs the model the constructor
        // already put in GUI.
        projectList.setModel(GUI.getModel().getProjectList());
        jPanel1.add(projectList);

        GUI.widgetPanel = widgetPanel1;
        jPanel1.add(widgetPanel1);

        fileMenu.setText("File");

        // Ctrl+N here and Ctrl+P for preferences are the two keyboard shortcuts.
        newProjectMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        newProjectMenu.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/new.png")));
        newProjectMenu.setText("New project");
        newProjectMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newProjectMenuActionPerformed(evt);
            }
        });
        fileMenu.add(newProjectMenu);

        renameProjectMenu.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/rename.png")));
        renameProjectMenu.setText("Rename project");
        // Disabled until the selection listener sees an open project; deleteProjectMenu below
        // starts the same way.
        renameProjectMenu.setEnabled(false);
        renameProjectMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renameProjectMenuActionPerformed(evt);
            }
        });
        fileMenu.add(renameProjectMenu);

        deleteProjectMenu.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/delete.png")));
        deleteProjectMenu.setText("Delete project");
        deleteProjectMenu.setEnabled(false);
        deleteProjectMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteProjectMenuActionPerformed(evt);
            }
        });
        fileMenu.add(deleteProjectMenu);

        mainMenu.add(fileMenu);

        editMenu.setText("Edit");

        preferencesMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        preferencesMenu.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/preferences.png")));
        preferencesMenu.setText("Preferences");
        preferencesMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                preferencesMenuActionPerformed(evt);
            }
        });
        editMenu.add(preferencesMenu);

        mainMenu.add(editMenu);

        jMenu1.setText("View");
        
        jMenuItem1.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/console.png")));
        jMenuItem1.setText("Display console");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuItem2.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/info.png")));
        jMenuItem2.setText("About");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        mainMenu.add(jMenu1);

        setJMenuBar(mainMenu);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Left column fixed at 297 pixels and tool panel at 409, while the workspace takes the
        // remaining width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 297, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(workspace, GroupLayout.DEFAULT_SIZE, 536, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toolPanel, GroupLayout.PREFERRED_SIZE, 409, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // All three columns stretch to the full height between container gaps.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(workspace, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
                    .addComponent(toolPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Sizes the frame to its preferred layout, but never below the 1240 by 700 minimum set
        // above.
        pack();
    }                       

    private void newProjectMenuActionPerformed(ActionEvent evt) {                                               
        GUI.projectList.createProject();
    }                                              

    private void deleteProjectMenuActionPerformed(ActionEvent evt) {                                                  
        GUI.projectList.deleteProject();
    }                                                 

    private void renameProjectMenuActionPerformed(ActionEvent evt) {                                                  
        GUI.projectList.renameProject();
    }                                                 

    private void preferencesMenuActionPerformed(ActionEvent evt) {  
        displayPreferencesDialog();
    }                                               

    private void jMenuItem1ActionPerformed(ActionEvent evt) {                                           
        // Shows the one console made in the constructor and recenters it on screen each time.
        GUI.console.setVisible(true);
        GUI.console.setLocationRelativeTo(null);
    }                                          

    /**
     * Only saves; the project is not closed, a failed save is logged rather than shown, and
     * EXIT_ON_CLOSE then exits either way.
     */
    private void formWindowClosing(WindowEvent evt) {                                   
        Model model = GUI.getModel();
        
        // When a project is selected, save it before closing the program
        if(model.getSelectedProject() != null) {
            try {
                GUI.getController().saveProject(model.getSelectedProject());
            } catch (IOException ex) {
                Logger.getLogger(Window.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }                                  

    private void jMenuItem2ActionPerformed(ActionEvent evt) {                                          
        displayAboutDialog();
    }                                          
                 

    private JMenuItem renameProjectMenu;
    private JMenu editMenu;
    private JMenu fileMenu;
    private JMenu jMenu1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JPanel jPanel1;
    private JMenuBar mainMenu;
    private JMenuItem newProjectMenu;
    private JMenuItem preferencesMenu;
    private ProjectList projectList;
    private JMenuItem deleteProjectMenu;
    private ToolPanel toolPanel;
    private WidgetPanel widgetPanel1;
    private Workspace workspace;              
}
