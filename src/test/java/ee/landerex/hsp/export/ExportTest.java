/*
 * Runs end-to-end export checks against the application that TestApp starts once per JVM. Each
 * test builds calibrated members of the test image, then overwrites their calibrated PGM with a
 * synthetic transparency pattern and sets the sky model to a fixed value of 10000. This makes the
 * expected pixel values easy to work out by hand. Some tests drive the Export card through its
 * buttons on the event thread and find output files by name suffix in the project's results
 * folder. Others call Controller and AverageTransparency directly to check the temporary PNG, ring
 * segments, binarization, sky polygons and masks.
 */
package ee.landerex.hsp.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.MemberGroup;
import ee.landerex.hsp.member.SkyModelSettings;
import ee.landerex.hsp.pgmtools.PGMImage;
import ee.landerex.hsp.project.Project;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.DoubleBinaryOperator;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportTest {

    /**
     * Labels of the format checkboxes on the Export card. export sets each one on or off, so
     * checks left from an earlier call do not carry over.
     */
    private static final String[] FORMATS = {"raw statistics", "averaged raw statistics", "BMPs",
        "averaged BMP", "binarized BMPs", "averaged binary BMP", "CanEye package", "Transparency PGM"};

    @BeforeAll
    static void start() throws Exception {
        // Starts the GUI once; each test then makes its own uniquely named projects.
        TestApp.start();
    }

    /**
     * Gives the member a calibrated image whose transparency against a uniform sky of 10000 is
     * t(x, y) inside the circle.
     */
    private static void transparency(Member m, DoubleBinaryOperator t) throws Exception {
        int w = m.getMemberInfo().getPgmWidth();
        double[][] data = new double[w][w];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < w; y++) {
                // Pixels outside the circle inscribed in the square are 0. w / 2 is integer
                // division, so for an odd w the centre rounds down.
                data[x][y] = Math.hypot(x - w / 2, y - w / 2) <= w / 2 ? t.applyAsDouble(x, y) : 0;
            }
        }
        PGMImage pgm = new PGMImage();
        pgm.setData(data);
        pgm.saveCalibratedPGM(m.getPgmFile());
        // A fixed sky value means the result does not depend on estimating the sky from the
        // synthetic data.
        m.getSkyModelSettings().setType(SkyModelSettings.TYPE_VALUE);
        m.getSkyModelSettings().setValue(10000);
    }

    /**
     * A project of two calibrated members under Export: "sky" with transparency 0.25 left of the
     * zenith and 0.75 right of it, the other 0.75 all over.
     */
    private static Member[] exportProject() throws Exception {
        Member a = TestApp.calibratedMember();
        Project project = a.getProject();
        // The second member needs a source file with another name. A copy of sky.dng under a
        // unique name in target gives the same pixels.
        File copy = new File("target", TestApp.unique("sky") + ".dng");
        FileUtils.copyFile(TestApp.resource("sky.dng"), copy);
        Controller controller = TestApp.controller();
        controller.importToProject(project, copy);
        controller.reloadProjectMemberList(project);
        Member b = null;
        // With exactly two members, the one not named "sky" is the copy.
        for (Member m : project.getMemberList()) {
            if (!m.getName().equals("sky")) {
                b = m;
            }
        }
        controller.calibrate(project, b, TestApp.profile(), "");
        int c = a.getMemberInfo().getPgmWidth() / 2;
        // Columns left of the centre column get 0.25, the rest 0.75.
        transparency(a, (x, y) -> x < c ? 0.25 : 0.75);
        transparency(b, (x, y) -> 0.75);
        for (Member m : new Member[]{a, b}) {
            controller.saveMember(m);
            controller.sendToExport(m);
        }
        return new Member[]{a, b};
    }

    /** Opens the project in the project list, shows the Export filter and selects every image. */
    private static void openForExport(final Project project) throws Exception {
        TestApp.open(project);
        TestApp.onEdt(() -> {
            // The Export filter limits the image list to members sent to Export, so selectAll
            // selects those.
            Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_EXPORT);
            Window.GUI.imageList.selectAll();
            return null;
        });
    }

    /** Checks the given formats on the Export card and presses Export; returns when it is done. */
    private static void export(final String... formats) throws Exception {
        TestApp.onEdt(() -> {
            for (String format : FORMATS) {
                // Each checkbox is turned on only if its label is among the requested formats.
                TestApp.button(Window.GUI.toolPanel, format).setSelected(Arrays.asList(formats).contains(format));
            }
            TestApp.button(Window.GUI.toolPanel, "Export").doClick();
            return null;
        });
    }

    private static File result(Project project, String suffix) {
        // The first file whose name ends with the suffix wins, so each suffix must match only one
        // file for the result to be certain.
        for (File f : new File(project.getProjectFolder(), "results").listFiles()) {
            if (f.getName().endsWith(suffix)) {
                return f;
            }
        }
        throw new AssertionError("no " + suffix);
    }

    /** The stored grey level (getRGB would convert it from linear grey). */
    private static int grey(File bmp, int x, int y) throws Exception {
        return ImageIO.read(bmp).getRaster().getSample(x, y, 0);
    }

    @Test
    void exportCardWritesEachFormatAndSendsBack() throws Exception {
        Member[] members = exportProject();
        Project project = members[0].getProject();
        int w = members[0].getMemberInfo().getPgmWidth();
        // Columns three eighths of the width either side of the centre lie inside the circle and
        // well within each half. For w = 200 they are 25 and 175.
        int left = w / 2 - w * 3 / 8;
        int right = w / 2 + w * 3 / 8;
        openForExport(project);
        // in two runs, so that no averaged export prepares the data of the later ones
        export("binarized BMPs", "averaged binary BMP", "CanEye package", "Transparency PGM");
        export("raw statistics", "averaged raw statistics", "BMPs", "averaged BMP");

        List<String> raw = Files.readAllLines(result(project, "sky_rawdata.txt").toPath());
        assertEquals(20, raw.size());
        assertTrue(raw.get(0).startsWith("4 ") && raw.get(19).startsWith("90 "), raw.toString());
        assertEquals(20, Files.readAllLines(result(project, "_averaged_rawdata.txt").toPath()).size());
        // Grey levels are transparency times 255, cut to an integer: 0.25 * 255 = 63.75 gives 63,
        // and 0.75 * 255 = 191.25 gives 191.
        assertEquals(63, grey(result(project, "sky_regular.bmp"), left, w / 2));
        assertEquals(191, grey(result(project, "sky_regular.bmp"), right, w / 2));
        // At the left column the two members average (0.25 + 0.75) / 2 = 0.5, and 127.5 is stored
        // as 127.
        assertEquals(127, grey(result(project, "_averaged.bmp"), left, w / 2));
        assertEquals(0, grey(result(project, "sky_binarized.bmp"), left, w / 2));
        assertEquals(255, grey(result(project, "sky_binarized.bmp"), right, w / 2));
        assertEquals(0, grey(result(project, "_averaged_binarized.bmp"), left, w / 2));
        assertEquals(255, grey(result(project, "_averaged_binarized.bmp"), right, w / 2));
        try (ZipFile zip = new ZipFile(result(project, "_caneye.zip"))) {
            // The CanEye package must hold three entries. sky.cne is read as one byte per pixel,
            // and the byte at offset left * w + w / 2 holds the transparency in percent: 25 on the
            // left and 75 on the right.
            assertEquals(3, zip.size());
            byte[] cne = zip.getInputStream(zip.getEntry("sky.cne")).readAllBytes();
            assertEquals(25, cne[left * w + w / 2]);
            assertEquals(75, cne[right * w + w / 2]);
        }
        PGMImage pgm = new PGMImage();
        pgm.loadAndStorePGMData(result(project, "sky_transparency.pgm"), true);
        // The transparency PGM stores 0.25 as 2500, that is transparency times 10000.
        assertEquals(2500, pgm.getData()[left][w / 2]);

        TestApp.onEdt(() -> {
            // After sending back, the sizes of all manipulate groups are summed, so both members
            // are counted in whichever group they land.
            TestApp.button(Window.GUI.toolPanel, "Send back to manipulation").doClick();
            return null;
        });
        int manipulate = 0;
        for (MemberGroup group : project.getMemberList().getManipulateList()) {
            manipulate += group.size();
        }
        assertEquals(2, manipulate);
    }

    @Test
    void imagesOfDifferentSizesAreNotExported() throws Exception {
        Member[] members = exportProject();
        // Making the second member's recorded width 2 pixels smaller and saving it gives the two
        // members different sizes. The BMP export must then stop with a message dialog, which is
        // answered with OK.
        members[1].getMemberInfo().setPgmWidth(members[1].getMemberInfo().getPgmWidth() - 2);
        TestApp.controller().saveMemberInfo(members[1]);
        openForExport(members[0].getProject());
        export("BMPs");
        assertTrue(TestApp.answer("OK").contains("The images are of different sizes"));
    }

    @Test
    void sendToExportTempWritesTheAveragedTransparency() throws Exception {
        Member m = TestApp.calibratedMember();
        int w = m.getMemberInfo().getPgmWidth();
        transparency(m, (x, y) -> x < w / 2 ? 0.25 : 0.5);
        // sendToExportTemp writes transparency.png into the working directory. The finally block
        // deletes it even when an assertion fails.
        File png = new File("transparency.png");
        try {
            TestApp.controller().sendToExportTemp(new ArrayList<Member>(Arrays.asList(m)));
            BufferedImage image = ImageIO.read(png);
            // The quarter columns hold 0.25 and 0.5, which give 63 and 127 after scaling by 255. &
            // 0xff takes the blue byte of the packed RGB value.
            assertEquals(63, image.getRGB(w / 4, w / 2) & 0xff);
            assertEquals(127, image.getRGB(w * 3 / 4, w / 2) & 0xff);
        } finally {
            png.delete();
        }
    }

    /**
     * Builds an AverageTransparency with the given configuration over just this one member.
     */
    private static AverageTransparency transparency(ExportConfiguration config, Member m) throws Exception {
        AverageTransparency avg = new AverageTransparency(config);
        avg.setInputImages(new ArrayList<Member>(Arrays.asList(m)));
        return avg;
    }

    @Test
    void segmentsMasksOverPolygonsAndBinarizing() throws Exception {
        Member m = TestApp.calibratedMember();
        int w = m.getMemberInfo().getPgmWidth();
        int c = w / 2;
        // 0.2 within the inner of two rings, 0.6 in the outer one
        transparency(m, (x, y) -> Math.hypot(x - c, y - c) < w / 4 ? 0.2 : 0.6);
        ExportConfiguration config = new ExportConfiguration();
        // Two segments split the circle into an inner and an outer ring. The test expects their
        // means to match the pattern's two values within 0.03.
        config.setSegments(2);
        AverageTransparency avg = transparency(config, m);
        double[] rings = avg.getTransparency(m);
        assertEquals(0.2, rings[0], 0.03);
        assertEquals(0.6, rings[1], 0.03);

        // Binarizing turns as large a share of each ring white as its mean transparency
        int[][] binary = avg.getBinarizedTransparencyData(m);
        int[] white = new int[2];
        int[] all = new int[2];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < w; y++) {
                double d = Math.hypot(x - c, y - c);
                // Pixels within one pixel of the ring edge at w / 4 or of the circle's edge get -1
                // and are not counted, so each share covers only pixels clearly inside one ring.
                int ring = d < w / 4 - 1 ? 0 : d > w / 4 + 1 && d < c - 1 ? 1 : -1;
                if (ring >= 0) {
                    all[ring]++;
                    // Integer division turns 255 into 1 and any lower value into 0, so this counts
                    // the white pixels.
                    white[ring] += binary[x][y] / 255;
                }
            }
        }
        assertEquals(0.2, (double) white[0] / all[0], 0.05);
        assertEquals(0.6, (double) white[1] / all[1], 0.05);

        // A marked area counts as clear sky, a mask over it takes the pixels out
        m.getSkyPolygons().add(new ArrayList<Point>(Arrays.asList(new Point(c - 20, c - 20),
                new Point(c + 20, c - 20), new Point(c + 20, c - 10), new Point(c - 20, c - 10))));
        m.getMaskPolygons().add(new ArrayList<Point>(Arrays.asList(new Point(c, c - 20),
                new Point(c + 20, c - 20), new Point(c + 20, c - 10), new Point(c, c - 10))));
        // Clearing the member's pixels and multipliers makes the next AverageTransparency compute
        // them again with the new polygons.
        m.setPixels(null);
        m.setMultipliers(null);
        double[][] data = transparency(config, m).getTransparencyData(m);
        // (c - 10, c - 15) is inside the sky polygon but not under the mask, so it counts as clear
        // sky, 1.0. (c + 10, c - 15) is under the mask, so its multiplier is 0.
        assertEquals(1.0, data[c - 10][c - 15]);
        assertEquals(0, m.getMultipliers()[c + 10][c - 15]);
        assertEquals(1, m.getMultipliers()[c - 10][c - 15]);
        // With polygons and masks turned off, the same point returns to the pattern's inner-ring
        // value of 0.2, and the point under the mask gets multiplier 1 again.
        config.setUsePolygons(false);
        config.setUseMasks(false);
        m.setPixels(null);
        m.setMultipliers(null);
        assertEquals(0.2, transparency(config, m).getTransparencyData(m)[c - 10][c - 15], 1e-9);
        assertEquals(1, m.getMultipliers()[c + 10][c - 15]);
    }
}
