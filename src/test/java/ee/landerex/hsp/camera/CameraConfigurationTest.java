/*
 * Checks that a camera profile saved by CameraConfigurationIO loads back equal to the one saved.
 * It also checks that out-of-range, unparsable or missing entries in a profile file load as
 * defaults. The last test checks that CameraConfigurationList keeps only the loadable .conf files
 * of a folder and raises IOException for a folder that does not exist.
 */
package ee.landerex.hsp.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CameraConfigurationTest {

    @TempDir
    Path dir;

    @Test
    public void savedProfileLoadsBackAndBadOrMissingEntriesKeepTheDefaults() throws Exception {
        CameraConfiguration saved = new CameraConfiguration();
        saved.setCenterX(12);
        saved.setCenterY(34);
        saved.setRadius(56);
        saved.setOutputRadius(78);
        saved.setDcrawParameters("-D -4");
        saved.setByteOrder(CameraConfiguration.BIG_ENDIAN);
        saved.setBdistFunction("r*Math.sin(z)");
        saved.setVignFunction("1.5");
        saved.setFile(dir.resolve("lens.conf").toFile());
        CameraConfigurationIO.saveCameraConfiguration(saved);
        CameraConfiguration loaded = CameraConfigurationIO.loadCameraConfiguration(saved.getFile());
        // The profile's name comes from the file name with the .conf ending removed.
        assertEquals("lens", loaded.getName());
        assertTrue(saved.equals(loaded));
        assertEquals("r*Math.sin(z)", loaded.getBdistFunction());
        assertEquals("1.5", loaded.getVignFunction());

        File bad = dir.resolve("bad.conf").toFile();
        // A radius of 0 and an unparsable output radius both load as 1. A byte order of 3 loads as
        // little endian, and a negative centre y loads as 0. Every key not written here, centre x
        // included, takes its default.
        Files.writeString(bad.toPath(), "radius=0\noutput_radius=abc\nbyte_order=3\ncenter_y=-1\n");
        loaded = CameraConfigurationIO.loadCameraConfiguration(bad);
        assertEquals(1, loaded.getRadius());
        assertEquals(1, loaded.getOutputRadius());
        assertEquals(CameraConfiguration.LITTLE_ENDIAN, loaded.getByteOrder());
        assertEquals(0, loaded.getCenterX());
        assertEquals(0, loaded.getCenterY());
        // With no dcraw parameters, no distortion function and no vignetting function in the file,
        // these three defaults are expected.
        assertEquals("-D -4 -d", loaded.getDcrawParameters());
        assertEquals("r*z/(Math.PI/2)", loaded.getBdistFunction());
        assertEquals("1.0", loaded.getVignFunction());
    }

    @Test
    public void listLoadsEachConfFileAndSkipsTheOnesThatFail() throws Exception {
        CameraConfiguration saved = new CameraConfiguration();
        saved.setFile(dir.resolve("a.conf").toFile());
        CameraConfigurationIO.saveCameraConfiguration(saved);
        Files.writeString(dir.resolve("notes.txt"), "");
        // Neither notes.txt, which lacks the ending, nor the file named just ".conf" may end up in
        // the list, so the list holds a.conf alone.
        Files.writeString(dir.resolve(".conf"), "");
        CameraConfigurationList list = new CameraConfigurationList();
        list.loadCameraConfigurations(dir.toFile());
        assertEquals(1, list.getSize());
        assertEquals("a", list.getElementAt(0).toString());
        // A missing folder must fail with IOException rather than give an empty list.
        assertThrows(IOException.class,
                () -> new CameraConfigurationList().loadCameraConfigurations(dir.resolve("missing").toFile()));
    }
}
