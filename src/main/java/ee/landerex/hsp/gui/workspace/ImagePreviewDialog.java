package ee.landerex.hsp.gui.workspace;

import ee.landerex.hsp.member.ExifData;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Shows an image and its EXIF data.
 */
public class ImagePreviewDialog extends JDialog {

    public ImagePreviewDialog(JFrame parent, File image, ExifData exif) {
        super(parent);
    }

    public void setImage(File image) {
    }
}
