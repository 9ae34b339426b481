package ee.landerex.hsp.config;

import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.main.Main;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.pushingpixels.substance.api.skin.GraphiteGlassSkin;
import org.pushingpixels.substance.api.skin.SkinInfo;

/**
 * Application settings: the root folder and the four data folders derived from it, the dcraw path,
 * the import folder and the UI skin.
 */
public class Configuration {
    /**
     * Resolved once when the class is loaded, from the directory holding the program.
     */
    public static final File FILE = new File(getJarDir()+"/configuration.conf");
    public static final SkinInfo DEFAULT_SKIN = new SkinInfo(new GraphiteGlassSkin().getDisplayName(), new GraphiteGlassSkin().getClass().getName());
    private File projectsFolder;
    private File camerasFolder;
    private File palettesFolder;
    private File skyModelPresetsFolder;
    private File dcrawExecutable;
    private File rootFolder;
    private File importFolder;
    private SkinInfo skin;

    /**
     * Gets the directory where the HSP program's JAR resides.
     * @return The JAR directory.
     */
    public synchronized static String getJarDir() {
        // The code source location is the JAR itself when running packaged, or the classes
        // directory otherwise.
        File path = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        try
        {
            // Takes the JAR's parent directory only when Main.class is loaded from a jar: URL. The
            // URL path is percent-encoded, so it is decoded; for example "%20" becomes a space. A
            // plus sign is a plain character in a URL path, so it is kept and not read as a space.
            return URLDecoder.decode((Main.class.getResource("Main.class").toString().startsWith("jar:") ? path.getParent() : path.getAbsolutePath()).replace("+", "%2B"), "UTF-8");
            
        }
        catch (UnsupportedEncodingException ex)
        {
            Logger.getLogger(Configuration.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Gets the path to the dcraw executable.
     * @return the dcraw executable.
     */
    public File getDcrawExecutable() {
        return dcrawExecutable;
    }

    /**
     * Sets the path to the dcraw executable.
     * @param dcrawExecutable the dcraw executable.
     */
    public void setDcrawExecutable(File dcrawExecutable) {
        this.dcrawExecutable = dcrawExecutable;
    }

    /**
     * Gets the import folder.
     * @return the import folder.
     */
    public File getImportFolder() {
        return importFolder;
    }

    /**
     * Sets the import folder.
     * @param importFolder the import folder.
     */
    public void setImportFolder(File importFolder) {
        this.importFolder = importFolder;
    }

    /**
     * Sets the default configuration, based on the JAR directory.
     */
    public synchronized void setDefaultConfig() {
        String jarDirPath = getJarDir();
        // Assigned directly because there is no setter-side logic for it.
        dcrawExecutable = new File(jarDirPath+"/dcraw");
        // On a fresh Configuration this takes the first-call branch of setRootFolder, so the
        // folders are created without touching the GUI.
        setRootFolder(new File(jarDirPath));
        setImportFolder(new File(jarDirPath));
        setSkin(DEFAULT_SKIN);
    }

    /**
     * Returns the application's root folder.
     * @return the root folder.
     */
    public File getRootFolder() {
        return rootFolder;
    }

    /**
     * Sets the application's root folder and creates the other application folders.
     * @param rootFolder the new root folder.
     */
    public void setRootFolder(File rootFolder) {
        // The first assignment happens during startup, so only the later branch reloads the GUI
        // lists. Example: root "/data/hsp" gives "/data/hsp/Projects/", "/data/hsp/Camera
        // configurations/", "/data/hsp/Palettes/" and "/data/hsp/Sky models/".
        if(this.rootFolder == null) {
            this.rootFolder = rootFolder;
            String rootFolderPath = rootFolder.getPath();
            projectsFolder = new File(rootFolderPath+"/Projects/");
            camerasFolder = new File(rootFolderPath+"/Camera configurations/");
            palettesFolder = new File(rootFolderPath+"/Palettes/");
            skyModelPresetsFolder = new File(rootFolderPath+"/Sky models/" );
            // mkdir creates only the last level and its result is ignored, so a folder that
            // already exists is fine, but a missing root leaves the subfolders uncreated.
            getProjectsFolder().mkdir();
            getCamerasFolder().mkdir();
            getPalettesFolder().mkdir();
            getSkyModelPresetsFolder().mkdir();
        }
        else {
            try {
                String rootFolderPath = rootFolder.getPath();
                this.rootFolder = rootFolder;
                projectsFolder = new File(rootFolderPath+"/Projects/");
                camerasFolder = new File(rootFolderPath+"/Camera configurations/");
                palettesFolder = new File(rootFolderPath+"/Palettes/");
                skyModelPresetsFolder = new File(rootFolderPath+"/Sky models/" );
                getProjectsFolder().mkdir();
                getCamerasFolder().mkdir();
                getPalettesFolder().mkdir();
                getSkyModelPresetsFolder().mkdir();
                // Done after the new folders are assigned, so the reloaded lists read from the new
                // root.
                Window.GUI.getController().reloadProjectList();
                Window.GUI.getController().reloadCameraConfigurationList();
                Window.GUI.getController().reloadPaletteList();
                Window.GUI.getController().reloadSkyModelPresetList();
            }
            catch (IOException ex) {
                Logger.getLogger(Configuration.class.getName()).log(Level.SEVERE, "Unable to set new root folder.", ex);
                Window.GUI.window.displayError("Unable to set new root folder: " + ex.getMessage());
            }
        }
    }

    /**
     * get the sky model presets folder.
     * @return the sky model presets folder.
     */
    public File getSkyModelPresetsFolder() {
        return skyModelPresetsFolder;
    }

    /**
     * Sets the sky model presets folder.
     * @param skyModelPresetsFolder the sky model presets folder.
     */
    public void setSkyModelPresetsFolder(File skyModelPresetsFolder) {
        // The folder setters only replace the path. The next setRootFolder call derives all four
        // folders again and overwrites these values.
        this.skyModelPresetsFolder = skyModelPresetsFolder;
    }

    /**
     * Gets the palettes folder.
     * @return the palettes folder.
     */
    public File getPalettesFolder() {
        return palettesFolder;
    }

    /**
     * Sets the palettes folder.
     * @param palettesFolder the palettes folder.
     */
    public void setPalettesFolder(File palettesFolder) {
        this.palettesFolder = palettesFolder;
    }

    /**
     * Gets the camera configurations folder.
     * @return the camera configurations folder.
     */
    synchronized public File getCamerasFolder() {
        return camerasFolder;
    }

    /**
     * Sets the camera configurations folder.
     * @param camerasFolder the camera configurations folder.
     */
    synchronized public void setCamerasFolder(File camerasFolder) {
        this.camerasFolder = camerasFolder;
    }

    /**
     * Gets the projects folder.
     * @return the projects folder.
     */
    synchronized public File getProjectsFolder() {
        return projectsFolder;
    }

    /**
     * Sets the projects folder.
     * @param projectsFolder the projects folder.
     */
    synchronized public void setProjectsFolder(File projectsFolder) {
        this.projectsFolder = projectsFolder;
    }

    /**
     * Gets the application skin info, i.e. the name of the skins class and
     * the skins display name.
     * @return the application skin info.
     */
    synchronized public SkinInfo getSkin() {
        return skin;
    }

    /**
     * Sets the application skin info, i.e. the name of the skins class and
     * the skins display name.
     * @param skin the application skin info.
     */
    synchronized public void setSkin(SkinInfo skin) {
        this.skin = skin;
    }
}
