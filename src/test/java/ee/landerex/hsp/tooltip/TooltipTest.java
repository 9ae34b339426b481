/*
 * Verifies that Tooltip returns the text of the tip whose name attribute matches, and a fixed
 * fallback string otherwise.
 */
package ee.landerex.hsp.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TooltipTest {

    @TempDir
    Path dir;

    @Test
    public void readsTipsAndFallsBackForUnknownNamesAndUnreadableFiles() throws Exception {
        Path file = dir.resolve("tips.xml");
        Files.writeString(file, "<tips><tip name=\"zoom\">Wheel zooms</tip><tip name=\"pan\">Drag</tip></tips>");
        Tooltip tips = new Tooltip(file.toFile());
        assertEquals("Wheel zooms", tips.getTip("zoom"));
        assertEquals("Drag", tips.getTip("pan"));
        // Matching is case-sensitive, so "Zoom" misses the "zoom" tip.
        assertEquals("Tooltip not found", tips.getTip("Zoom"));
        // A nonexistent file still constructs without throwing, and the lookup then falls back.
        assertEquals("Tooltip not found", new Tooltip(new File(dir.toFile(), "missing.xml")).getTip("zoom"));
    }
}
