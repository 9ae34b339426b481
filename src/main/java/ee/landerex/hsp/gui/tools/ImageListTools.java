/*
 * A toolbar panel of four buttons that act on the shared image list in Window.GUI: import,
 * preview, remove and a select-all/clear toggle. loadTools attaches a selection listener and
 * enables the toggle when the list has entries. unloadTools detaches the listener and puts every
 * button except import back into its disabled select-all state, so the two are meant to be called
 * in pairs. Import and remove each run a ProgressBarTask that loops over files or members through
 * the controller, recording each failure as an error and carrying on. Both then reload the project
 * and reapply a filter. Import also saves the first chosen file as the next import folder in the
 * configuration.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.config.ConfigurationIO;
import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.ProgressBar;
import ee.landerex.hsp.gui.ProgressBarTask;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.gui.workspace.ImageList;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.io.MemberIOException;
import ee.landerex.hsp.project.Project;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Toolbar of the image list card layout of tool bar region
 * of main window.
 */
public class ImageListTools extends JPanel implements ToolCard{

  /**
   * Event listener used to determine if selection is empty.
   */
  private ListSelectionListener selectionListener = new ListSelectionListener(){
    // The event source is cast to ImageList. Remove and preview are enabled only while something
    // is selected. The toggle shows the clear icon when the selection is non-empty and the
    // select-all icon when it is empty, matching the branch in selectionButtonActionPerformed.
    public void valueChanged(ListSelectionEvent lse) {
      ImageList l = (ImageList) lse.getSource();
      boolean toggle = l.isSelectionEmpty();
      ImageListTools.this.removeButton.setEnabled(!toggle);
      ImageListTools.this.previewButton.setEnabled(!toggle);
      ImageListTools.this.selectionButton.setIcon(toggle ? selectAllIcon : clearSelectionIcon);
      ImageListTools.this.selectionButton.setToolTipText(toggle ? selectAllToolTip : clearSelectionToolTip);
    }
  };
  
  /**
   * Buttons icons and tool tips
   */
  private ImageIcon selectAllIcon = new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/selectall.png"));
  private ImageIcon clearSelectionIcon = new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/deselect.png"));
  /**
   * Shared by the listener and unloadTools, so a reset shows the same text the listener would.
   */
  private String selectAllToolTip = "Select all images";
  private String clearSelectionToolTip = "Clear selection";

  /**
   * Image list toolbar buttons
   */
  private JFileChooser fileChooser;
  private JButton importButton;
  private JButton previewButton;
  private JButton removeButton;
  private JButton selectionButton;

  /**
   * Creates new image list tool bar
   */
  public ImageListTools() {
    initComponents();
  }
  
  /**
   * Sets appropriate listeners to image list
   */
  @Override
  public void loadTools() {
    // The listener is added on every call, so two loadTools calls without an unloadTools in
    // between register it twice.
    Window.GUI.imageList.addListSelectionListener(selectionListener);
    Object model = Window.GUI.imageList.getModel();
    // Here flag means "no entries". It defaults to true, so a model of any other type leaves the
    // toggle disabled.
    boolean flag = true;
    if(model instanceof DefaultListModel) {
      flag = ((DefaultListModel) model).getSize() == 0;
    }
    else if (model instanceof ArrayList) {
      // When the model is an ArrayList, each element is cast to DefaultListModel, and the first
      // non-empty one enables the toggle.
      for(Object subModel :(ArrayList) model) {
        if(((DefaultListModel) subModel).getSize() > 0) {
          flag = false;
          break;
        }
      }
    }
    selectionButton.setEnabled(!flag);
  }

  /**
   * Removes listeners from image list
   */
  @Override
  public void unloadTools() {
    Window.GUI.imageList.removeListSelectionListener(selectionListener);
    // Import is left as it is. The other three return to the state of an empty, unselected list.
    removeButton.setEnabled(false);
    previewButton.setEnabled(false);
    selectionButton.setEnabled(false);
    selectionButton.setIcon(selectAllIcon);
    selectionButton.setToolTipText(selectAllToolTip);
  }

