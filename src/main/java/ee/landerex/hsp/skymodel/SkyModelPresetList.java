package ee.landerex.hsp.skymodel;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model of the sky model presets found in the presets folder.
 */
public class SkyModelPresetList extends DefaultComboBoxModel {

    /**
     * Loads every "name.conf" file of the folder as a preset.
     * @param folder the sky model presets folder
     * @throws IOException when the folder is not readable
     */
    public synchronized void loadModelPresets(File folder) throws IOException {
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".conf");
            }
        });
        if (files == null)
            throw new IOException("sky models directory doesn't exist or is not readable:" + folder.getPath());
        for (File file : files)
            addElement(SkyModelPresetIO.loadPreset(file));
    }
}
