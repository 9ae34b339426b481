/*
 * Shows an image file scaled to fit a fixed area, next to a read-only text area that lists its
 * EXIF entries sorted by key. The constructor calls initComponents first, because the text fill
 * and setImage write into the label and text area it creates. It then loads the image and centres
 * the dialog on the parent. setImage can be called again later: each call clears the old icon,
 * rescales the new image, retitles and repacks the dialog.
 */
package ee.landerex.hsp.gui.workspace;

import ee.landerex.hsp.main.Main;
import ee.landerex.hsp.member.ExifData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Modal dialog showing an image scaled to fit and its EXIF data, one "key: value" line per entry.
 */
public class ImagePreviewDialog extends JDialog {

    /**
     * These two values bound the scaled image and also set the label's preferred size, so the
     * preview area keeps the same size for any image.
     */
    private static final int PREVIEW_WIDTH = 480;
    private static final int PREVIEW_HEIGHT = 480;

    public ImagePreviewDialog(JFrame parent, File image, ExifData exif) {
        // true makes the dialog modal, so showing it blocks input to the parent frame until it is
        // closed.
        super(parent, true);
        initComponents();
        // dcraw values keep the space after the colon, so key + ":" + value reads "Key: value".
        StringBuilder text = new StringBuilder();
        // The TreeSet sorts the keys, so the lines appear in alphabetical key order whatever order
        // the EXIF data holds them in.
        for (String key : new TreeSet<String>(exif.stringPropertyNames())) {
            text.append(key).append(":").append(exif.getProperty(key)).append("\n");
        }
        exifArea.setText(text.toString());
        // Resets the caret after setText so that the scroll pane opens at the first entry.
        exifArea.setCaretPosition(0);
        setImage(image);
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the image scaled, keeping its aspect ratio, to fill the preview area. An unreadable
     * file is only logged and leaves no image.
     */
    public void setImage(File image) {
        // The icon is cleared first, so a file that fails to load shows no image rather than the
        // one from an earlier call.
        imageLabel.setIcon(null);
        try {
            BufferedImage source = ImageIO.read(image);
            // The smaller ratio makes both sides fit. A 4000x3000 image gives min(480/4000,
            // 480/3000) = min(0.12, 0.16) = 0.12, so it is drawn at 480x360.
            double scale = Math.min((double) PREVIEW_WIDTH / source.getWidth(),
                    (double) PREVIEW_HEIGHT / source.getHeight());
            imageLabel.setIcon(new ImageIcon(source.getScaledInstance((int) (source.getWidth() * scale),
                    (int) (source.getHeight() * scale), Image.SCALE_SMOOTH)));
        } catch (IOException ex) {
            Main.log(ex.getMessage());
        }
        setTitle("Preview: " + image.getName());
        // pack resizes the dialog to the components' preferred sizes once the new icon and title
        // are in place.
        pack();
    }

    private void initComponents() {
        imageLabel = new JLabel();
        exifArea = new JTextArea();
        exifScroll = new JScrollPane(exifArea);
        closeButton = new JButton("Close");
        centerPanel = new JPanel();
        buttonPanel = new JPanel();

        // Closing from the window frame disposes the dialog, the same as the Close button does.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        imageLabel.setPreferredSize(new Dimension(PREVIEW_WIDTH, PREVIEW_HEIGHT));
        exifArea.setEditable(false);
        exifScroll.setPreferredSize(new Dimension(360, PREVIEW_HEIGHT));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        // Places the image and the EXIF list side by side, with a 10 pixel margin around both.
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        centerPanel.add(imageLabel);
        centerPanel.add(exifScroll);
        buttonPanel.add(closeButton);

        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private JPanel buttonPanel;
    private JPanel centerPanel;
    private JButton closeButton;
    private JTextArea exifArea;
    private JScrollPane exifScroll;
    private JLabel imageLabel;
}
