package ee.landerex.hsp.camera;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Reads and writes camera configurations as java.util.Properties files. Only scalar values and the
 * two function expressions are stored; the coefficient lists are not written.
 */
public class CameraConfigurationIO {

    private static final String POLYNOM_SEPARATOR = ";";
    private static final String DCRAW_PARAMETERS_PROP = "dcraw_param";
    private static final String RADIUS_PROP = "radius";
    private static final String CENTER_X_PROP = "center_x";
    private static final String CENTER_Y_PROP = "center_y";
    private static final String OUTPUT_RADIUS_PROP = "output_radius";
    private static final String VIGNETTING_PROP = "vignetting_fnc";
    private static final String BDISTORTION_PROP = "bdistortion_fnc";
    private static final String BYTE_ORDER_PROP = "byte_order";

    /**
     * Load a camera configuration file and creates a new camera configuration from it. If any value is absent
     * or set wrong, the default value for this parameter is used.
     * @param file The configuration file to load.
     * @return On success, a camera configuration corresponding to the information of the configuration file. This
     * camera configuration's <code>file</code> attribute points to the supplied file.
     * @throws IOException In case of any errors reading the config file.
     */
    public static CameraConfiguration loadCameraConfiguration(File file) throws IOException {
        
        // Starting from defaults lets each entry below fall back on its own when it is missing or
        // invalid.
        CameraConfiguration conf = new CameraConfiguration();
        
        conf.setFile(file);
        // Runs before the file is read, so an empty base name aborts the load with
        // IllegalArgumentException.
        conf.setName(FilenameUtils.getBaseName(file.getName()));

        
        Properties properties = new Properties();
        try (FileReader fr = new FileReader(file)) {
            properties.load(fr);
        }

        
        // Each entry sits in its own try so one bad value keeps only that default and the rest
        // still load. A missing integer entry reaches Integer.parseInt as null and throws
        // NumberFormatException. A parseable but out-of-range value such as radius=0 is rejected
        // by the setter. Either way the value is logged and skipped.
        try {
            // A missing entry keeps the constructor's default parameters.
            conf.setDcrawParameters(properties.getProperty(DCRAW_PARAMETERS_PROP, conf.getDcrawParameters()));
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to set dcraw parameters: {0}",ex.getMessage());
        }
        
        try {
            conf.setRadius(Integer.parseInt(properties.getProperty(RADIUS_PROP)));
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to set radius: {0}",ex.getMessage());
        }
        
        try {
            conf.setCenterX(Integer.parseInt(properties.getProperty(CENTER_X_PROP)));
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to set center x: {0}",ex.getMessage());
        }
        
        try {
            conf.setCenterY(Integer.parseInt(properties.getProperty(CENTER_Y_PROP)));
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to set center y: {0}",ex.getMessage());
        }
        
        try {
            conf.setOutputRadius(Integer.parseInt(properties.getProperty(OUTPUT_RADIUS_PROP)));
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to set width: {0}",ex.getMessage());
        }
        
        try {
            conf.setByteOrder(Integer.parseInt(properties.getProperty(BYTE_ORDER_PROP)));
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to set byte order: {0}",ex.getMessage());
        }
        
        try {
            // Passing the current value as the default leaves the constructor's expression in
            // place when the entry is absent.
            conf.setVignFunction(properties.getProperty(VIGNETTING_PROP, conf.getVignFunction()));
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to set vignetting order: {0}",ex.getMessage());
        }
        
        try {
            conf.setBdistFunction(properties.getProperty(BDISTORTION_PROP, conf.getBdistFunction()));
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to set barrel distortion: {0}",ex.getMessage());
        }

        return conf;
    }

    /**
     * Saves the supplied configuration to its file. The configuration's <code>file</code>
     * attribute specifies the file to save the configuration in.
     * @param conf The configuration object to write to a file
     * @throws IOException In case of any errors writing the configuration to a file
     */
    public static void saveCameraConfiguration(CameraConfiguration conf) throws IOException {
        // The coefficient lists are not saved, and a reload gives all-zero lists. Keys must match
        // those read by loadCameraConfiguration.
        Properties properties = new Properties();
        properties.setProperty(DCRAW_PARAMETERS_PROP,conf.getDcrawParameters());
        properties.setProperty(RADIUS_PROP,Integer.toString(conf.getRadius()));
        properties.setProperty(CENTER_X_PROP,Integer.toString(conf.getCenterX()));
        properties.setProperty(CENTER_Y_PROP,Integer.toString(conf.getCenterY()));
        properties.setProperty(OUTPUT_RADIUS_PROP,Integer.toString(conf.getOutputRadius()));
        properties.setProperty(BYTE_ORDER_PROP,Integer.toString(conf.getByteOrder()));
        properties.setProperty(VIGNETTING_PROP, conf.getVignFunction());
        properties.setProperty(BDISTORTION_PROP, conf.getBdistFunction());
        // Requires a non-null file; a new configuration has none until setFile is called. An
        // existing file is overwritten.
        try (FileWriter fw = new FileWriter(conf.getFile())) {
            // With a null comment, store writes only its timestamp comment line before the entries.
            properties.store(fw, null);
        }
    }

    /**
     * Deletes a camera configuration from disk.
     * @param cameraConfiguration The configuration to delete.
     * @throws IOException If the deletion could not be done.
     */
    public static void deleteCameraConfiguration(CameraConfiguration cameraConfiguration) throws IOException {
        FileUtils.forceDelete(cameraConfiguration.getFile());
    }

    /**
     * Renames a camera configuration.
     * @param cameraConfiguration The configuration to rename.
     * @param destination The destination file.
     * @throws IOException If the rename operation could not be done.
     */
    public static void renameCameraConfiguration(CameraConfiguration cameraConfiguration, File destination) throws IOException {
        // Only the file on disk moves; the configuration's file and name still refer to the old
        // location.
        FileUtils.moveFile(cameraConfiguration.getFile(), destination);
    }
    
    /**
     * Joins the polynom into a string that can be stored in a properties file.
     * @param polynom the polynom to join.
     * @return  A string representation of the polynom.
     */
    private static String joinPolynom(PolynomCoefficientList polynom) {
        // The list always holds five entries, so the trailing separator is always there to strip.
        // Example: 1.0, 0.5 and three zeros give "1.0;0.5;0.0;0.0;0.0".
        StringBuilder result = new StringBuilder();
        for(double coefficient : polynom) {
            result.append(Double.toString(coefficient)).append(POLYNOM_SEPARATOR);
        }
        return result.substring(0, result.length()-1);
    }

    /**
     * Creates a new polynom coefficient list from a string representation.
     * @param polynom the string that represents a polynom.
     * @return the created polynom.
     */
    private static PolynomCoefficientList splitPolynom(String polynom) {
        PolynomCoefficientList result = new PolynomCoefficientList();
        // Fewer than five parts leave the remaining powers at 0.0. More than five overrun the
        // array, and a non-numeric part fails parsing. Both are caught below, and the result is
        // then an all-zero list.
        String[] split = polynom.split(POLYNOM_SEPARATOR);
        try {
            for(int i=0; i<split.length; i++) {
                result.set(i, Double.parseDouble(split[i]));
            }
            return result;
        }
        catch(Exception ex) {
            Logger.getLogger(CameraConfigurationIO.class.getName()).log(Level.WARNING,"unable to build polynom: {0}",ex.getMessage());
            return new PolynomCoefficientList();
        }
    }
}
