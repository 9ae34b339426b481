/*
 * Checks the text NavigatorPanel shows for a point: the point's position and the PGM value there,
 * built from a 10 by 10 array on the event thread.
 */
package ee.landerex.hsp.gui.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.pgmtools.PGMImage;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

public class NavigatorPanelTest {

    @Test
    public void showsThePositionAndTheRawValueThere() throws Exception {
        String text = TestApp.onEdt(() -> {
            double[][] data = new double[10][10];
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 10; y++) {
                    // Each cell holds x*100+y, so point (3, 7) holds 307.
                    data[x][y] = x * 100 + y;
                }
            }
            PGMImage raw = new PGMImage();
            raw.setData(data);
            NavigatorPanel navigator = new NavigatorPanel();
            navigator.setCurrentDisplayArea(new Point(3, 7), raw.getBufferedImageFromPGM(), raw);
            return TestApp.text(navigator);
        });
        // The panel must show 307 as 3070000, that is times 10000; the text is passed as the
        // failure message.
        assertTrue(text.contains("x 3, y 7") && text.contains("value 3070000"), text);
    }
}
