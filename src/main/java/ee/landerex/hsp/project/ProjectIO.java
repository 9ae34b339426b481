package ee.landerex.hsp.project;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Utility class for the creating and loading of projects.
 */
public class ProjectIO {
    /**
     * The name of the file where the projects configurations will be saved.
     */
    private static final String CONFIGURATION_FILE = "project.conf";
    /**
     * The key used for storing and retrieving the project's name from the configuration file.
     */
    private static final String NAME_PROP = "name";
    /**
     * The key used for storing and retrieving the project's comments from the configuration file.
     */
    private static final String COMMENTS_PROP = "comments";

    /**
     * Create all the project folders and any other files additional files needed.
     * @param projectFolder the project folder, rename/save as
     * @exception IOException
     */
    public static synchronized void createProjectFolders(File projectFolder) throws IOException {
        // An existing plain file with this name is not caught here. mkdir then fails and an
        // IOException is raised instead.
        if (projectFolder.exists() && projectFolder.isDirectory()) {
            throw new RuntimeException("project already exists");
        }
        // This uses mkdir, not mkdirs, so the parent projects folder must already exist.
        if (!projectFolder.mkdir()) {
            throw new IOException("unable to create folder: " + projectFolder.getPath());
        }
        // These names must match the sub-paths Project builds from its folder. "export" has no
        // field in Project.
        String[] paths = { "info", "raw", "calibrate", "manipulate", "export" };
        String rootPath = projectFolder.getAbsolutePath() + File.separator;
        for (String path : paths) {
            File folder = new File(rootPath + path);
            // If this fails, the folders created so far are left in place.
            if (!folder.mkdirs()) {
                throw new IOException("unable to create folder: " + folder.getPath());
            }
        }
    }

    public static synchronized void deleteProjectFolders(File projectFolder) throws IOException {
        // Removes the folder and everything under it. The Project object itself is not changed.
        FileUtils.deleteDirectory(projectFolder);
    }

    /**
     * Save the project to file (creating the file if doesn't exist).
     * @param project the project to save
     * @exception IOException
     */
    public static synchronized void saveProject(Project project) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(NAME_PROP, project.getName());
        // Properties rejects null values, so a null name or comment throws NullPointerException
        // before anything is written.
        properties.setProperty(COMMENTS_PROP, project.getComments());
        // Saved as project.conf inside the project folder. loadProject reads the same path.
        File file = new File(project.getProjectFolder().getPath() + File.separator + CONFIGURATION_FILE);
        try (final FileWriter fw = new FileWriter(file)) {
            properties.store(fw, null);
        } catch (IOException ex) {
            throw new IOException("configuration file does not exist or isn't writable: " + file.getPath());
        }
    }

    /**
     * Loads the project given the path to the projects folder.
     * @param projectFolder the path to the projects folder
     * @return the Project object which have been loaded from file
     * @exception IOException
     */
    public static synchronized Project loadProject(File projectFolder) throws IOException {
        Properties properties = new Properties();
        File file = new File(projectFolder.getPath() + File.separator + CONFIGURATION_FILE);
        try (final FileReader fr = new FileReader(file)) {
            properties.load(fr);
        } catch (IOException ex) {
            throw new IOException("configuration file does not exist or isn't " +
                    " readable: " + file.getPath());
        }
        // Both name and comments must be present. InvalidPropertiesFormatException extends
        // IOException, so callers catching IOException see it.
        final String name = properties.getProperty(NAME_PROP);
        if (name != null) {
            final Project project;
            try {
                // The name comes from the file, not from the folder name, so the two may differ.
                project = new Project(projectFolder, name);
            } catch (IllegalArgumentException ex) {
                throw new InvalidPropertiesFormatException("invalid project name:" + ex.getMessage());
            }
            final String comments = properties.getProperty(COMMENTS_PROP);
            if (comments != null)
                project.setComments(comments);
            else
                throw new InvalidPropertiesFormatException("project comments not found");
            return project;
        } else {
            throw new InvalidPropertiesFormatException("project name not found");
        }
    }

    /**
     * Rename the project folder.
     * @param project the project to rename
     * @param name the new name for the project (name folder)
     * @exception IOException
     */
    public static synchronized void renameProject(Project project, String name) throws IOException {
        File projectFolder = project.getProjectFolder();
        // The new folder sits next to the current one and takes the new project name, URL-encoded
        // as when the project is created, so "a/b" stays one folder "a%2Fb".
        File destination = new File(project.getProjectFolder().getParentFile().getPath() + File.separator + URLEncoder.encode(name, "UTF-8"));
        if (destination.exists() && destination.isDirectory()) {
            throw new RuntimeException("project already exists");
        }
        // The in-memory project is updated only after the move succeeded. project.conf is then
        // rewritten in the new folder so the stored name matches.
        FileUtils.moveDirectory(projectFolder, destination);
        project.setName(name);
        project.setProjectFolder(destination);
        saveProject(project);
    }
}
