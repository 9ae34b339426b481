/*
 * Tests the bulk tool card shown for the Manipulate list: its buttons follow the image list
 * selection, and Send to export and Send back to calibration move the selected images. Each test
 * opens a new project with one calibrated member, applies the Manipulate filter and selects all.
 * It then clicks the card's buttons on the event thread. Results are checked in the member info
 * read back from disk, in the files the member owns and in the filter panel's button labels, whose
 * counts show where the image went.
 */
package ee.landerex.hsp.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.workspace.FilterPanel;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.io.MemberInfoIO;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ImageManipulationBulkToolsTest {

    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    /** Opens a new project with a calibrated image under the Manipulate filter and selects it. */
    private static Member selectCalibrated() throws Exception {
        // calibratedMember supplies a member whose PGM and manipulate thumbnail already exist,
        // which the send-back test needs.
        final Member member = TestApp.calibratedMember();
        TestApp.open(member.getProject());
        TestApp.onEdt(() -> {
            Window.GUI.filterPanel.applyFilter(FilterPanel.FILTER_MANIPULATE);
            Window.GUI.imageList.selectAll();
            return null;
        });
        return member;
    }

    private static void press(final String label) throws Exception {
        TestApp.onEdt(() -> {
            // onEdt returns only after the click has run, so the checks that follow see its
            // effect.
            TestApp.button(Window.GUI.toolPanel, label).doClick();
            return null;
        });
    }

    @Test
    public void buttonsFollowTheImageListSelection() throws Exception {
        selectCalibrated();
        final AbstractButton export = TestApp.button(Window.GUI.toolPanel, "Send to export");
        final AbstractButton calibrate = TestApp.button(Window.GUI.toolPanel, "Send back to calibration");
        // With the image selected, the export button is showing and both buttons are enabled.
        assertTrue(TestApp.onEdt(() -> export.isShowing() && export.isEnabled() && calibrate.isEnabled()));
        TestApp.onEdt(() -> {
            Window.GUI.imageList.clearSelection();
            return null;
        });
        // Clearing the selection must disable both buttons.
        assertFalse(TestApp.onEdt(() -> export.isEnabled() || calibrate.isEnabled()));
    }

    @Test
    public void sendToExportMovesTheImagesToTheExportList() throws Exception {
        Member member = selectCalibrated();
        press("Send to export");
        // Send to export writes state 8 to the info file, switches to the Export filter, lists the
        // member there, and moves the count from Manipulate to Export.
        assertEquals(8, MemberInfoIO.loadInfo(member.getInfoFile()).getPipelineState());
        assertEquals(FilterPanel.FILTER_EXPORT, (int) TestApp.onEdt(() -> Window.GUI.filterPanel.getActiveFilter()));
        assertEquals(member.getName(), TestApp.onEdt(() -> TestApp.find(Window.GUI.imageList, JList.class).getModel().getElementAt(0).toString()));
        assertNotNull(TestApp.button(Window.GUI.filterPanel, "Export (1)"));
        assertNotNull(TestApp.button(Window.GUI.filterPanel, "Manipulate (0)"));
    }

    @Test
    public void sendBackToCalibrationDeletesDerivedFilesAndMovesToImport() throws Exception {
        Member member = selectCalibrated();
        // The derived files must exist first, or their removal below would prove nothing.
        assertTrue(member.getPgmFile().isFile() && member.getManipulateThumbFile().isFile());
        press("Send back to calibration");
        // The PGM, thumbnail and icon are deleted, while the raw file, info and exif stay. The
        // info drops back to state 2 and the Calibrate filter, labelled Import, becomes active.
        assertFalse(member.getPgmFile().exists() || member.getManipulateThumbFile().exists() || member.getManipulateIconFile().exists());
        assertTrue(member.getRawFile().isFile() && member.getInfoFile().isFile() && member.getExifFile().isFile());
        assertEquals(2, MemberInfoIO.loadInfo(member.getInfoFile()).getPipelineState());
        assertEquals(FilterPanel.FILTER_CALIBRATE, (int) TestApp.onEdt(() -> Window.GUI.filterPanel.getActiveFilter()));
        assertNotNull(TestApp.button(Window.GUI.filterPanel, "Import (1)"));
        assertNotNull(TestApp.button(Window.GUI.filterPanel, "Manipulate (0)"));
    }
}
