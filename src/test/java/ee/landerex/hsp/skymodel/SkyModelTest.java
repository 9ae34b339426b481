/*
 * Tests the sky luminance model on a calibrated member: luminance at the zenith, sun and horizon,
 * estimation of zenith luminance, the thumbnail of the modelled sky, fitting parameters to sky
 * points, blending sky points into the model, and the preset file commands. member places the sun
 * and fixes the zenith luminance at 1000, image divides values by 10000 into PGM data, and filled
 * builds square uniform arrays. The optimisation test uses a sky generated from CLEAR as its
 * measurement, so the fit should return close to CLEAR.
 */
package ee.landerex.hsp.skymodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.SkyModelSettings;
import ee.landerex.hsp.member.SkyPoint;
import ee.landerex.hsp.member.SkyPoints;
import ee.landerex.hsp.pgmtools.PGMImage;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SkyModelTest {

    /** A clear sky: a = -1, b = -0.32, c = 10, d = -3, e = 0.45. */
    private static final SkyModelParameters CLEAR = new SkyModelParameters(-1, -0.32, 10, -3, 0.45);

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    /** A calibrated member with the sun 45 degrees from the zenith and zenith luminance 1000. */
    private static Member member() throws Exception {
        Member m = TestApp.calibratedMember();
        int w = m.getMemberInfo().getPgmWidth();
        // from the zenith, where the sun of a member without a sun file is
        m.getSunLocation().translate(w / 4, 0);
        // A fixed value instead of an estimate, so the expected luminances scale from exactly
        // 1000.
        m.getSkyModelSettings().setType(SkyModelSettings.TYPE_VALUE);
        m.getSkyModelSettings().setValue(1000);
        return m;
    }

    /** A w x w image whose calibrated values are the given values. */
    private static PGMImage image(double[][] values) {
        PGMImage pgm = new PGMImage();
        double[][] data = new double[values.length][values.length];
        for (int x = 0; x < values.length; x++) {
            for (int y = 0; y < values.length; y++) {
                data[x][y] = values[x][y] / 10000;
            }
        }
        pgm.setData(data);
        return pgm;
    }

    private static double[][] filled(int w, double value) {
        double[][] values = new double[w][w];
        for (double[] column : values) {
            java.util.Arrays.fill(column, value);
        }
        return values;
    }

    @Test
    void luminanceAtZenithSunAndHorizon() throws Exception {
        Member m = member();
        int w = m.getMemberInfo().getPgmWidth();
        // f(0) = 1 + 10 (1 - e^(-3 pi/2)) + 0.45 = 11.3602, f(45) = 1 + 10 (e^(-3 pi/4) - e^(-3 pi/2))
        // + 0.45 / 2 = 2.08297, phi(0) = 1 - e^-0.32 = 0.273851, phi(45) = 1 - e^(-0.32 sqrt 2) = 0.363995
        assertEquals(1000, SkyModel.getSkyLuminanceAtPoint(m, new SkyPoint(w / 2, w / 2), CLEAR, 1000), 1e-9);
        // At the sun, 1000 * f(0) * phi(45) / (f(45) * phi(0)) = 1000 * 11.3602 * 0.363995 /
        // (2.08297 * 0.273851) = 7249.1.
        assertEquals(7249.1, SkyModel.getSkyLuminanceAtPoint(m, new SkyPoint(w * 3 / 4, w / 2), CLEAR, 1000), 0.1);
        // On the horizon 90 degrees from the sun f = 1 and phi = 1: 1000 / (2.08297 * 0.273851)
        assertEquals(1753.1, SkyModel.getSkyLuminanceAtPoint(m, new SkyPoint(w / 2, w), CLEAR, 1000), 0.1);

        // Measured zenith luminance: the mean within 10 degrees of the zenith (70000 up to 20)
        double[][] values = filled(w, 30000);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < w; y++) {
                // w / 2 * 20 / 90 pixels is 20 degrees from the zenith, since w / 2 pixels span 90
                // degrees.
                if (Math.hypot(x - w / 2, y - w / 2) <= w / 2 * 20 / 90) {
                    values[x][y] = 70000;
                }
            }
        }
        m.getSkyModelSettings().setType(SkyModelSettings.TYPE_ANGLE);
        m.getSkyModelSettings().setAngle(10);
        // The 10-degree circle lies entirely inside the 20-degree disc of 70000, so the mean is
        // exactly 70000.
        assertEquals(70000, SkyModel.estimateSkyLuminance(m, image(values)), 1e-9);
    }

    @Test
    void mathModelThumb() throws Exception {
        Member m = member();
        int w = m.getMemberInfo().getPgmWidth();
        double[][] values = filled(w, 1000);
        values[0][0] = 10000;
        BufferedImage thumb = TestApp.controller().generateMathSkyModelThumb(new Dimension(64, 80), m, CLEAR, image(values));
        assertEquals(64, thumb.getWidth());
        // The thumbnail is square at the smaller side of the requested 64x80.
        assertEquals(64, thumb.getHeight());
        // grey = luminance / 10000 * 255: 25 at the zenith, up to 184 at the sun, black outside
        assertEquals(25, thumb.getRGB(32, 32) & 0xff);
        assertTrue((thumb.getRGB(48, 32) & 0xff) > 165, "sun");
        assertEquals(0, thumb.getRGB(2, 2) & 0xffffff);
    }

    @Test
    void optimisationRecoversParametersFromSkyPoints() throws Exception {
        Member m = member();
        int w = m.getMemberInfo().getPgmWidth();
        SkyModel model = new SkyModel(CLEAR, w, w);
        // The image is all zeros and the model gets weight 100, so the pixels are just the
        // luminance CLEAR predicts.
        model.generateSkyModel(m, image(new double[w][w]), 100, 0, 0, CLEAR.getParams());
        PGMImage sky = image(model.getPixels());
        SkyPoints points = new SkyPoints();
        // A grid of points w / 8 apart, kept at least 2 pixels inside the sky circle.
        for (int x = w / 8; x < w; x += w / 8) {
            for (int y = w / 8; y < w; y += w / 8) {
                if (Math.hypot(x - w / 2, y - w / 2) < w / 2 - 2) {
                    points.add(new SkyPoint(x, y));
                }
            }
        }
        m.setSkyPoints(points);
        Controller controller = TestApp.controller();
        // The fit starts from default parameters, so coming back near CLEAR shows it was found
        // from the points alone.
        controller.generateOptimizedSkyModelThumb(new Dimension(w, w), m, new SkyModelParameters(), sky);
        controller.saveMember(m);

        assertArrayEquals(CLEAR.getParams(), m.getSkyModelStatistics().getOptimizedParameters().getParams(), 0.1);
        Properties stats = new Properties();
        stats.load(new FileReader(m.getSkyModelStatsFile()));
        // The saved statistics record the fixed zenith luminance of 1000.
        assertEquals(1000, Double.parseDouble(stats.getProperty("zenithLuminance")));
        assertTrue(Double.parseDouble(stats.getProperty("sumOfSquares")) < 1000);
        // The fitted parameters are also written to the member's file and read back within 0.1.
        assertArrayEquals(CLEAR.getParams(), SkyModelParametersIO.loadParameters(m.getSkyModelOptimizedParametersFile()).getParams(), 0.1);
    }

    @Test
    void skyPointsBlendIntoTheModel() throws Exception {
        Member m = member();
        int w = m.getMemberInfo().getPgmWidth();
        m.getSkyPoints().add(new SkyPoint(w / 2, w / 2));
        SkyModelParameters uniform = new SkyModelParameters();
        SkyModel model = new SkyModel(uniform, w, w);
        model.generateSkyModel(m, image(filled(w, 500)), 40, 3, w / 4, uniform.getParams());
        // 40% of the model (1000) and 60% of the point's image value (500) within the radius
        assertEquals(700, model.getPixels()[w / 2 + 2][w / 2], 1e-9);
        // w / 3 from the point is beyond the w / 4 radius, so the model's 1000 is left unblended.
        assertEquals(1000, model.getPixels()[w / 2 + w / 3][w / 2], 1e-9);
        // The corner lies outside the sky circle and is 0.
        assertEquals(0, model.getPixels()[0][0]);
    }

    @Test
    void presetsAreCreatedRenamedLoadedAndDeleted() throws Exception {
        Controller controller = TestApp.controller();
        File folder = TestApp.model().getConfig().getSkyModelPresetsFolder();
        String name = TestApp.unique("preset");
        SkyModelPreset preset = controller.createSkyModelPreset(name);
        preset.getModelParameters().setParams(CLEAR.getParams());
        controller.saveSkyModelPreset(preset);
        controller.renameSkyModelPreset(preset, name + "b");
        // Renaming removes the file under the old name.
        assertFalse(new File(folder, name + ".conf").exists());

        // The list is reloaded so the preset is checked as read back from its file.
        controller.reloadSkyModelPresetList();
        SkyModelPresetList list = TestApp.model().getSkyModelPresetList();
        SkyModelPreset loaded = null;
        for (int i = 0; i < list.getSize(); i++) {
            if (((SkyModelPreset) list.getElementAt(i)).getName().equals(name + "b")) {
                loaded = (SkyModelPreset) list.getElementAt(i);
            }
        }
        assertArrayEquals(CLEAR.getParams(), loaded.getModelParameters().getParams(), 1e-9);
        controller.deleteSkyModelPreset(loaded);
        assertFalse(new File(folder, name + "b.conf").exists());
        // The deleted preset is gone from the list as well as from disk.
        assertEquals(-1, list.getIndexOf(loaded));

        // A save that cannot write its file fails for the caller, which reports it
        preset.setFile(folder);
        // The preset's file is now the presets folder itself, which cannot be written as a file.
        assertThrows(IOException.class, () -> controller.saveSkyModelPreset(preset));
    }
}
