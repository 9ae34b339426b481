/*
 * Shows the model's projects in a single-selection list with a comments box, and turns each
 * settled selection change into opening or closing a project. Selecting a project runs OpenTask
 * under a ProgressBar. If the model then holds a selected project, the filter panel, workspace,
 * title, comments and image-group widget are filled. Clearing the selection saves and closes the
 * open project and resets those panels. Create, rename and delete go through dialogs and the
 * controller reached via Window.GUI, then steer the list selection so the same open and close path
 * runs. Every selection event is also re-sent to registered listeners with this panel as its
 * source.
 */
package ee.landerex.hsp.gui;

import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.gui.workspace.Workspace;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.project.Project;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectList extends JPanel {
    
    /**
     * Runs the controller's member-list reload for one project as a ProgressBar task;
     * reloadProject is what builds it.
     */
    class ReloadTask extends ProgressBarTask {
        private Project project;
        private Controller controller;
        
        public ReloadTask(Controller controller, Project project) {
            this.project = project;
            this.controller = controller;
        }
        
        @Override
        public void runTask() {
            controller.reloadProjectMemberList(project);
        }
    }
    
    /**
     * Opens a project, then makes it the model's selected project. A project that fails to open,
     * for example because dcraw cannot read its raw files, is not selected and its error is shown.
     */
    class OpenTask extends ProgressBarTask {
        private Project project;
        
        public OpenTask(Project project) {
            this.project = project;
        }
        
        @Override
        public void runTask() {
            try {
                project.open();
                // The model gets the project only after open succeeds, and its selection is null
                // before this task runs, so openProject can tell a failed open from a good one by
                // checking projectIsOpen afterwards.
                Window.GUI.getModel().setSelectedProject(project);
            } catch (Exception ex) {
                addError("Unable to open project: " + ex.getMessage());
            }
            // Progress is set to 100 whether the open worked or not, so the bar finishes either
            // way.
            setProgress(100);
        }
    }
    
    /**
     * Deletes a project through the controller. An IOException is shown once the task is done, and
     * progress still reaches 100.
     */
    class DeleteTask extends ProgressBarTask {
        private Project project;
        
        public DeleteTask(Project project) {
            this.project = project;
        }
        
        @Override
        public void runTask() {
            try {
                Window.GUI.getController().deleteProject(project);
            } catch (IOException ex) {
                addError("Unable to delete project: " + ex.getMessage());
            }
            setProgress(100);
        }
    }
    
    /**
     * Outside listeners fed by projectListValueChanged; Window registers one here to enable its
     * Rename and Delete menu items.
     */
    private ArrayList<ListSelectionListener> listSelectionListeners = new ArrayList();
    
    /**
     * Copies the whole comments text into the selected project on every key release. openProject
     * adds it only after a successful open and closeProject removes it, so it is attached only
     * while a project is open.
     */
    private KeyListener commentsAreaKeyTyped = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {            
            ProjectList.this.getSelectedProject().setComments(commentsArea.getText());            
        }
    }; 
    
    
    public ProjectList() {
        initComponents();        
    }
    
    /**
     * A null name means the dialog was cancelled and nothing is created. An empty name is still
     * passed to the controller. Selecting the new project fires the selection listener, which
     * opens it. A name that exists already creates nothing and leaves the selection as it was.
     */
    public void createProject() {
        
        String projectName = JOptionPane.showInputDialog(Window.GUI.window, "Project name:", "Create project", JOptionPane.PLAIN_MESSAGE);
        
        if(projectName != null) {
            try {
                Project project = Window.GUI.getController().createProject(projectName);
                if (project != null) {
                    // Passing true also scrolls the list so the new project is visible.
                    projectList.setSelectedValue(project, true);
                }
                
            } catch(IOException ex) {
                Window.GUI.window.displayError("Unable to create project: " + ex.getMessage());
            }
        } 
    }
    
    public void renameProject() {
               
        String name = 
            JOptionPane.showInputDialog(Window.GUI.window, "Insert new name", "Rename project", JOptionPane.PLAIN_MESSAGE);
        
        // A null name means the dialog was cancelled, and nothing is renamed.
        if(name != null) {
            try {
                // The list is re-pointed at the model's project list after the rename, and then
                // the returned project is selected, so the selection handler opens it under its
                // new name. Any exception, not just IOException, ends up in the error dialog.
                Project project = Window.GUI.getController().renameProject(getSelectedProject(), name);
                setModel(Window.GUI.getModel().getProjectList());
                projectList.setSelectedValue(project, true);
            } catch(Exception ex) {
                Window.GUI.window.displayError("Unable to rename project: " + ex.getMessage());
            }
        }
    }     
    
    public void deleteProject() {
        
        // Window enables the Delete menu item only while a project is open, so a selected project
        // is expected here.
        Project project = getSelectedProject();
                
        int result = JOptionPane.showConfirmDialog(Window.GUI.window, "Are you sure you want to delete project \"" + project.toString() +"\"", 
                                                   "Deleting project", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
        
        // If the user clicked yes         
        if(result == JOptionPane.YES_OPTION) {
            // The project is saved, closed and all panels reset before the delete task starts, so
            // no panel still shows it while it is being deleted.
            closeProject();
            Window.GUI.getModel().setSelectedProject(null);  
            ProgressBar progressBar = new ProgressBar(new DeleteTask(project));
            progressBar.setIndeterminate(true, "Deleting project: " + project.getName());
            progressBar.executeTask();
        }
    } 
    
    public void openProject(Project project) {
        
        // Any open project is closed first, and a null argument therefore only closes. For
        // example, selecting B while A is open: closeProject saves and closes A and clears the
        // model's selection, OpenTask opens B and selects it in the model, projectIsOpen is true,
        // and the panels fill for B.
        if(projectIsOpen()) {
            closeProject();
        }

        if(project != null) {
            ProgressBar progressBar = new ProgressBar(new OpenTask(project));
            progressBar.setIndeterminate(true, "Opening project: " + project.getName());
            progressBar.executeTask();
            
            // A project that failed to open is deselected, which leaves the panels closed.
            if(!projectIsOpen()) {
                // Clearing the selection fires projectListValueChanged again with no selected
                // project, which runs closeProject.
                projectList.clearSelection();
                return;
            }
            
            // Only a successful open reaches this point. The counters come from this project,
            // filters are enabled, the calibrate filter is applied and the image list becomes the
            // visible workspace panel.
            Window.GUI.filterPanel.updateCounters(project);
            Window.GUI.filterPanel.enableFilters();
            Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_CALIBRATE);
            Window.GUI.workspace.displayPanel(Workspace.IMAGE_LIST_PANEL);
            Window.GUI.window.setTitle(Window.title + ": " + project.toString());
            commentsArea.setText(project.getComments());
            commentsArea.setEnabled(true);
            // This key listener is paired with the remove in closeProject, which always runs
            // before the next open, so reopening does not stack listeners.
            commentsArea.addKeyListener(commentsAreaKeyTyped);
            Window.GUI.widgetPanel.displayImageGroups(project.getMemberList().getGroupList(), project);
        }
    }
    
    /**
     * Saves and closes the model's selected project, then resets every panel whether or not a
     * project was open. A failed save is shown to the user, and the reset still runs.
     */
    public void closeProject() { 
        
        if(projectIsOpen()) {
            try {
                // Saving comes before close. If saving throws, close is skipped, but the model's
                // selection is still cleared below.
                Window.GUI.getController().saveProject(Window.GUI.getModel().getSelectedProject());
                Window.GUI.getModel().getSelectedProject().close();
            } catch (IOException ex) {
                Window.GUI.window.displayError("Unable to save project: " + ex.getMessage());
            }
        }
        
        Window.GUI.getModel().setSelectedProject(null);
        Window.GUI.filterPanel.disableFilters(); 
        Window.GUI.imageList.clearList();
        Window.GUI.workspace.closePanels();  
        Window.GUI.toolPanel.closeCards();
        commentsArea.setText("");
        commentsArea.setEnabled(false);
        // Removing a listener that was never added does nothing in AWT, so this is harmless when
        // no project was open.
        commentsArea.removeKeyListener(commentsAreaKeyTyped);
        Window.GUI.window.setTitle(Window.title);
        Window.GUI.widgetPanel.closeWidgets();
    }
    
    public void reloadProject() {
        
        Project project = getSelectedProject();
                
        // Reloads the selected project's members under an indeterminate bar, then refreshes the
        // filter counters from the same project.
        ProgressBar progressBar = new ProgressBar(new ReloadTask(Window.GUI.getController(), project));
        progressBar.setIndeterminate(true, "Populating image list");
        progressBar.executeTask();
        
        Window.GUI.filterPanel.updateCounters(project);
    }  
    
    /**
     * Reads the model, not the list. The list can show a project that failed to open, while the
     * model holds one only after OpenTask succeeded.
     */
    public boolean projectIsOpen() {
        return Window.GUI.getModel().getSelectedProject() != null;
    }
        
    public Project getSelectedProject() {
        // Casts the raw list value, and returns null when nothing is selected.
        return (Project) projectList.getSelectedValue();
    }
    
    public void setModel(ListModel model) {
        projectList.setModel(model);        
    }
    
    /**
     * Listeners added here get every event, adjusting ones included.
     */
    public void addListSelectionLitener(ListSelectionListener listSelectionListener) {
        listSelectionListeners.add(listSelectionListener);
    }
    
    public void removeListSelectionListener(ListSelectionListener listSelectionListener) {
        listSelectionListeners.remove(listSelectionListener);
    }
    
    /**  
     * This method is called from within the constructor to initialize the form.
     */    
    private void initComponents() {

        projectListScroll = new JScrollPane();
        projectList = new JList<>();
        commentsAreaScroll = new JScrollPane();
        commentsArea = new JTextArea();
        commentsLabel = new JLabel();

        setBorder(BorderFactory.createTitledBorder(null, "    Projects    ", TitledBorder.LEFT, TitledBorder.TOP));

        projectListScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        projectList.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Single selection keeps getSelectedProject to at most one project.
        projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                projectListValueChanged(evt);
            }
        });
        projectListScroll.setViewportView(projectList);

        commentsArea.setColumns(20);
        commentsArea.setRows(5);
        // Stays disabled until openProject enables it for an opened project.
        commentsArea.setEnabled(false);
        commentsAreaScroll.setViewportView(commentsArea);

        commentsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        commentsLabel.setText("Comments");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally the project list spans edge to edge, while the comments label and area sit
        // inside container gaps and stretch with the panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(commentsAreaScroll, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                    .addComponent(commentsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addComponent(projectListScroll)
        );
        // The project list takes all extra height, up to Short.MAX_VALUE, while the comments area
        // is pinned at 81 pixels by using PREFERRED_SIZE as its minimum and maximum.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(projectListScroll, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(commentsLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(commentsAreaScroll, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }                        
    
    /**
     * Open or close runs only for the final, non-adjusting event, and before listeners are told,
     * so a listener that asks projectIsOpen sees the outcome.
     */
    private void projectListValueChanged(ListSelectionEvent evt) {   
       
        // When the indexes have no longer been adjusted
        if(!evt.getValueIsAdjusting()) {                                                                 
            Project project = getSelectedProject();

            // If no project is selected
            if(project == null) {
                closeProject();
            // Otherwise open the selected project
            } else {
                openProject(project);
            }
        }
        
        // Every event, adjusting or not, is re-sent as a new event whose source is this panel.
        // Window relies on that when it casts the source to ProjectList.
        for(ListSelectionListener listener : listSelectionListeners) {
            listener.valueChanged(new ListSelectionEvent(this, evt.getFirstIndex(), 
                                                         evt.getLastIndex(), evt.getValueIsAdjusting()));
        }
        
    }                                          
                 

    private JTextArea commentsArea;
    private JScrollPane commentsAreaScroll;
    private JLabel commentsLabel;
    /**
     * Raw JList; getSelectedProject assumes its model holds only Project values.
     */
    private JList projectList;
    private JScrollPane projectListScroll;                
}
