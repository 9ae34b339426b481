package ee.landerex.hsp.project;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

/**
 * A list model which holds all the projects and used by the project jlists in
 * the program.
 */
@SuppressWarnings("serial")
public class ProjectList extends DefaultListModel {

    /**
     * Load the project list given the path to the list of projects.
     * @param projectsFolder the folder with all the projects
     * @exception IOException
     */
    public synchronized void loadProjects(File projectsFolder) throws IOException {
        // Only direct sub-folders count. Plain files in the projects folder are skipped.
        File[] folders = projectsFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // listFiles returns null when the path is not a readable directory.
        if (folders == null)
            throw new IOException("projects directory doesn't exist or is " +
                    "not readable:" + projectsFolder.getPath());
        // A folder that fails to load is logged and skipped, so one broken project does not stop
        // the rest. The order follows listFiles and is not sorted.
        for (File folder : folders)
            try {
                addElement(ProjectIO.loadProject(folder));
            } catch (Exception ex) {
                Logger.getLogger(ProjectList.class.getName()).log(
                        Level.WARNING, "unable to load project: {0}", ex.getMessage());
            }
    }
}
