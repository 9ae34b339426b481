package ee.landerex.hsp.member.io;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SkyModelThumbIO {

    /**
     * save skymodel thumb as png
     * @param file
     * @param image
     * @throws MemberIOException 
     */
    public static void saveThumb(File file, BufferedImage image) throws MemberIOException {
        try {
            // Always encoded as PNG, whatever the file extension.
            ImageIO.write(image, "png", file);
        } catch (IOException ex) {
            throw new MemberIOException("unable to save model thumb", file);
        }
    }

    /**
     * load skymodel thumb file
     * @param file
     * @return
     * @throws MemberIOException 
     */
    public static BufferedImage loadThumb(File file) throws MemberIOException {
        try {
            // ImageIO.read returns null when no installed reader accepts the file, so callers may
            // receive null.
            return ImageIO.read(file);
        } catch (IOException ex) {
            throw new MemberIOException("unable to load model thumb file", file);
        }
    }
}
