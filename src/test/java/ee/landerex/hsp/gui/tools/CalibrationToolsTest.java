/*
 * Drives the calibration card of the running app through its Swing components. It checks the
 * camera profile list, the profile menu, the function edit dialog, and calibration with and
 * without a dark frame. Each test builds its own project with projectWith, opens it and selects
 * all images, then acts on the card on the event thread through TestApp. Profiles are saved under
 * unique names in the configured cameras folder, so the entries tests create do not clash. Clicks
 * that open a dialog are posted with later, and the dialog is then answered with press or input.
 */
package ee.landerex.hsp.gui.tools;

import static ee.landerex.hsp.TestApp.field;
import static ee.landerex.hsp.TestApp.find;
import static ee.landerex.hsp.TestApp.input;
import static ee.landerex.hsp.TestApp.open;
import static ee.landerex.hsp.TestApp.press;
import static ee.landerex.hsp.TestApp.projectWith;
import static ee.landerex.hsp.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.camera.CameraConfiguration;
import ee.landerex.hsp.camera.CameraConfigurationIO;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.pgmtools.PGMImage;
import ee.landerex.hsp.project.Project;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the calibration card: profile list, profile menu, function dialog and calibration.
 */
public class CalibrationToolsTest {

    /**
     * A fresh folder for each test, holding the dark frame files that the dark frame tests copy or
     * write.
     */
    @TempDir
    Path dir;

    /**
     * Starts the shared app once for the class; every helper below reads the static Window.GUI
     * components it builds.
     */
    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    @Test
    public void cardListsTheProfilesAndPreselectsTheOneRecordedForTheImages() throws Exception {
        // The profile is saved and also named in the member's info, so opening the project has to
        // pick it from the list on its own.
        CameraConfiguration profile = TestApp.profile();
        profile.setVignFunction("1.5");
        String name = saveProfile(profile);
        Project project = projectWith(TestApp.resource("sky.dng"));
        Member member = project.getMemberList().get(0);
        // Writing the name into the member info and saving it is what ties the image to the
        // profile before the card is opened.
        member.getMemberInfo().setUsedProfile(name);
        TestApp.controller().saveMemberInfo(member);

        openAndSelectAll(project);
        // The combo must show the recorded profile, found by its saved name, without any select
        // call.
        assertEquals(name, TestApp.onEdt(() -> String.valueOf(combo().getSelectedItem())));
        // The fields are written back into the shown profile, so it keeps its values only when
        // the fields show them.
        CameraConfiguration shown = TestApp.onEdt(() -> profiles().getConfiguration());
        assertEquals(115, shown.getRadius());
        assertEquals(128, shown.getCenterY());
        assertEquals(100, shown.getOutputRadius());
        assertEquals("1.5", shown.getVignFunction());
    }

    @Test
    public void menuCreatesSavesRenamesAndDeletesProfiles() throws Exception {
        openAndSelectAll(projectWith(TestApp.resource("sky.dng")));
        File folder = TestApp.model().getConfig().getCamerasFolder();
        String name = TestApp.unique("lens");
        menu("New");
        input(name);
        File file = new File(folder, name + ".conf");
        // New writes the file at once as the typed name plus .conf, and a fresh profile holds
        // radius 1.
        assertEquals("1", properties(file).getProperty("radius"));
        select(name);

        JTextField centerX = field(profiles(), "centerXField");
        // A non-integer centre x must stop Save with an error dialog and leave the file's earlier
        // value of 0 untouched.
        TestApp.onEdt(() -> { centerX.setText("abc"); return null; });
        menu("Save");
        assertTrue(press("OK").contains("center x is not integer"));
        assertEquals("0", properties(file).getProperty("center_x"));
        TestApp.onEdt(() -> { centerX.setText("12"); return null; });
        menu("Save");
        // sync lets the second save reach the disk before the file is read back.
        TestApp.sync();
        assertEquals("12", properties(file).getProperty("center_x"));

        // New with the name of an existing profile is refused with an error, and no second file is
        // made.
        menu("New");
        input(name);
        assertTrue(press("OK").contains("name already exists"));

        String renamed = TestApp.unique("lens");
        // Rename moves the file to the new name, keeps its content (centre x 12) and leaves the
        // renamed profile selected in the combo.
        menu("Rename");
        input(renamed);
        File moved = new File(folder, renamed + ".conf");
        assertFalse(file.exists());
        assertEquals("12", properties(moved).getProperty("center_x"));
        assertEquals(renamed, TestApp.onEdt(() -> String.valueOf(combo().getSelectedItem())));
        // Renaming a profile to the name it already has counts as a clash too.
        menu("Rename");
        input(renamed);
        assertTrue(press("OK").contains("name already exists"));

        // Delete asks for confirmation; after Yes both the file and the combo entry are gone, so
        // index returns -1.
        menu("Delete");
        press("Yes");
        assertFalse(moved.exists());
        assertEquals(-1, TestApp.onEdt(() -> index(renamed)));
    }

