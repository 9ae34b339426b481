package ee.landerex.hsp.config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.pushingpixels.substance.api.skin.SkinInfo;

/**
 * Reads and writes the main settings file Configuration.FILE as java.util.Properties.
 */
public class ConfigurationIO {
    private static final String SKIN_NAME_PROP = "skin_display_name";
    private static final String SKIN_CLASS_PROP = "skin_class_name";
    private static final String ROOT_DIR_PROP = "root_directory";
    private static final String DCRAW_PATH_PROP = "dcraw_path";
    private static final String IMPORT_DIR_PROP = "import_directory";

    /**
     * Writes the main configuration file {@link Configuration#FILE} to the file system.
     * @param configuration The configuration to write to a configuration file.
     * @throws IOException if an error occurs while writing the file.
     */
    synchronized public static void saveConfiguration(Configuration configuration) throws IOException {
        // The skin, root folder, dcraw executable and import folder must all be non-null, as they
        // are after setDefaultConfig or loadConfiguration.
        Properties properties = new Properties();
        properties.setProperty(SKIN_NAME_PROP, configuration.getSkin().getDisplayName());
        properties.setProperty(SKIN_CLASS_PROP, configuration.getSkin().getClassName());
        properties.setProperty(ROOT_DIR_PROP, configuration.getRootFolder().getAbsolutePath());
        properties.setProperty(DCRAW_PATH_PROP, configuration.getDcrawExecutable().getAbsolutePath());
        properties.setProperty(IMPORT_DIR_PROP, configuration.getImportFolder().getAbsolutePath());
        // Overwrites the whole file; keys not written here are lost.
        try (FileWriter fw = new FileWriter(Configuration.FILE)) {
            properties.store(fw, "Main configuration file");
        }
    }

    /**
     * Loads the configuration file and returns a configuration object.
     * If no skin is configured, the default skin is used.
     * @return the loaded configuration.
     * @throws IOException if the configuration file can not be read.
     */
    synchronized public static Configuration loadConfiguration() throws IOException {
        Configuration configuration = new Configuration();
        Properties properties = new Properties();
        // A missing file throws FileNotFoundException, which is an IOException, before any value
        // is set.
        try (FileReader fr = new FileReader(Configuration.FILE)) {
            properties.load(fr);
        }

        //load the skin configuration
        String skinDisplayName = properties.getProperty(SKIN_NAME_PROP);
        String skinClassName = properties.getProperty(SKIN_CLASS_PROP);
        // Both keys are needed; if either is missing, the default skin is used for both.
        if(skinDisplayName != null && skinClassName!=null) {
            configuration.setSkin(new SkinInfo(skinDisplayName, skinClassName));
        }
        else {
            //default settings
            configuration.setSkin(Configuration.DEFAULT_SKIN);
        }

        // The new Configuration has no root yet, so this takes the first-call branch and creates
        // the folders without reloading GUI lists. A missing entry gives an empty path, which the
        // setter accepts unchecked.
        configuration.setRootFolder(new File(properties.getProperty(ROOT_DIR_PROP,"")));
        configuration.setDcrawExecutable(new File(properties.getProperty(DCRAW_PATH_PROP,"")));
        configuration.setImportFolder(new File(properties.getProperty(IMPORT_DIR_PROP,"")));

        return configuration;
    }
}
