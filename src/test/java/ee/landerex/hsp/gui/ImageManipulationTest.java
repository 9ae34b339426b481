/*
 * Drives the image manipulation view the way a user does, through TestApp helpers that run Swing
 * work on the event thread. A calibrated image is opened from the image list, then made-up mouse
 * and key events are sent to the panel and buttons on the tools card are clicked. Results are
 * checked in four places: the Member the panel shows, the card's text, files written to the
 * configured folders, and pixel snapshots painted from the panel. Mouse helpers take image
 * coordinates and convert them with at(), which assumes the 100 % view, so every opening resets
 * the zoom to 100.
 */
package ee.landerex.hsp.gui;

import static ee.landerex.hsp.TestApp.answer;
import static ee.landerex.hsp.TestApp.button;
import static ee.landerex.hsp.TestApp.field;
import static ee.landerex.hsp.TestApp.find;
import static ee.landerex.hsp.TestApp.input;
import static ee.landerex.hsp.TestApp.onEdt;
import static ee.landerex.hsp.TestApp.open;
import static ee.landerex.hsp.TestApp.press;
import static ee.landerex.hsp.TestApp.sync;
import static ee.landerex.hsp.TestApp.text;
import static ee.landerex.hsp.TestApp.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.gui.tools.HistogramSlider;
import ee.landerex.hsp.gui.tools.HistogramThumb;
import ee.landerex.hsp.gui.tools.ImageManipulationTools;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.gui.workspace.ImageManipulationPanel;
import ee.landerex.hsp.member.HistogramThumbs;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.SkyPoint;
import ee.landerex.hsp.member.io.SkyPointsIO;
import ee.landerex.hsp.palette.Palette;
import ee.landerex.hsp.palette.PaletteList;
import ee.landerex.hsp.skymodel.SkyModelParametersIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ImageManipulationTest {

    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    @Test
    public void doubleClickOpensImageThatZoomsAndPans() throws Exception {
        Member member = openImage();
        assertEquals(member.getName(), panel().getMember().getName());
        // Opening puts the navigator first in the widget panel and shows it beside the tools card,
        // whose text starts at 100 % zoom.
        assertSame(Window.GUI.navigatorPanel, Window.GUI.widgetPanel.getComponent(0));
        assertTrue(Window.GUI.navigatorPanel.isShowing() && card().isShowing());
        assertTrue(text(card()).contains("Zoom: 100%"));

        onEdt(() -> {
            // A wheel rotation of -1 and then Page Down must together take the zoom from 100 % to
            // 120 %.
            panel().dispatchEvent(new MouseWheelEvent(panel(), MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
            return null;
        });
        key(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertTrue(text(card()).contains("Zoom: 120%"));

        int[] before = snapshot();
        // The left arrow key and then a right-button drag of 40 pixels must each change the
        // painted view; whole pixel arrays are compared, so any visible pan passes.
        key(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        int[] panned = snapshot();
        assertFalse(Arrays.equals(before, panned));
        mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 140, 100, MouseEvent.NOBUTTON, InputEvent.BUTTON3_DOWN_MASK, 0);
        assertFalse(Arrays.equals(panned, snapshot()));
    }

    @Test
    public void toolsMarkUpTheImageAndFlagSelectedPoints() throws Exception {
        Member member = openImage();
        click("Point");
        mouse(MouseEvent.MOUSE_CLICKED, 25, 50, MouseEvent.BUTTON1, 0, 1);
        // The Point tool adds exactly one sky point, at the clicked image coordinates.
        assertEquals(Arrays.asList(new SkyPoint(25, 50)), member.getSkyPoints());

        click("Sky");
        // polygon clicks (20,20), (40,20) and (30,40), then right-clicks at (30,30); the closing
        // click adds no vertex, so the polygon holds the three left-click points in order.
        polygon(20, 20);
        assertEquals(Arrays.asList(new Point(20, 20), new Point(40, 20), new Point(30, 40)), member.getSkyPolygons().get(0));
        click("Mask");
        polygon(60, 60);
        assertEquals(1, member.getMaskPolygons().size());
        // A freshly opened image has its sun at (50,50); the Sun tool then moves it to the clicked
        // point.
        assertEquals(new Point(50, 50), member.getSunLocation());
        click("Sun");
        mouse(MouseEvent.MOUSE_CLICKED, 80, 15, MouseEvent.BUTTON1, 0, 1);
        assertEquals(new Point(80, 15), member.getSunLocation());

        click("Select");
        mouse(MouseEvent.MOUSE_MOVED, 25, 50, MouseEvent.NOBUTTON, 0, 0);
        mouse(MouseEvent.MOUSE_CLICKED, 25, 50, MouseEvent.BUTTON1, 0, 1);
        assertTrue(text(card()).contains("Selected sky points: 1"));
        // Clearing "used for model" leaves the point used for interpolation, so the two flags
        // change independently.
        click("used for model");
        assertFalse(member.getSkyPoints().get(0).isUsedForModel());
        assertTrue(member.getSkyPoints().get(0).isUsedForInterpolation());
        key(KeyEvent.VK_DELETE, (char) KeyEvent.VK_DELETE);
        assertTrue(member.getSkyPoints().isEmpty());

        // Dragging the sky polygon's first vertex moves it to the release position (23,24), not to
        // the last drag position (22,23).
        mouse(MouseEvent.MOUSE_PRESSED, 20, 20, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 22, 23, MouseEvent.NOBUTTON, InputEvent.BUTTON1_DOWN_MASK, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 23, 24, MouseEvent.BUTTON1, 0, 1);
        assertEquals(new Point(23, 24), member.getSkyPolygons().get(0).get(0));
    }

    @Test
    public void sunToolPlacesTheSunAgainAfterItWasDeleted() throws Exception {
        Member member = openImage();
        click("Select");
        // (50,50) is where an opened image's sun sits, so this click selects the sun and Delete
        // removes it.
        mouse(MouseEvent.MOUSE_CLICKED, 50, 50, MouseEvent.BUTTON1, 0, 1);
        key(KeyEvent.VK_DELETE, (char) KeyEvent.VK_DELETE);
        click("Sun");
        mouse(MouseEvent.MOUSE_CLICKED, 80, 15, MouseEvent.BUTTON1, 0, 1);
        assertEquals(new Point(80, 15), member.getSunLocation());
    }

    @Test
    public void flagsChangedAfterASaveAreWrittenByTheNextSave() throws Exception {
        Member member = openImage();
        click("Point");
        mouse(MouseEvent.MOUSE_CLICKED, 25, 50, MouseEvent.BUTTON1, 0, 1);
        click("Select");
        mouse(MouseEvent.MOUSE_MOVED, 25, 50, MouseEvent.NOBUTTON, 0, 0);
        mouse(MouseEvent.MOUSE_CLICKED, 25, 50, MouseEvent.BUTTON1, 0, 1);
        // The first save writes the point with both flags; the flag cleared after it must still
        // reach the file at the second save, which loadSkyPoints reads back from disk.
        click("Save");
        click("used for model");
        click("Save");
        assertEquals(SkyPoint.TYPE_INTERPOLATION, SkyPointsIO.loadSkyPoints(member.getSkyPointsFile()).get(0).getType());
    }

    @Test
    public void chosenPaletteColoursTheImageAndIsKeptForTheNextImage() throws Exception {
        openImage();
        onEdt(() -> {
            // A new HistogramThumbs, applied and recoloured, gives the grey baseline that the
            // later checks compare against.
            slider().setThumbs(new HistogramThumbs());
            panel().reColorImage();
            return null;
        });
        int[] grey = snapshot();
        // thumbs is the same list the card holds: after Add it has a third entry, which is why
        // get(2) works below.
        HistogramThumbs thumbs = card().getHistogramThumbs();
        // Red in place of white, as the colour chooser sets it; adding a thumb recolours.
        onEdt(() -> {
            thumbs.get(1).setColor(Color.RED);
            card().updateHistogramThumbs();
            return null;
        });
        click("Add");
        assertEquals(3, card().getHistogramThumbs().size());
        assertFalse(Arrays.equals(grey, snapshot()));
        // A grey thumb at mid grey between black and white leaves the image grey.
        onEdt(() -> {
            thumbs.get(2).setColor(Color.WHITE);
            panel().reColorImage();
            return null;
        });
        int[] regrey = snapshot();
        // Each pixel's blue, green and red bytes (shifts 0, 8 and 16) may differ from the baseline
        // by at most one level.
        for (int i = 0; i < grey.length; i++) {
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue(Math.abs(((grey[i] >> shift) & 0xff) - ((regrey[i] >> shift) & 0xff)) <= 1);
            }
        }
        onEdt(() -> {
            // The last thumb is made red again, so the palette saved next ends in red, and the
            // next opened image must show that.
            thumbs.get(2).setColor(Color.RED);
            return null;
        });

        String name = unique("palette");
        menu("paletteButton", "New");
        input(name);
        // The palette is written to the palettes folder under the given name, with no extension.
        File file = new File(TestApp.model().getConfig().getPalettesFolder(), name);
        assertTrue(file.isFile());
        Palette palette = (Palette) combo("paletteList").getSelectedItem();
        assertEquals(name, palette.getName());

        openImage();
        // Opening another image keeps the same Palette object selected and applies its colours.
        assertSame(palette, combo("paletteList").getSelectedItem());
        assertEquals(Color.RED, card().getHistogramThumbs().get(card().getHistogramThumbs().size() - 1).getColor());

        // Delete asks for confirmation; after "Yes" and a sync, the file is gone.
        menu("paletteButton", "Delete");
        answer("Yes");
        sync();
        assertFalse(file.exists());
    }

    @Test
    public void paletteFilesAreWrittenAndReadBack() throws Exception {
        openImage();
        onEdt(() -> {
            // Thumbs at 0, 90 and 255 with different colours, so each one's location and colour
            // can be checked after the round trip.
            HistogramThumbs thumbs = new HistogramThumbs();
            thumbs.add(new HistogramThumb(0, Color.BLUE));
            thumbs.add(new HistogramThumb(90, new Color(10, 200, 30)));
            thumbs.add(new HistogramThumb(255, Color.YELLOW));
            slider().setThumbs(thumbs);
            return null;
        });
        String name = unique("palette");
        menu("paletteButton", "New");
        input(name);

        // A new PaletteList reads the folder from disk, so the checks see what was written rather
        // than the palette held in memory.
        PaletteList list = new PaletteList();
        list.loadPalettes(TestApp.model().getConfig().getPalettesFolder());
        Palette read = null;
        for (int i = 0; i < list.getSize(); i++) {
            if (((Palette) list.getElementAt(i)).getName().equals(name)) {
                read = (Palette) list.getElementAt(i);
            }
        }
        HistogramThumbs thumbs = read.getHistogramThumbs();
        assertEquals(3, thumbs.size());
        assertEquals(90, thumbs.get(1).getLocation());
        assertEquals(new Color(10, 200, 30), thumbs.get(1).getColor());
        assertEquals(Color.YELLOW, thumbs.get(2).getColor());

        menu("paletteButton", "Delete");
        answer("Yes");
        sync();
        assertFalse(read.getFile().exists());
    }

    @Test
    public void presetsAndGenerateShowTheSkyModel() throws Exception {
        Member member = openImage();
        onEdt(() -> {
            // The five parameter fields are filled as text; the weight and maximum points are set
            // on the card's own spinner and field.
            params("1", "-0.5", "3", "-1", "0.3");
            ((JSpinner) field(card(), "weightSpinner")).setValue(40);
            ((JTextField) field(field(card(), "skyModelSettingsPanel"), "maxPointsField")).setText("7");
            return null;
        });
        // "Math model" and then Generate must store a thumb as wide as the member's PGM image. The
        // card must show that same image object, and the weight, maximum points and first
        // parameter must be copied from the fields into the member.
        click("Math model");
        click("Generate");
        BufferedImage model = member.getSkyModelThumb();
        assertEquals(member.getMemberInfo().getPgmWidth(), model.getWidth());
        assertSame(model, card().getSkyModelThumb().getFullImage());
        assertEquals(40, member.getSkyModelSettings().getWeight());
        assertEquals(7, member.getSkyModelSettings().getMaxPoints());
        assertEquals(1, member.getSkyModelParameters().getA());

        // "Optimised" must give a thumb not equal to the first, and must write the optimised
        // parameters back into the fields as Double.toString text.
        click("Optimised");
        click("Generate");
        assertNotEquals(model, member.getSkyModelThumb());
        double[] optimised = member.getSkyModelStatistics().getOptimizedParameters().getParams();
        assertEquals(Double.toString(optimised[0]), ((JTextField[]) field(card(), "paramFields"))[0].getText());

        String name = unique("preset");
        onEdt(() -> {
            params("1", "2", "3", "4", "5");
            return null;
        });
        menu("presetButton", "New");
        input(name);
        // A preset is stored as name + ".conf" in the presets folder; the third field's "3" is
        // read back as C.
        File file = new File(TestApp.model().getConfig().getSkyModelPresetsFolder(), name + ".conf");
        assertEquals(3, SkyModelParametersIO.loadParameters(file).getC());

        onEdt(() -> {
            params("0", "0", "0", "0", "0");
            Object preset = combo("presetList").getSelectedItem();
            // Clearing the selection first makes choosing the same preset again a change of
            // selection; the zeroed fields must then be reloaded, so the fifth shows "5.0".
            combo("presetList").setSelectedItem(null);
            combo("presetList").setSelectedItem(preset);
            return null;
        });
        assertEquals("5.0", ((JTextField[]) field(card(), "paramFields"))[4].getText());

        onEdt(() -> {
            ((JTextField[]) field(card(), "paramFields"))[0].setText("9");
            return null;
        });
        // Save rewrites the selected preset's file from the current fields, so A reads back as 9.
        menu("presetButton", "Save");
        assertEquals(9, SkyModelParametersIO.loadParameters(file).getA());
        String renamed = unique("preset");
        // Rename moves the file: the new name exists and the old one is gone.
        menu("presetButton", "Rename");
        input(renamed);
        File renamedFile = new File(file.getParentFile(), renamed + ".conf");
        assertTrue(renamedFile.isFile() && !file.exists());
        menu("presetButton", "Delete");
        answer("Yes");
        sync();
        assertFalse(renamedFile.exists());
    }

    @Test
    public void saveKeepsTheMarkUpClearEmptiesItAndCloseReturnsToTheList() throws Exception {
        Member member = openImage();
        click("Point");
        mouse(MouseEvent.MOUSE_CLICKED, 25, 50, MouseEvent.BUTTON1, 0, 1);
        click("Sky");
        polygon(20, 20);
        click("Sun");
        mouse(MouseEvent.MOUSE_CLICKED, 80, 15, MouseEvent.BUTTON1, 0, 1);
        // Weight 30 differs from the 100 that Clear restores, so both the reload and the reset can
        // be seen.
        onEdt(() -> {
            ((JSpinner) field(card(), "weightSpinner")).setValue(30);
            return null;
        });
        click("Generate");
        click("Save");
        // Save writes the model thumb and statistics files as well as the markup.
        assertTrue(member.getSkyModelThumbFile().isFile() && member.getSkyModelStatsFile().isFile());

        click("Close");
        assertTrue(Window.GUI.imageList.isShowing() && Window.GUI.imageGroups.isShowing());
        // Close shows the image list again with the Manipulate filter still applied, so
        // doubleClickImage can reopen the image without choosing the project.
        assertEquals(FilterPanel.FILTER_MANIPULATE, Window.GUI.filterPanel.getActiveFilter());

        Member reopened = doubleClickImage();
        assertEquals(Arrays.asList(new SkyPoint(25, 50)), reopened.getSkyPoints());
        assertEquals(3, reopened.getSkyPolygons().get(0).size());
        assertEquals(new Point(80, 15), reopened.getSunLocation());
        assertEquals(30, ((JSpinner) field(card(), "weightSpinner")).getValue());
        assertEquals(member.getMemberInfo().getPgmWidth(), card().getSkyModelThumb().getFullImage().getWidth());

        click("Clear");
        assertTrue(reopened.getSkyPoints().isEmpty() && reopened.getSkyPolygons().isEmpty());
        // Clear empties points and polygons and sets the weight back to 100 in memory only: the
        // sky points file still holds the one saved point.
        assertEquals(100, ((JSpinner) field(card(), "weightSpinner")).getValue());
        assertEquals(1, SkyPointsIO.loadSkyPoints(reopened.getSkyPointsFile()).size());
    }

    @Test
    public void shiftDragSelectsWhatTheRectangleHoldsOnShownLayers() throws Exception {
        Member member = openImage();
        click("Point");
        mouse(MouseEvent.MOUSE_CLICKED, 10, 10, MouseEvent.BUTTON1, 0, 1);
        mouse(MouseEvent.MOUSE_CLICKED, 85, 85, MouseEvent.BUTTON1, 0, 1);
        click("Sky");
        polygon(20, 20);
        click("Mask");
        polygon(55, 10);

        click("Select");
        // Points sit at (10,10) and (85,85), the sky polygon at (20,20), (40,20) and (30,40), the
        // mask at (55,10), (75,10) and (65,30), and the sun at (50,50). The rectangle from (5,5)
        // to (45,45) holds the first point and the whole sky polygon, but no mask vertex and not
        // the sun.
        drag(5, 5, 45, 45);
        assertTrue(text(card()).contains("Selected sky points: 1"));
        // Backspace deletes the selection as Delete does: the held point and sky polygon go, while
        // the other point and the mask stay.
        key(KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals(Arrays.asList(new SkyPoint(85, 85)), member.getSkyPoints());
        assertTrue(member.getSkyPolygons().isEmpty());
        assertEquals(1, member.getMaskPolygons().size());

        // With "Points" clicked, a rectangle around the remaining point at (85,85) selects no sky
        // point; "Points" is clicked once more after the check.
        click("Points");
        drag(80, 80, 90, 90);
        assertTrue(text(card()).contains("Selected sky points: 0"));
        click("Points");
    }

    @Test
    public void eachOpenedImageReplacesTheLastViewAndAnUnreadableImageIsReported() throws Exception {
        openImage();
        openImage();
        // A second opening replaces the first view, so the workspace holds one
        // ImageManipulationPanel, not two.
        assertEquals(1, Arrays.stream(Window.GUI.workspace.getComponents())
                .filter(c -> c instanceof ImageManipulationPanel).count());

        Member unreadable = TestApp.calibratedMember();
        // Deleting the member's PGM file makes its image unreadable.
        assertTrue(unreadable.getPgmFile().delete());
        // The error shows while the opening's progress bar still waits, so it is pressed from here.
        Thread opening = new Thread(() -> {
            try {
                openImage(unreadable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        opening.start();
        // press returns the dialog's text; join waits for the opening thread to end before the
        // check that the image list is back.
        assertTrue(press("OK").contains("Unable to open image"));
        opening.join();
        assertTrue(Window.GUI.imageList.isShowing());
    }

    @Test
    public void viewFollowsTheGraphicsTranslationAndSmallPanStepsAddUp() throws Exception {
        openImage();
        BufferedImage image = panel().getOriginalImage();
        // The view painted through a Graphics translated by (30,20) must show each sampled image
        // pixel, every 7th in each direction, exactly 30 right and 20 down. Rows in both arrays
        // are the panel width long, and at() gives the panel pixel at 100 %.
        int[] plain = snapshot(0, 0);
        int[] moved = snapshot(30, 20);
        int width = panel().getWidth();
        for (int y = 0; y < image.getHeight(); y += 7) {
            for (int x = 0; x < image.getWidth(); x += 7) {
                Point p = at(x, y);
                assertEquals(plain[p.y * width + p.x], moved[(p.y + 20) * width + p.x + 30], x + "," + y);
            }
        }

        onEdt(() -> {
            // At 200 % a one-pixel drag is half an image pixel; ten such steps must together move
            // the view, so partial steps have to add up.
            panel().setZoom(200);
            return null;
        });
        int[] before = snapshot();
        mouse(MouseEvent.MOUSE_PRESSED, 50, 50, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1);
        for (int i = 1; i <= 10; i++) {
            mouse(MouseEvent.MOUSE_DRAGGED, 50 + i, 50, MouseEvent.NOBUTTON, InputEvent.BUTTON3_DOWN_MASK, 0);
        }
        assertFalse(Arrays.equals(before, snapshot()));
    }

    private static ImageManipulationPanel panel() {
        return Window.GUI.imageManipulationPanel;
    }

    private static HistogramSlider slider() throws Exception {
        // The slider is the card's histogramSlider field.
        return (HistogramSlider) field(card(), "histogramSlider");
    }

    private static ImageManipulationTools card() {
        return Window.GUI.imageManipulationTools;
    }

    /**
     * A calibrated image of a new project, opened as a user does: select the project, choose the
     * Manipulate filter and double click the image. The view is set to 100 %.
     */
    private static Member openImage() throws Exception {
        return openImage(TestApp.calibratedMember());
    }

    /**
     * Opens the member's project and applies the Manipulate filter on the event thread.
     * doubleClickImage then takes the first list cell, so the member is expected to be the first
     * image shown.
     */
    private static Member openImage(Member member) throws Exception {
        open(member.getProject());
        onEdt(() -> {
            Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_MANIPULATE);
            return null;
        });
        return doubleClickImage();
    }

    private static Member doubleClickImage() throws Exception {
        onEdt(() -> {
            // One MOUSE_CLICKED event with a click count of 2 stands for the double click, 5
            // pixels inside the first cell.
            JList list = find(Window.GUI.imageList, JList.class);
            Rectangle cell = list.getCellBounds(0, 0);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        // Two syncs let the opening finish before the zoom is set; zoom 100 gives the view that
        // at() assumes.
        sync();
        sync();
        onEdt(() -> {
            panel().setZoom(100);
            return null;
        });
        return panel().getMember();
    }

    private static JComboBox combo(String name) throws Exception {
        return (JComboBox) field(card(), name);
    }

    private static void params(String... values) throws Exception {
        // Fills the parameter fields in order; fields past values.length keep their text.
        JTextField[] fields = (JTextField[]) field(card(), "paramFields");
        for (int i = 0; i < values.length; i++) {
            fields[i].setText(values[i]);
        }
    }

    private static void click(String label) throws Exception {
        onEdt(() -> {
            // The button is found on the card by its label and clicked on the event thread.
            button(card(), label).doClick();
            return null;
        });
    }

    /** Opens a drop down of the card and chooses an item; a dialog it opens stays open. */
    private static void menu(String dropDown, String item) throws Exception {
        onEdt(() -> {
            ((javax.swing.JButton) field(card(), dropDown)).doClick();
            return null;
        });
        // The drop-down's popup is the first element of the menu selection path. The item is
        // clicked through TestApp.later rather than onEdt, so the caller can answer a dialog it
        // opens with input or answer; the pause and sync give that work time to start.
        final JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        TestApp.later(() -> {
            popup.setVisible(false);
            button(popup, item).doClick();
        });
        Thread.sleep(300);
        sync();
    }

    /** Image point (x, y) on the view at 100 %. */
    private static Point at(int x, int y) {
        BufferedImage image = panel().getOriginalImage();
        // The formula places the image centred, shifting a point by half the size difference,
        // rounded down. A 400-wide image in a 600-wide panel gives floor(-100) = -100, so x 25
        // becomes 125; a 601-wide image in a 400-wide panel gives floor(100.5) = 100, so x 150
        // becomes 50.
        return new Point(x - (int) Math.floor((image.getWidth() - panel().getWidth()) / 2d),
                y - (int) Math.floor((image.getHeight() - panel().getHeight()) / 2d));
    }

    private static void mouse(int id, int x, int y, int button, int modifiers, int clicks) throws Exception {
        onEdt(() -> {
            Point p = at(x, y);
            // Each event carries the current time and the given modifiers, at the panel pixel at()
            // gives.
            panel().dispatchEvent(new MouseEvent(panel(), id, System.currentTimeMillis(), modifiers, p.x, p.y,
                    clicks, false, button));
            return null;
        });
    }

    /** Three vertices left clicked from (x, y), closed with a right click. */
    private static void polygon(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON1, 0, 1);
        mouse(MouseEvent.MOUSE_CLICKED, x + 20, y, MouseEvent.BUTTON1, 0, 1);
        mouse(MouseEvent.MOUSE_CLICKED, x + 10, y + 20, MouseEvent.BUTTON1, 0, 1);
        mouse(MouseEvent.MOUSE_CLICKED, x + 10, y + 10, MouseEvent.BUTTON3, 0, 1);
    }

    /** A shift-drag of a selection rectangle. */
    private static void drag(int x1, int y1, int x2, int y2) throws Exception {
        // Shift is held through press, drag and release; the release drops BUTTON1_DOWN_MASK
        // because the button is then up.
        int shift = InputEvent.SHIFT_DOWN_MASK;
        mouse(MouseEvent.MOUSE_MOVED, x1, y1, MouseEvent.NOBUTTON, 0, 0);
        mouse(MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1, shift | InputEvent.BUTTON1_DOWN_MASK, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.NOBUTTON, shift | InputEvent.BUTTON1_DOWN_MASK, 0);
        mouse(MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1, shift, 1);
    }

    private static void key(int code, char c) throws Exception {
        onEdt(() -> {
            // Only KEY_PRESSED is sent, with no modifiers.
            panel().dispatchEvent(new KeyEvent(panel(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
            return null;
        });
    }

    /** The view as painted. */
    private static int[] snapshot() throws Exception {
        return snapshot(0, 0);
    }

    /** The view as painted through a Graphics translated by (dx, dy). */
    private static int[] snapshot(int dx, int dy) throws Exception {
        return onEdt(() -> {
            // TYPE_INT_RGB has no alpha; getRGB returns the pixels row by row, so pixel (x, y) is
            // at index y * width + x.
            BufferedImage image = new BufferedImage(panel().getWidth(), panel().getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.translate(dx, dy);
            // paint is called directly on an off-screen Graphics, so the snapshot does not depend
            // on what the screen shows.
            panel().paint(g);
            g.dispose();
            return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        });
    }
}
