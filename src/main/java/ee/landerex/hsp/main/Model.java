/*
 * Holds the shared application data that the controller and views read. The constructor loads the
 * configuration, or builds a default one and tries to save it when loading throws IOException. It
 * then loads the project, palette, sky model preset and camera configuration lists from folders
 * named in that configuration, and it reports each step on the splash through
 * Main.updateSplashStatus. A failure in any list load is logged, and the remaining loads still
 * run.
 */
package ee.landerex.hsp.main;

import ee.landerex.hsp.camera.CameraConfigurationList;
import ee.landerex.hsp.config.Configuration;
import ee.landerex.hsp.config.ConfigurationIO;
import ee.landerex.hsp.palette.PaletteList;
import ee.landerex.hsp.project.Project;
import ee.landerex.hsp.project.ProjectList;
import ee.landerex.hsp.skymodel.SkyModelPresetList;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Data model for use by controllers/viewers
 */
public final class Model {

    /**
     * Only assigned through setController; the constructor leaves it null.
     */
    private Controller controller;
    private Configuration config;
    private ProjectList projectList;
    private PaletteList paletteList;
    private SkyModelPresetList skyModelPresetList;
    private CameraConfigurationList cameraConfigurationList;
    /**
     * Stays null until setSelectedProject is called.
     */
    private Project selectedProject;
    /**
     * Starts at 0, and the setter stores whatever int it is given.
     */
    private int selectedPalette = 0;

    public int getSelectedPalette() {
        return selectedPalette;
    }

    public void setSelectedPalette(int selectedPalette) {
        this.selectedPalette = selectedPalette;
    }

    /**
     * Main must have initialised the splash before this runs, because each loading step redraws
     * the splash status.
     */
    public Model() {
        try {

            // Load configuration

            Main.updateSplashStatus("Loading configuration");
            // An IOException here sends control to the catch block, which replaces the
            // configuration with defaults.
            config = ConfigurationIO.loadConfiguration();

        } catch (IOException ex) {

            // Create default configuration

            config = new Configuration();
            // The defaults are saved so that a later start can load them; if the save fails, it is
            // only logged and the defaults are still used in memory.
            config.setDefaultConfig();
            try {
                Logger.getLogger(Model.class.getName()).log(Level.SEVERE, "Configuration file doesn't exist, creating default configuration");
                ConfigurationIO.saveConfiguration(config);
            } catch (IOException ex1) {
                Logger.getLogger(Model.class.getName()).log(Level.SEVERE, "Unable to write configuration file, skipping");
            }

        } finally {

            // Load Project List
            
            Main.updateSplashStatus("Loading projects");
            // Runs after either the load or the fallback, so the folder paths come from whichever
            // configuration was set.
            projectList = new ProjectList();
            try {
                // If this throws, the error is logged and the list object is kept, so
                // getProjectList still returns it rather than null.
                projectList.loadProjects(config.getProjectsFolder());
            } catch (IOException ex) {
                Logger.getLogger(Model.class.getName()).log(Level.SEVERE, "Unable to load project list", ex);
            }

            // Load Palette List
            
            Main.updateSplashStatus("Loading palettes");
            paletteList = new PaletteList();
            try {
                // The palette, sky model and camera loads below follow the same pattern: the list
                // is created first, and a failed load is logged while the list is kept.
                paletteList.loadPalettes(config.getPalettesFolder());
            } catch (IOException ex) {
                Logger.getLogger(Model.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            // Load Sky Model Presets
            
            Main.updateSplashStatus("Loading sky models");
            skyModelPresetList = new SkyModelPresetList();
            try {
                skyModelPresetList.loadModelPresets(config.getSkyModelPresetsFolder());
            } catch (IOException ex) {
                Logger.getLogger(Model.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            // Load Camera Configurations
            
            Main.updateSplashStatus("Loading camera profiles");
            cameraConfigurationList = new CameraConfigurationList();
            try {
                cameraConfigurationList.loadCameraConfigurations(config.getCamerasFolder());
            } catch (IOException ex) {
                Logger.getLogger(Model.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public SkyModelPresetList getSkyModelPresetList() {
        return skyModelPresetList;
    }

    public void setSkyModelPresetList(SkyModelPresetList skyModelPresetList) {
        this.skyModelPresetList = skyModelPresetList;
    }

    public PaletteList getPaletteList() {
        return paletteList;
    }

    public void setPaletteList(PaletteList paletteList) {
        this.paletteList = paletteList;
    }

    public CameraConfigurationList getCameraConfigurationList() {
        return cameraConfigurationList;
    }

    public void setCameraConfigurationList(CameraConfigurationList cameras) {
        this.cameraConfigurationList = cameras;
    }

    /**
     * The controller, project and configuration accessors lock on this Model; the palette, sky
     * model, camera and selectedPalette accessors take no lock.
     */
    public synchronized Controller getController() {
        return controller;
    }

    public synchronized void setController(Controller controller) {
        this.controller = controller;
    }

    public synchronized Project getSelectedProject() {
        return selectedProject;
    }

    public synchronized void setSelectedProject(Project selectedProject) {
        this.selectedProject = selectedProject;
    }

    public synchronized ProjectList getProjectList() {
        return projectList;
    }

    public synchronized void setProjectList(ProjectList projectList) {
        this.projectList = projectList;
    }

    public synchronized Configuration getConfig() {
        return config;
    }

    public synchronized void setConfig(Configuration config) {
        this.config = config;
    }
}
