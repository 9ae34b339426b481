package ee.landerex.hsp.skymodel;

import ee.landerex.hsp.member.io.MemberIOException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Properties;

/**
 * SkyModelParametersIO class loads and saves SkyModelParameters from/to file.
 *
 */
public class SkyModelParametersIO {

    /**
     * Key order matches the params array: a to e map to indexes 0 to 4.
     */
    private static String[] paramNames = {"a", "b", "c", "d", "e"};

    /**
     * Attempts to load properties of sky model parameters from file into
     * SkyModelParameters object.
     *
     * @param file Propertie file for SkyModelParameters.
     * @return SkyModelParameters object
     */
    public static SkyModelParameters loadParameters(File file) throws MemberIOException {
        Properties properties = new Properties();
        try (FileReader fr = new FileReader(file)) {
            properties.load(fr);
        } catch (IOException ex) {
            throw new MemberIOException("unable to load sky model params", file);
        }

        SkyModelParameters skyModelParameters = new SkyModelParameters(0, 0, 0, 0, 0);
        double[] params = new double[5];
        int i = 0;
        for (String param : paramNames) {
            try {
                String prop = properties.getProperty(param);
                // Load and save both use the default locale's DecimalFormat. A file moved between
                // locales with different decimal separators may not parse.
                double p = new DecimalFormat("#.########").parse(prop).doubleValue();
                params[i] = p;
            } catch (Exception e) {
            }
            // i advances even when a key is missing or unparsable, so later keys keep their
            // indexes. The failed index stays 0.
            i++;
        }
        skyModelParameters.setParams(params);
        return skyModelParameters;
    }

    /**
     * Saves properties of sky model parameters from SkyModelParameters object
     * into specified file
     *
     * @param file Propertie file for SkyModelParameters.
     * @param modelParameters Sky model parameters to be saved.
     */
    public static void saveParameters(File file, SkyModelParameters modelParameters) throws MemberIOException {
        Properties properties = new Properties();
        double[] params = modelParameters.getParams();
        int i = 0;
        for (String param : paramNames) {
            // At most 8 decimals are written. For example, 0.123456789 is stored as 0.12345679.
            // params must hold at least five values.
            properties.setProperty(param, new DecimalFormat("#.########").format(params[i++]));
        }
        try (FileWriter fw = new FileWriter(file)) {
            properties.store(fw, null);
        } catch (IOException ex) {
            throw new MemberIOException("unable to save sky model params", file);
        }
    }
}
