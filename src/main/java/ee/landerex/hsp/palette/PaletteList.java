package ee.landerex.hsp.palette;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model of the palettes found in the palettes folder.
 */
public class PaletteList extends DefaultComboBoxModel {

    /**
     * Loads every file of the folder as a palette.
     * @param folder the palettes folder
     * @throws IOException when the folder is not readable
     */
    public synchronized void loadPalettes(File folder) throws IOException {
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });
        if (files == null)
            throw new IOException("palettes directory doesn't exist or is not readable:" + folder.getPath());
        for (File file : files)
            try {
                addElement(PaletteIO.loadPalette(file));
            } catch (Exception ex) {
                Logger.getLogger(PaletteList.class.getName()).log(
                        Level.WARNING, "unable to load palette: {0}", ex.getMessage());
            }
    }
}