  /**
   * Initialize button actions and layout
   */
  private void initComponents() {

    fileChooser = new JFileChooser();
    importButton = new JButton();
    removeButton = new JButton();
    previewButton = new JButton();
    selectionButton = new JButton();

    // Every file and directory is accepted, so the description is only a label.
    fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
      public boolean accept(File file){
        return true;
      }

      public String getDescription(){
        return "Raw image files";
      }
    });
    // With multi-selection on, getSelectedFiles can return several files, and all of them go to
    // the import task.
    fileChooser.setMultiSelectionEnabled(true);

    importButton.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/add.png") ));
    importButton.setToolTipText("Import images to opened project");
    importButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    importButton.setFocusPainted(false);
    // Each button is fixed at 24x24 through equal minimum, preferred and maximum sizes.
    importButton.setMaximumSize(new Dimension(24, 24));
    importButton.setMinimumSize(new Dimension(24, 24));
    importButton.setPreferredSize(new Dimension(24, 24));
    importButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        importButtonActionPerformed(evt);
      }
    });

    removeButton.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/delete.png")));
    removeButton.setToolTipText("Remove selected images from opened project");
    removeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    removeButton.setDoubleBuffered(true);
    removeButton.setFocusPainted(false);
    removeButton.setMaximumSize(new Dimension(24, 24));
    removeButton.setMinimumSize(new Dimension(24, 24));
    removeButton.setPreferredSize(new Dimension(24, 24));
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        removeButtonActionPerformed(evt);
      }
    });

    previewButton.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/info.png")));
    previewButton.setToolTipText("Preview selected image");
    previewButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    previewButton.setDoubleBuffered(true);
    previewButton.setFocusPainted(false);
    previewButton.setMaximumSize(new Dimension(24, 24));
    previewButton.setMinimumSize(new Dimension(24, 24));
    previewButton.setPreferredSize(new Dimension(24, 24));
    previewButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        previewButtonActionPerformed(evt);
      }
    });

    selectionButton.setIcon(new ImageIcon(getClass().getResource("/ee/landerex/hsp/resources/icons/selectall.png")));
    selectionButton.setToolTipText("Select all images");
    selectionButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
    selectionButton.setDoubleBuffered(true);
    selectionButton.setFocusPainted(false);
    selectionButton.setMaximumSize(new Dimension(24, 24));
    selectionButton.setMinimumSize(new Dimension(24, 24));
    selectionButton.setPreferredSize(new Dimension(24, 24));
    selectionButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        selectionButtonActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // Preview and the toggle sit on the left, and remove and import on the right. The gap that
    // starts at 308 and can grow to Short.MAX_VALUE pushes the two pairs apart as the panel
    // widens.
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(previewButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(selectionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 308, Short.MAX_VALUE)
            .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(importButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap()));
    // Linking keeps all four buttons the same width.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {importButton, previewButton, removeButton, selectionButton});

    // The stretchable top gap pushes the row of buttons to the bottom edge.
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(selectionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(previewButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(importButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap()));
      layout.linkSize(SwingConstants.VERTICAL, new Component[] {importButton, previewButton, removeButton, selectionButton});
  }

  /**
   * Import button click event. Displays file chooser window to choose
   * source images. After images are chosen, it executes import in progress bar
   * and refreshes project and image lists. Also updates import folder in configuration.
   * @param evt Action event
   */
  private void importButtonActionPerformed(ActionEvent evt) {
    // The method aborts with GuiException before the chooser opens. Because it is thrown without a
    // throws clause, it is an unchecked exception.
    if (!Window.GUI.projectList.projectIsOpen()) {
      throw new GuiException("Unable to import images, project is not open");
    }

    // Preselects the stored import folder so the chooser opens there.
    fileChooser.setSelectedFile(new File( Window.GUI.getModel().getConfig().getImportFolder().getPath()));

    int result = fileChooser.showOpenDialog( Window.GUI.window);
    if (result == JFileChooser.APPROVE_OPTION) {
      Project project = Window.GUI.getModel().getSelectedProject();
      ProgressBar importBar = new ProgressBar( new ImageImportTask(Window.GUI.getController(), project, fileChooser.getSelectedFiles() ));
      importBar.executeTask();
      Window.GUI.projectList.reloadProject();
      // After an import the calibrate filter is applied, whereas removal reapplies whichever
      // filter is active.
      Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_CALIBRATE);

      // Only the first chosen file is stored as the import folder.
      Window.GUI.getModel().getConfig().setImportFolder(fileChooser.getSelectedFiles()[0]);
      
      try {
        // A save failure is only logged as a warning, and the in-memory config keeps the new
        // folder.
        ConfigurationIO.saveConfiguration( Window.GUI.getModel().getConfig());
      }
      catch (IOException ex) {
        Logger.getLogger(ImageListTools.class.getName()).log(Level.WARNING, "Unable to save import directory property.", ex);
      }
      
      System.out.println( Window.GUI.getModel().getConfig().getImportFolder());
    }
  }

  /**
   * Sets or clears image list selection depending on previous selection state
   * @param evt action event
   */
  private void selectionButtonActionPerformed(ActionEvent evt) {
    // Mirrors the icon choice in selectionListener: an empty selection selects all, and anything
    // else clears.
    if (Window.GUI.imageList.isSelectionEmpty()) {
      Window.GUI.imageList.selectAll();
    }
    else {
      Window.GUI.imageList.clearSelection();
    }
  }

  /**
   * Opens preview of image. Actual implementation is in
   * {@link ImageList#previewImage()} method.
   * @param evt action event
   */
  private void previewButtonActionPerformed(ActionEvent evt) {
    Window.GUI.imageList.previewImage();
  }

  /**
   * Removes selected images from their projects. Asks user confirmation
   * choice and then executes batch remove in progress bar task. After
   * that project and image lists are relaoded.
   * @param evt action event
   */
  private void removeButtonActionPerformed(ActionEvent evt) {
    Object[] removeList = Window.GUI.imageList.getSelectedValues();
    // GuiException is thrown here, before any confirmation dialog is shown.
    if (removeList.length == 0) {
      throw new GuiException("no images selected");
    }

    int dialogResult = JOptionPane.showConfirmDialog(
      Window.GUI.window,
      "Are you sure you want to remove " + removeList.length + " image(s)?",
      "Remove images",
      JOptionPane.YES_NO_OPTION,
      JOptionPane.PLAIN_MESSAGE
    );

    // A No answer or a closed dialog leaves the project untouched.
    if (dialogResult == JOptionPane.YES_OPTION) {
      Project project = Window.GUI.getModel().getSelectedProject();
      // Arrays.copyOf with Member[].class turns the Object[] selection into Member[]. An element
      // that is not a Member would raise ArrayStoreException.
      ProgressBar progressBar = new ProgressBar( new MemberRemoveTask(Window.GUI.getController(), project, Arrays.copyOf(removeList, removeList.length, Member[].class) ));
      progressBar.executeTask();
      Window.GUI.projectList.reloadProject();
      // The active filter is reapplied so the list reflects the removal without changing the view.
      Window.GUI.filterPanel.applyFilter( Window.GUI.filterPanel.getActiveFilter() );
    }
  }
  
  /** 
   * Implementation of task to import selected images to open project.
   */
  class ImageImportTask extends ProgressBarTask {
    private File[] files;
    private Project project;
    private Controller controller;

    /**
     * Default constructor.
     * @param controller program controller
     * @param project open project
     * @param files files to import
     */
    public ImageImportTask(Controller controller, Project project, File[] files) {
      this.controller = controller;
      this.project = project;
      this.files = files;
    }

    /**
     * Imports next file.
     */
    @Override
    public void runTask() {
      int progress = 0;
      int fileCount = files.length;
      
      // Each file is imported independently. A MemberIOException or IOException records its
      // message and the loop moves on to the next file.
      for (int i = 0; i < fileCount; i++) {
        try {
          controller.importToProject(project, files[i]);
        }
        catch (MemberIOException ex) {
          addError(ex.getMessage());
        }
        catch (IOException ex) {
          addError(ex.getMessage());
        }
        // Progress is the rounded-down share of processed files. With 3 files it goes 33, 66, 100,
        // so a non-empty run always ends at 100. With zero files the loop never runs and no
        // progress is set.
        progress = (int) (100.0 * (i+1) / fileCount);
        setProgress(progress);
      }
    }
  }
  
  /** 
   * Implementation of task to remove selected images from open project.
   */
  class MemberRemoveTask extends ProgressBarTask {
    private Member[] members;
    private Project project;
    private Controller controller;

    /**
     * Default constructor.
     * @param controller program controller
     * @param project open project
     * @param members images to delete
     */
    public MemberRemoveTask(Controller controller, Project project, Member[] members) {
      this.controller = controller;
      this.project = project;
      this.members = members;
    }

    /**
     * Removes next image
     */
    @Override
    public void runTask() {
      int progress = 0;
      int memberCount = members.length;

      for (int i = 0; i < memberCount; i++) {
        try {
          // Only MemberIOException is caught. Any other exception leaves runTask and ends the loop
          // early.
          controller.removeFromProject(project, members[i]);
        }
        catch (MemberIOException ex) {
          addError(ex.getMessage());
        }
        // Uses the same formula as the import task, for example 50 then 100 for two members.
        progress = (int) (100.0 * (i+1) / memberCount);
        setProgress(progress);
      }
    }
  }
}
