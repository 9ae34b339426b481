/*
 * Tests HistogramSlider: keeping thumbs in order with end thumbs added, removing a thumb by right
 * click or by call, dragging one thumb past another, and colour changes reaching the manipulated
 * image. The slider tests build a slider sized 266 by 30 on the event thread. They drive it with
 * dispatched mouse events aimed at the centres of the thumb rectangles that the UI computed. The
 * last test opens a calibrated member in the workspace and polls the coloured image until the
 * chosen colour shows.
 */
package ee.landerex.hsp.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.member.HistogramThumbs;
import ee.landerex.hsp.member.Member;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class HistogramSliderTest {

    /**
     * Starts the shared app once; the colour test needs its workspace and manipulation panel.
     */
    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    /** A laid-out slider with the thumbs at the given locations, plus the end thumbs. */
    private static HistogramSlider slider(int... locations) {
        // setSize gives the slider bounds without a window, so the UI's thumb rectangles and x
        // positions are usable.
        HistogramSlider slider = new HistogramSlider();
        slider.setSize(266, 30);
        HistogramThumbs thumbs = new HistogramThumbs();
        for (int location : locations) {
            thumbs.add(new HistogramThumb(location, Color.RED));
        }
        slider.setThumbs(thumbs);
        return slider;
    }

    /**
     * Builds "location=value" pairs for every thumb, such as "0=0 50=50 255=255", so one assert
     * checks both the order and the slider values.
     */
    private static String locations(HistogramSlider slider) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < slider.getThumbs().size(); i++) {
            s.append(slider.getThumbs().get(i).getLocation()).append('=').append(slider.getValueAt(i)).append(' ');
        }
        return s.toString().trim();
    }

    private static Rectangle rect(HistogramSlider slider, int index) {
        // Thumb rectangles are indexed like the thumb list, which lets a test aim at a given
        // thumb.
        return ((HistogramSliderUI) slider.getUI()).additonalUi.getThumbRects()[index];
    }

    /**
     * The modifier mask matches the button. Events land at y 10, inside the 30 pixel high slider,
     * with a click count of 1.
     */
    private static void mouse(HistogramSlider slider, int id, int button, int x) {
        slider.dispatchEvent(new MouseEvent(slider, id, System.currentTimeMillis(),
                button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK,
                x, 10, 1, false, button));
    }

    @Test
    public void endThumbsAreAddedAndThumbsKeptInOrder() throws Exception {
        TestApp.onEdt(() -> {
            HistogramSlider slider = slider(200, 50);
            // Given 200 and then 50, setThumbs sorts them and adds end thumbs at 0 (black) and 255
            // (white), which gives four thumbs.
            assertEquals("0=0 50=50 200=200 255=255", locations(slider));
            assertEquals(Color.BLACK, slider.getThumbs().get(0).getColor());
            assertEquals(Color.WHITE, slider.getThumbs().get(3).getColor());
            // addThumb inserts the new thumb at its sorted place, here between 50 and 200.
            slider.addThumb(new HistogramThumb(120, Color.BLUE));
            assertEquals("0=0 50=50 120=120 200=200 255=255", locations(slider));
            return null;
        });
    }

    @Test
    public void rightClickRemovesAThumbAndAMissingEndComesBack() throws Exception {
        TestApp.onEdt(() -> {
            HistogramSlider slider = slider(100);
            // A right press, release and click on thumb 1 (at 100) removes it, leaving only the
            // two ends.
            int x = (int) rect(slider, 1).getCenterX();
            mouse(slider, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, x);
            mouse(slider, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, x);
            mouse(slider, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, x);
            assertEquals("0=0 255=255", locations(slider));
            HistogramThumb black = slider.getThumbs().get(0);
            // Removing the black end puts a new black thumb at 0: the list looks the same but
            // holds a different object.
            slider.removeThumb(black);
            assertEquals("0=0 255=255", locations(slider));
            assertNotSame(black, slider.getThumbs().get(0));
            assertEquals(Color.BLACK, slider.getThumbs().get(0).getColor());
            return null;
        });
    }

    @Test
    public void draggingAThumbPastAnotherUpdatesTheThumbsOnRelease() throws Exception {
        TestApp.onEdt(() -> {
            HistogramSlider slider = slider(50, 200);
            HistogramThumb dragged = slider.getThumbs().get(1);
            // Records getValueIsAdjusting at each change event. The two drags must report true and
            // the release false, which gives three events in all.
            List<Boolean> adjusting = new ArrayList<Boolean>();
            slider.addChangeListener(e -> adjusting.add(slider.getValueIsAdjusting()));
            HistogramSliderUI ui = (HistogramSliderUI) slider.getUI();
            int x = (int) rect(slider, 1).getCenterX();
            mouse(slider, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, x);
            mouse(slider, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, ui.xPositionForValue(150));
            mouse(slider, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, ui.xPositionForValue(230));
            // During the drag the thumb's location stays at 50; only the release writes 230.
            assertEquals(50, dragged.getLocation());
            mouse(slider, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, ui.xPositionForValue(230));
            assertEquals(List.of(true, true, false), adjusting);
            // After the release, the dragged thumb (the same object) has passed 200 and is sorted
            // to index 2.
            assertEquals("0=0 200=200 230=230 255=255", locations(slider));
            assertSame(dragged, slider.getThumbs().get(2));
            // The top centre of each rectangle maps back to the thumb at the same index, which
            // shows the rectangles follow the new order.
            for (int i = 0; i < 4; i++) {
                Rectangle r = rect(slider, i);
                assertSame(slider.getThumbs().get(i), slider.getThumbFromPoint(new java.awt.Point(r.x + r.width / 2, r.y)));
            }
            return null;
        });
    }

    @Test
    public void aColourChosenRightAfterAnotherStillRecoloursTheImage() throws Exception {
        Member member = TestApp.calibratedMember();
        TestApp.open(member.getProject());
        TestApp.onEdt(() -> {
            Window.GUI.workspace.manipulateImage(member.getProject().getMemberList().get(0));
            return null;
        });
        TestApp.sync();
        HistogramSlider slider = TestApp.field(Window.GUI.imageManipulationTools, "histogramSlider");
        HistogramColorChooser chooser = TestApp.field(slider, "colorChooser");
        // The white end turns red, then at once blue, as a dragged colour slider does.
        TestApp.onEdt(() -> {
            // setThumbs with an empty HistogramThumbs leaves only the two ends, so index 1 is the
            // white end.
            slider.setThumbs(new HistogramThumbs());
            chooser.setThumb(slider.getThumbs().get(1));
            TestApp.find(chooser, JColorChooser.class).setColor(Color.RED);
            TestApp.find(chooser, JColorChooser.class).setColor(Color.BLUE);
            return null;
        });
        // Scans every pixel for the largest red byte (bits 16 to 23) and the largest blue byte. It
        // waits until red is 0 and blue is above 0, so the later blue replaced the red in the
        // image.
        TestApp.waitFor(() -> {
            BufferedImage image = TestApp.field(Window.GUI.imageManipulationPanel, "coloredImage");
            int red = 0;
            int blue = 0;
            for (int rgb : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())) {
                red = Math.max(red, (rgb >> 16) & 0xff);
                blue = Math.max(blue, rgb & 0xff);
            }
            return red == 0 && blue > 0;
        });
        // The thumb keeps the last colour chosen.
        assertEquals(Color.BLUE, chooser.getThumb().getColor());
    }
}
