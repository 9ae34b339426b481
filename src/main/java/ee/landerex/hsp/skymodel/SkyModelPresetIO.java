package ee.landerex.hsp.skymodel;

import ee.landerex.hsp.member.io.MemberIOException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * SkyModelPresetIO interacts with the hard drive on behalf of SkyModelPresets
 * loading and saving.
 */
public class SkyModelPresetIO {

    /**
     * Load the properties file from the hard drive and return a new
     * SkyModelPreset closest to the file properties.
     * @param file Properties file for SkyModelPreset
     * @return New SkyModelPreset
     */
    public static SkyModelPreset loadPreset(File file) throws IOException {
        final SkyModelPreset skyModelPreset = new SkyModelPreset();
        // The preset name is the file name without its extension. For example, "clear.properties"
        // gives "clear".
        skyModelPreset.setName(FilenameUtils.getBaseName(file.getName()));
        skyModelPreset.setFile(file);
        try {
            // If loading fails, the error is logged, setModelParameters is not called and the
            // preset is still returned.
            skyModelPreset.setModelParameters(SkyModelParametersIO.loadParameters(file));
        } catch (MemberIOException ex) {
            Logger.getLogger(SkyModelPresetIO.class.getName()).log(Level.SEVERE, null, ex);
        }
        return skyModelPreset;
    }

    /**
     * Saves properties for specified SkyModelPreset into the file they were
     * originally loaded from.
     * @param skyModelPreset Sky model preset to be saved.
     */
    public static void savePreset(SkyModelPreset skyModelPreset) throws IOException {
        try {
            // Writes to the preset's own file. A write failure reaches the caller as an
            // IOException.
            SkyModelParametersIO.saveParameters(skyModelPreset.getFile(), skyModelPreset.getModelParameters());
        } catch (MemberIOException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Deletes the file stored in the SkyModelPreset object from the hard drive.
     * 
     * @param skyModelPreset
     */
    public static void deletePreset(SkyModelPreset skyModelPreset) {
        try {
            // forceDelete throws if the file is missing or cannot be removed. Here that is only
            // logged.
            FileUtils.forceDelete(skyModelPreset.getFile());
        } catch (IOException ex) {
            Logger.getLogger(SkyModelPresetIO.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void renameSkyModelPreset(SkyModelPreset skyModelPreset, File destination) throws IOException {
        // Only the file moves. The preset's stored file and name are not updated here. moveFile
        // throws if the destination already exists.
        FileUtils.moveFile(skyModelPreset.getFile(), destination);
    }
}
