/*
 * Tests PGMImage calibration and windowed averaging on a synthetic 120x100 16-bit PGM written to a
 * temporary folder. disc writes and loads that image, and member supplies a Member whose EXIF
 * aperture, focal length and shutter text feed the profile's vignetting expression. Each test
 * builds its own image and profile, so nothing is shared between them.
 */
package ee.landerex.hsp.pgmtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ee.landerex.hsp.camera.CameraConfiguration;
import ee.landerex.hsp.member.ExifData;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PGMImageTest {

    @TempDir
    Path dir;

    @Test
    public void calibrationCropsTheProfileCircleScalesItToTheOutputSizeAndCorrectsIt() throws Exception {
        CameraConfiguration profile = new CameraConfiguration();
        profile.setCenterX(40);
        profile.setCenterY(50);
        profile.setRadius(30);
        profile.setOutputRadius(60);
        // 2 with the EXIF values of the member below, so every value inside the circle halves.
        profile.setVignFunction("Ap/2.8*Fl/4.5*Sh*250*2");
        PGMImage pgm = disc();
        pgm.processImage(profile, member(" f/2.8"));
        // The 60x60 size asserted here is what the calibration produces for output radius 60.
        assertEquals(60, pgm.getWidth());
        assertEquals(60, pgm.getHeight());
        // The centre of the output lies inside the circle, where 1000 halved gives 500; the corner
        // lies outside the circle and stays 0.
        assertEquals(500, pgm.getData()[30][30]);
        assertEquals(0, pgm.getData()[0][0]);
    }

    @Test
    public void calibrationRejectsACircleOutsideTheImageAndUnreadableExif() throws Exception {
        CameraConfiguration profile = new CameraConfiguration();
        // Column 100 plus radius 30 reaches column 130, past the 120-pixel width, so the profile
        // is refused.
        profile.setCenterX(100);
        profile.setCenterY(50);
        profile.setRadius(30);
        assertEquals("The camera configuration is not suitable for this image",
                assertThrows(Exception.class, () -> disc().processImage(profile, member(" f/2.8"))).getMessage());
        profile.setCenterX(40);
        // " 2.8" lacks the " f/2.8" form the parser accepts, so EXIF parsing fails with this
        // message.
        assertEquals("Error parsing exif data: Aperture in unknown format",
                assertThrows(Exception.class, () -> disc().processImage(profile, member(" 2.8"))).getMessage());
    }

    @Test
    public void averagingKeepsToTheImageIncludingItsFirstRowAndColumn() throws Exception {
        // 120 wide and 100 tall: the window about row 99 reaches one row past the image
        assertEquals(0, disc().getAveragedData(40, 99, 3));
        PGMImage pgm = new PGMImage();
        pgm.setData(new double[][] {{0.5, 0.1}, {0.1, 0.1}});
        // The window at the corner counts only the four cells inside the image: (0.5 + 0.1 + 0.1 +
        // 0.1) / 4 = 0.2, read back as 2000; counting all nine cells would give about 889.
        assertEquals(2000, pgm.getAveragedData(0, 0, 3));
    }

    /** A 120x100 PGM holding 1000 inside the circle of radius 30 about column 40, row 50. */
    private PGMImage disc() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Maxval 65535 means two bytes per sample, written high byte first as PGM requires.
        out.write("P5\n120 100\n65535\n".getBytes("ASCII"));
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 120; x++) {
                int v = Math.hypot(x - 40, y - 50) < 30 ? 1000 : 0;
                out.write(v >> 8);
                out.write(v);
            }
        }
        File file = dir.resolve("disc.pgm").toFile();
        Files.write(file.toPath(), out.toByteArray());
        PGMImage pgm = new PGMImage();
        pgm.loadAndStorePGMData(file, true);
        return pgm;
    }

    private Member member(String aperture) {
        // A Member needs a project, so a throwaway one in the temporary folder is used.
        Member member = new Member(new Project(dir.toFile(), "p"), new File(dir.toFile(), "m.dng"));
        ExifData exif = new ExifData();
        exif.put("Aperture", aperture);
        exif.put("Focal length", " 4.5 mm");
        exif.put("Shutter", " 1/250.0 sec");
        member.setExifData(exif);
        return member;
    }
}