    @Test
    public void doubleClickOnAFunctionFieldEditsItInTheDialog() throws Exception {
        CustomFunctionPanel panel = find(Window.GUI.calibrationTools, CustomFunctionPanel.class);
        JTextField text = find(panel, JTextField.class);
        String before = TestApp.onEdt(panel::getFunction);
        // The click count of 2 makes this a double click on the function field; it is posted with
        // later because it opens the edit dialog.
        TestApp.later(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        waitFor(() -> panel.customDialog.isShowing());
        // One event thread task reads what the dialog shows, types a new function and presses Ok,
        // so no other event runs between these steps.
        String shown = TestApp.onEdt(() -> {
            JTextArea area = find(panel.customDialog, JTextArea.class);
            String s = area.getText();
            area.setText("r*Math.sin(z)");
            TestApp.button(panel.customDialog, "Ok").doClick();
            return s;
        });
        // The dialog opened with the panel's function, Ok copied the typed text back into the
        // panel, and the dialog closed.
        assertEquals(before, shown);
        assertEquals("r*Math.sin(z)", TestApp.onEdt(panel::getFunction));
        assertFalse(panel.customDialog.isShowing());
    }

    @Test
    public void calibrateWritesTheImagesThatFitAndReportsTheOneThatDoesNot() throws Exception {
        // small.dng does not fit the saved profile, so calibrating both images shows one error,
        // and only sky moves to the Manipulate list.
        String name = saveProfile(TestApp.profile());
        Project project = projectWith(TestApp.resource("sky.dng"), TestApp.resource("small.dng"));
        openAndSelectAll(project);
        select(name);
        TestApp.later(() -> TestApp.button(Window.GUI.calibrationTools, "Calibrate").doClick());
        assertTrue(press("OK").contains("The camera configuration is not suitable for this image"));
        // The Manipulate button label with count 1 shows that one image was moved; sync then lets
        // the remaining file writes finish.
        waitFor(() -> TestApp.button(Window.GUI.filterPanel, "Manipulate (1)") != null);
        TestApp.sync();

        Member sky = member(project, "sky");
        // Sky reaches pipeline state 4 and gets a 100 pixel wide PGM, the profile name in its
        // info, and written thumbnail and icon files.
        assertEquals(4, sky.getMemberInfo().getPipelineState());
        assertEquals(100, sky.getMemberInfo().getPgmWidth());
        assertEquals(name, sky.getMemberInfo().getUsedProfile());
        assertTrue(sky.getManipulateThumbFile().isFile());
        assertTrue(sky.getManipulateIcon() != null && sky.getManipulateIconFile().isFile());
        // The PGM is loaded again from disk, so width and values are checked as they were stored.
        PGMImage pgm = new PGMImage();
        pgm.loadAndStorePGMData(sky.getPgmFile(), true);
        assertEquals(100, pgm.getWidth());
        // The disc of sky.dng peaks at 5000 in its centre; a wrong byte order gives far more.
        assertTrue(pgm.getMaxvalue() > 4900 && pgm.getMaxvalue() <= 5000);
        // The Manipulate filter is the active one after calibration.
        assertTrue(TestApp.button(Window.GUI.filterPanel, "Manipulate (1)").isSelected());

        Member small = member(project, "small");
        // The image that did not fit stays at state 2, but its info still records the profile that
        // was tried.
        assertEquals(2, small.getMemberInfo().getPipelineState());
        assertEquals(name, small.getMemberInfo().getUsedProfile());
    }

    @Test
    public void calibrateSubtractsTheChosenDarkFrame() throws Exception {
        // sky.dng is used as its own dark frame: subtracting it from itself leaves every value 0,
        // so the maximum is 0.
        File dark = dir.resolve("dark.dng").toFile();
        Files.copy(TestApp.resource("sky.dng").toPath(), dark.toPath());
        Project project = calibrateWithDarkFrame(dark);

        Member sky = member(project, "sky");
        PGMImage pgm = new PGMImage();
        pgm.loadAndStorePGMData(sky.getPgmFile(), true);
        assertEquals(0, pgm.getMaxvalue());
        // The dark frame path is stored on the member, the chosen file stays where it is, and no
        // darkframe.pgm is left in the raw folder.
        assertEquals(dark.getPath(), sky.getMemberInfo().getDarkFrame());
        assertTrue(dark.isFile());
        assertFalse(new File(project.getRawFolder(), "darkframe.pgm").exists());
    }

    @Test
    public void calibrateKeepsAChosenDarkFrameThatIsNoRawImage() throws Exception {
        // A text file cannot be extracted as a dark frame: the error is expected, and the file
        // must not be deleted.
        File dark = dir.resolve("notes.txt").toFile();
        Files.write(dark.toPath(), "notes".getBytes());
        calibrateWithDarkFrame(dark, "Unable to extract dark frame");
        assertTrue(dark.isFile());
    }

    @Test
    public void calibrateKeepsAChosenDarkFrameThatIsAPgm() throws Exception {
        File dark = dir.resolve("dark.pgm").toFile();
        // A valid 256 by 256 PGM with 16-bit samples; Arrays.copyOf pads the header with 2 zero
        // bytes per pixel, so the frame is all 0 and no error is expected.
        byte[] header = "P5\n256 256\n65535\n".getBytes();
        Files.write(dark.toPath(), Arrays.copyOf(header, header.length + 256 * 256 * 2));
        calibrateWithDarkFrame(dark);
        assertTrue(dark.isFile());
    }

    @Test
    public void extractionThatLeavesNoPgmFails() throws Exception {
        Member sky = projectWith(TestApp.resource("sky.dng")).getMemberList().get(0);
        CameraConfiguration profile = TestApp.profile();
        // Without -D dcraw writes a colour sky.ppm, so there is no PGM to take.
        profile.setDcrawParameters("");
        // extractPGMfromRaw must throw an IOException when dcraw leaves no PGM, rather than
        // return.
        assertThrows(IOException.class,
                () -> TestApp.controller().getCtool().extractPGMfromRaw(sky, profile, ""));
    }

    @Test
    public void calibrateUsesValuesTypedWithoutAChosenProfile() throws Exception {
        // Values put straight into the card, with no profile chosen in the list, must still
        // calibrate, and the member then records an empty profile name.
        Project project = projectWith(TestApp.resource("sky.dng"));
        openAndSelectAll(project);
        TestApp.onEdt(() -> {
            profiles().setConfiguration(TestApp.profile());
            return null;
        });
        TestApp.later(() -> TestApp.button(Window.GUI.calibrationTools, "Calibrate").doClick());
        waitFor(() -> TestApp.button(Window.GUI.filterPanel, "Manipulate (1)") != null);
        assertEquals("", member(project, "sky").getMemberInfo().getUsedProfile());
    }

    /**
     * Calibrates sky.dng of a new project from the card, with the dark frame chosen, and closes
     * the error shown for each of the messages given.
     */
    private static Project calibrateWithDarkFrame(File dark, String... errors) throws Exception {
        // The profile is saved under a unique name and selected, so calibration runs with known
        // values before the dark frame is set.
        String name = saveProfile(TestApp.profile());
        Project project = projectWith(TestApp.resource("sky.dng"));
        openAndSelectAll(project);
        select(name);
        TestApp.onEdt(() -> {
            // The path is set and the dark frame option is switched on before Calibrate is
            // clicked.
            profiles().setDarkFrame(dark.getPath());
            profiles().setDarkFrameEnabled();
            return null;
        });
        TestApp.later(() -> TestApp.button(Window.GUI.calibrationTools, "Calibrate").doClick());
        // Each expected message must appear in the given order; with no messages passed, no dialog
        // is expected.
        for (String error : errors) {
            assertTrue(press("OK").contains(error));
        }
        // Whatever errors were shown, sky still has to reach the Manipulate list before the
        // project is returned.
        waitFor(() -> TestApp.button(Window.GUI.filterPanel, "Manipulate (1)") != null);
        TestApp.sync();
        return project;
    }

    private static String saveProfile(CameraConfiguration profile) throws Exception {
        // A unique name keeps this profile apart from those of other tests. The file goes into the
        // configured cameras folder as name.conf, where the card lists it.
        String name = TestApp.unique("lens");
        profile.setName(name);
        profile.setFile(new File(TestApp.model().getConfig().getCamerasFolder(), name + ".conf"));
        CameraConfigurationIO.saveCameraConfiguration(profile);
        return name;
    }

    /** Opens the project from the project list, which shows its Import card, and selects all. */
    private static void openAndSelectAll(Project project) throws Exception {
        // open shows the project's Import card; selectAll then runs on the event thread so that
        // the card sees the selection.
        open(project);
        TestApp.onEdt(() -> {
            Window.GUI.imageList.selectAll();
            return null;
        });
    }

    /**
     * Members are matched by name without extension, for example "sky". A missing one fails the
     * test with an AssertionError instead of returning null.
     */
    private static Member member(Project project, String name) {
        for (Member member : project.getMemberList()) {
            if (member.getName().equals(name)) {
                return member;
            }
        }
        throw new AssertionError("no member " + name);
    }

    private static CameraProfiles profiles() {
        return Window.GUI.calibrationTools.getCameraProfiles();
    }

    /**
     * Reads the card's private combo field by its name through TestApp.field.
     */
    private static JComboBox combo() throws Exception {
        return field(Window.GUI.calibrationTools, "cameraProfileList");
    }

    private static int index(String name) throws Exception {
        // A linear scan comparing String.valueOf of each entry with the name; it returns -1 when
        // none matches.
        for (int i = 0; i < combo().getModel().getSize(); i++) {
            if (name.equals(String.valueOf(combo().getModel().getElementAt(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static void select(String name) throws Exception {
        TestApp.onEdt(() -> {
            // For a name that is absent, index gives -1, which JComboBox takes as clearing the
            // selection.
            combo().setSelectedIndex(index(name));
            return null;
        });
    }

    /** Opens the menu beside the profile list and chooses an item, as a click does. */
    private static void menu(String label) throws Exception {
        // Clicking the drop-down button shows the popup, which is hidden at once while the item is
        // found by its label. The item is then clicked with later, because items such as New and
        // Delete open dialogs.
        AbstractButton item = TestApp.onEdt(() -> {
            ((AbstractButton) field(Window.GUI.calibrationTools, "dropDownButton")).doClick();
            JPopupMenu popup = field(Window.GUI.calibrationTools, "jPopupMenu1");
            popup.setVisible(false);
            return TestApp.button(popup, label);
        });
        TestApp.later(item::doClick);
    }

    private static Properties properties(File file) throws Exception {
        // Parses the profile file as Java properties, so each key, such as center_x, can be
        // compared as text.
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(file)) {
            properties.load(reader);
        }
        return properties;
    }
}
