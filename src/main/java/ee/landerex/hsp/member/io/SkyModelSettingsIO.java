/*
 * Saves the seven integer sky model settings as a properties file and loads them back into a
 * SkyModelSettings object. A file that cannot be read raises MemberIOException. A file whose
 * values are missing or not integers is logged as a warning and replaced by a default object.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.member.SkyModelSettings;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SkyModelSettingsIO {

    /**
     * These keys are the stored format and must match between saveSettings and loadSettings.
     */
    private static final String VALUE_PROP = "value";
    private static final String ANGLE_PROP = "angle";
    private static final String TYPE_PROP = "type";
    private static final String MAX_POINTS_PROP = "max_points";
    private static final String POINT_RADIUS_PROP = "point_radius";
    private static final String MODEL_TYPE_PROP = "model_type";
    private static final String WEIGHT_PROP = "weight";

    /**
     * save sky model luminance parameters
     * @param file
     * @param skyModelLuminance
     * @throws MemberIOException 
     */
    public static void saveSettings(File file, SkyModelSettings skyModelLuminance) throws MemberIOException {
        // Every value is written as a decimal string; for example, a max points setting of 25
        // becomes max_points=25.
        Properties properties = new Properties();
        properties.setProperty(VALUE_PROP, Integer.toString(skyModelLuminance.getValue()));
        properties.setProperty(ANGLE_PROP, Integer.toString(skyModelLuminance.getAngle()));
        properties.setProperty(TYPE_PROP, Integer.toString(skyModelLuminance.getType()));
        properties.setProperty(MAX_POINTS_PROP, Integer.toString(skyModelLuminance.getMaxPoints()));
        properties.setProperty(POINT_RADIUS_PROP, Integer.toString(skyModelLuminance.getPointRadius()));
        properties.setProperty(MODEL_TYPE_PROP, Integer.toString(skyModelLuminance.getModelType()));
        properties.setProperty(WEIGHT_PROP, Integer.toString(skyModelLuminance.getWeight()));

        try (FileWriter fw = new FileWriter(file)) {
            properties.store(fw, null);
        } catch (IOException ex) {
            throw new MemberIOException("unable to write luminance to file", file);
        }
    }

    /**
     * load sky model luminance parameters
     * @param file
     * @return
     * @throws MemberIOException 
     */
    public static SkyModelSettings loadSettings(File file) throws MemberIOException {
        Properties properties = new Properties();
        // This object is filled field by field below; if any field fails, the object is dropped
        // rather than returned half set.
        SkyModelSettings skyModelLuminance = new SkyModelSettings();
        try (FileReader fr = new FileReader(file)) {
            properties.load(fr);
        } catch (IOException ex) {
            throw new MemberIOException("unable to read luminance from file", file);
        }

        try {
            // The setters run in a fixed order, but each depends on a single key, so the order
            // does not change the result; one bad key, for example weight=0.5, discards all the
            // others.
            skyModelLuminance.setAngle(Integer.parseInt(properties.getProperty(ANGLE_PROP)));
            skyModelLuminance.setValue(Integer.parseInt(properties.getProperty(VALUE_PROP)));
            skyModelLuminance.setType(Integer.parseInt(properties.getProperty(TYPE_PROP)));
            skyModelLuminance.setMaxPoints(Integer.parseInt(properties.getProperty(MAX_POINTS_PROP)));
            skyModelLuminance.setPointRadius(Integer.parseInt(properties.getProperty(POINT_RADIUS_PROP)));
            skyModelLuminance.setModelType(Integer.parseInt(properties.getProperty(MODEL_TYPE_PROP)));
            skyModelLuminance.setWeight(Integer.parseInt(properties.getProperty(WEIGHT_PROP)));

        } catch (Exception ex) {
            // The logged text carries the exception's message to show which input failed.
            Logger.getLogger(SkyModelSettingsIO.class.getName()).log(Level.WARNING, "unable to parse values, using defaults: {0}", ex.getMessage());
            return new SkyModelSettings();
        }
        return skyModelLuminance;
    }
}
