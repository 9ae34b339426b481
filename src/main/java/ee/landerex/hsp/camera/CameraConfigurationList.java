package ee.landerex.hsp.camera;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model of the camera configurations found in the cameras folder.
 */
public class CameraConfigurationList extends DefaultComboBoxModel {

    /**
     * Loads every "name.conf" file of the folder.
     * @param folder the camera configurations folder
     * @throws IOException when the folder is not readable
     */
    public synchronized void loadCameraConfigurations(File folder) throws IOException {
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".conf");
            }
        });
        if (files == null)
            throw new IOException("camera configurations directory doesn't exist or is " +
                    "not readable:" + folder.getPath());
        for (File file : files)
            try {
                addElement(CameraConfigurationIO.loadCameraConfiguration(file));
            } catch (Exception ex) {
                Logger.getLogger(CameraConfigurationList.class.getName()).log(
                        Level.WARNING, "unable to load camera configuration: {0}", ex.getMessage());
            }
    }
}
