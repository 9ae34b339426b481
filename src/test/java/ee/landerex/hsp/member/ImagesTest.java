/*
 * Tests the image list and its tools: import, removal, preview, selection, keyboard selection
 * across group boxes, group management, the filter buttons, and a dcraw failure during reload. The
 * list model is a list of MemberGroup, each shown in its own box, so groups() casts it and boxes()
 * reads the group names. Icon buttons have no text, so tip finds them by tool tip and click
 * presses them. Dialogs are opened with later and answered with press, input or dialog. Group
 * state is also checked in the project's member group file, one group name per line.
 */
package ee.landerex.hsp.member;

import static ee.landerex.hsp.TestApp.dialog;
import static ee.landerex.hsp.TestApp.find;
import static ee.landerex.hsp.TestApp.input;
import static ee.landerex.hsp.TestApp.open;
import static ee.landerex.hsp.TestApp.press;
import static ee.landerex.hsp.TestApp.projectWith;
import static ee.landerex.hsp.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.tools.CalibrationTools;
import ee.landerex.hsp.gui.tools.ExportTools;
import ee.landerex.hsp.gui.tools.ImageManipulationBulkTools;
import ee.landerex.hsp.gui.workspace.ImageList;
import ee.landerex.hsp.project.Project;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ImagesTest {

    /**
     * A fresh folder for each test, for files to import or copies of sky.dng.
     */
    @TempDir
    Path dir;

    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    @Test
    public void importCopiesRawFilesWithThumbnailAndExifAndReportsAFileDcrawCannotDecode() throws Exception {
        Project project = TestApp.newProject();
        open(project);
        File jpeg = dir.resolve("photo.jpg").toFile();
        // An 8 by 8 JPEG that dcraw cannot decode, placed next to a copy of sky.dng, and both are
        // chosen in one import.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        File raw = dir.resolve("sky.dng").toFile();
        Files.copy(TestApp.resource("sky.dng").toPath(), raw.toPath());
        TestApp.later(() -> click("Import images to opened project"));
        JFileChooser chooser = find(dialog("Open"), JFileChooser.class);
        // approveSelection closes the chooser with the files chosen, as its Open button would.
        TestApp.onEdt(() -> {
            chooser.setCurrentDirectory(dir.toFile());
            chooser.setSelectedFiles(new File[] {raw, jpeg});
            chooser.approveSelection();
            return null;
        });
        // One error names both the unsupported format and the file, while the raw image is still
        // imported.
        String error = press("OK");
        assertTrue(error.contains("Not supported file format") && error.contains("photo.jpg"), error);
        waitFor(() -> TestApp.button(Window.GUI.filterPanel, "Import (1)") != null);
        // Only the raw file is copied. Its thumbnail and icon go to the calibrate folder, and its
        // exif, with the camera model, goes to the info folder.
        assertArrayEquals(new String[] {"sky.dng"}, project.getRawFolder().list());
        assertTrue(new File(project.getCalibrateFolder(), "sky_thumb.jpg").isFile());
        assertTrue(new File(project.getCalibrateFolder(), "sky_icon.png").isFile());
        assertTrue(Files.readString(new File(project.getInfoFolder(), "sky_exif.conf").toPath()).contains("Canon EOS 5D"));
        // The imported member's calibrate icon is loaded in the first group of the list.
        assertNotNull(((Member) groups().get(0).get(0)).getCalibrateIcon());
    }

    @Test
    public void removeDeletesTheSelectedImagesFilesAndEntries() throws Exception {
        Member member = TestApp.calibratedMember();
        // Saving from the manipulation view writes every file an image can own.
        TestApp.controller().saveMember(member);
        Project project = member.getProject();
        open(project);
        // Remove acts on the selected images, here the one member under the Manipulate filter.
        filter("Manipulate (1)");
        TestApp.onEdt(() -> {
            Window.GUI.imageList.selectAll();
            return null;
        });
        TestApp.later(() -> click("Remove selected images from opened project"));
        // The confirmation names the number of images to remove.
        assertTrue(press("Yes").contains("remove 1 image(s)"));
        waitFor(() -> TestApp.button(Window.GUI.filterPanel, "Manipulate (0)") != null);
        assertTrue(project.getMemberList().isEmpty() && groups().isEmpty());
        // Every project folder must end empty, so nothing the image owned remains; the folder name
        // is the failure message.
        for (File folder : new File[] {project.getRawFolder(), project.getInfoFolder(),
                project.getCalibrateFolder(), project.getManipulateFolder()}) {
            assertEquals("[]", Arrays.toString(folder.list()), folder.getName());
        }
    }

    @Test
    public void previewShowsTheFirstSelectedImageScaledAndItsExifFromTheButtonAndFromSpace() throws Exception {
        open(projectWith(TestApp.resource("sky.dng")));
        TestApp.onEdt(() -> {
            Window.GUI.imageList.selectAll();
            return null;
        });
        TestApp.later(() -> click("Preview selected image"));
        // The preview dialog is found by its Close button; its image label is scaled to 480 wide.
        // Closing returns text that includes the exif lines.
        JDialog preview = dialog("Close");
        assertTrue(TestApp.onEdt(() -> iconWidths(preview)).contains(480));
        assertTrue(press("Close").contains("Camera: Canon EOS 5D"));

        // Pressing space in the list opens the same preview for the selection.
        JList list = find(Window.GUI.imageList, JList.class);
        TestApp.later(() -> list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' ')));
        assertTrue(press("Close").contains("Shutter: 1/250.0 sec"));
    }

    @Test
    public void theSelectButtonSelectsAllImagesOfEveryGroupAndThenClearsThem() throws Exception {
        openWithTwoGroups();
        assertEquals(2, groups().size());
        // The button toggles: the first click selects the one image in each of the two groups, and
        // the second clears the selection.
        AbstractButton select = (AbstractButton) tip(Window.GUI.imageListTools, "Select all images");
        TestApp.onEdt(() -> {
            select.doClick();
            return null;
        });
        assertEquals(2, Window.GUI.imageList.getSelectedValues().length);
        TestApp.onEdt(() -> {
            select.doClick();
            return null;
        });
        assertTrue(Window.GUI.imageList.isSelectionEmpty());
    }

    @Test
    public void keysInAnotherGroupBoxSelectThereAndClearTheClickedBox() throws Exception {
        openWithTwoGroups();
        // categoryList holds one JList per group box, in the same order as groups().
        List<JList> boxes = TestApp.field(Window.GUI.imageList, "categoryList");
        TestApp.onEdt(() -> {
            // A press in the first box selects there. HOME in the second box must select that
            // box's first image and clear the first box, which leaves exactly one value selected.
            Rectangle cell = boxes.get(0).getCellBounds(0, 0);
            boxes.get(0).dispatchEvent(new MouseEvent(boxes.get(0), MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
            boxes.get(1).dispatchEvent(new KeyEvent(boxes.get(1), KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        assertArrayEquals(new Object[] {groups().get(1).get(0)}, Window.GUI.imageList.getSelectedValues());
    }

    @Test
    public void groupBoxesFitAListNotYetLaidOut() throws Exception {
        Project project = projectWith(TestApp.resource("sky.dng"));
        JList box = TestApp.onEdt(() -> {
            // An ImageList that has never been shown must still give its box a fixed cell width of
            // 156.
            ImageList list = new ImageList();
            list.setModel(project.getMemberList().getCalibrateList());
            return find(list, JList.class);
        });
        assertEquals(156, box.getFixedCellWidth());
    }

    @Test
    public void groupsAreMadeFilledRenamedAndDeletedFromTheWidget() throws Exception {
        // A second copy under another name gives the project two images.
        File other = dir.resolve("other.dng").toFile();
        Files.copy(TestApp.resource("sky.dng").toPath(), other.toPath());
        Project project = projectWith(TestApp.resource("sky.dng"), other);
        open(project);
        JComboBox combo = find(Window.GUI.imageGroups, JComboBox.class);
        JPopupMenu menu = groupMenu();
        // With only the default "No group", Rename and Delete are disabled.
        assertFalse(item(menu, "Rename").isEnabled() || item(menu, "Delete").isEnabled());
        String name = TestApp.unique("sky");
        TestApp.later(() -> item(menu, "New").doClick());
        // Leading and trailing spaces are dropped: the group file holds just the name.
        input("  " + name + " ");
        waitFor(() -> lines(project).equals(List.of(name)));
        TestApp.later(() -> item(menu, "New").doClick());
        // A second New with the same name is refused with an error.
        input(name);
        assertTrue(press("OK").contains("Group already exists"));

        // The new group is the chosen one: click the first image and move it there.
        TestApp.onEdt(() -> {
            JList list = find(Window.GUI.imageList, JList.class);
            Rectangle cell = list.getCellBounds(0, 0);
            // A press and release on the first cell select it. The button then moves it into the
            // new group, which is the one chosen in the combo.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), 0,
                        cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
            }
            TestApp.button(Window.GUI.imageGroups, "Move selected images").doClick();
            return null;
        });
        assertEquals(List.of("No group", name), boxes());
        assertEquals(1, groups().get(1).size());

        String renamed = TestApp.unique("renamed");
        TestApp.onEdt(() -> {
            // Index 1 is the new group. Opening the menu again returns the same popup, now with
            // Rename and Delete enabled.
            combo.setSelectedIndex(1);
            return null;
        });
        assertTrue(groupMenu() == menu && item(menu, "Rename").isEnabled() && item(menu, "Delete").isEnabled());
        // Rename rewrites the name in the group file and in the list boxes.
        TestApp.later(() -> item(menu, "Rename").doClick());
        input(renamed);
        waitFor(() -> lines(project).equals(List.of(renamed)));
        assertEquals(List.of("No group", renamed), boxes());

        TestApp.onEdt(() -> {
            combo.setSelectedIndex(1);
            return null;
        });
        // The menu is opened again so that its items are set for the reselected group before
        // Delete is clicked.
        groupMenu();
        TestApp.later(() -> item(menu, "Delete").doClick());
        press("Yes");
        // Deleting the group empties the file and moves its image back to "No group", which then
        // holds both images.
        waitFor(() -> lines(project).isEmpty());
        assertEquals(List.of("No group"), boxes());
        assertEquals(2, groups().get(0).size());
    }

    @Test
    public void filterButtonsShowTheirImageListsAndToolCards() throws Exception {
        // Each filter button swaps the list model for the matching list of the project's member
        // list and shows the matching tool card; Import shows the calibrate list and
        // CalibrationTools.
        Project project = TestApp.calibratedMember().getProject();
        open(project);
        filter("Manipulate (1)");
        assertSame(project.getMemberList().getManipulateList(), Window.GUI.imageList.getModel());
        assertTrue(card() instanceof ImageManipulationBulkTools);
        filter("Export (0)");
        assertSame(project.getMemberList().getExportList(), Window.GUI.imageList.getModel());
        assertTrue(card() instanceof ExportTools);
        filter("Import (0)");
        assertSame(project.getMemberList().getCalibrateList(), Window.GUI.imageList.getModel());
        assertTrue(card() instanceof CalibrationTools);
    }

    @Test
    public void aFileDcrawCannotCheckIsReportedWithItsCauseNotAsIgnored() throws Exception {
        Project project = projectWith(TestApp.resource("sky.dng"));
        // Points dcraw at a file that does not exist, so reload must throw a GuiException naming
        // the image and the failed process start. finally restores the path so later tests in the
        // shared app can still run dcraw.
        File dcraw = TestApp.model().getConfig().getDcrawExecutable();
        TestApp.model().getConfig().setDcrawExecutable(dir.resolve("dcraw").toFile());
        try {
            String message = assertThrows(GuiException.class,
                    () -> TestApp.controller().reloadProjectMemberList(project)).getMessage();
            assertTrue(message.contains("sky.dng") && message.contains("Cannot run program"), message);
        } finally {
            TestApp.model().getConfig().setDcrawExecutable(dcraw);
        }
    }

    /** Opens a new project of two images, one of them moved into a new group. */
    private void openWithTwoGroups() throws Exception {
        // The group is created, and the first member moved into it, through the controller before
        // opening, so the view starts with two boxes.
        File other = dir.resolve("other.dng").toFile();
        Files.copy(TestApp.resource("sky.dng").toPath(), other.toPath());
        Project project = projectWith(TestApp.resource("sky.dng"), other);
        MemberGroup group = TestApp.controller().createMemberGroup(project, TestApp.unique("g"));
        TestApp.controller().moveMembersToGroup(project, new Member[] {project.getMemberList().get(0)}, group);
        open(project);
    }

    private static void click(String tip) {
        ((AbstractButton) tip(Window.GUI.imageListTools, tip)).doClick();
    }

    private static void filter(String label) throws Exception {
        // Runs the filter button click on the event thread and waits for it, so the model and card
        // have switched when the test checks them.
        TestApp.onEdt(() -> {
            TestApp.button(Window.GUI.filterPanel, label).doClick();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<MemberGroup> groups() {
        // The unchecked cast relies on the image list model being a list of MemberGroup, as the
        // tests above use it.
        return (ArrayList<MemberGroup>) Window.GUI.imageList.getModel();
    }

    private static List<String> boxes() {
        ArrayList<String> names = new ArrayList<String>();
        for (MemberGroup g : groups()) {
            names.add(g.getName());
        }
        return names;
    }

    private static List<String> lines(Project project) throws Exception {
        File file = project.getMemberGroupFile();
        // A missing file counts as no groups, so waitFor can poll before the first write and after
        // the last group is deleted.
        return file.isFile() ? Files.readAllLines(file.toPath()) : List.of();
    }

    private static List<Integer> iconWidths(Container c) {
        // Collects, depth first, the icon widths of every JLabel in c and in all its descendants.
        ArrayList<Integer> widths = new ArrayList<Integer>();
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && ((JLabel) child).getIcon() != null) {
                widths.add(((JLabel) child).getIcon().getIconWidth());
            }
            if (child instanceof Container) {
                widths.addAll(iconWidths((Container) child));
            }
        }
        return widths;
    }

    private static Component card() {
        // Returns the first visible child of the tool panel, which is the card shown, or null if
        // none is visible.
        for (Component c : Window.GUI.toolPanel.getComponents()) {
            if (c.isVisible()) {
                return c;
            }
        }
        return null;
    }

    /** Opens the widget's group menu, which sets its items for the chosen group, and hides it. */
    private static JPopupMenu groupMenu() throws Exception {
        // After the click, the popup is the first element of MenuSelectionManager's selected path.
        // Clearing the path closes the popup, and the same JPopupMenu object is still used to find
        // items.
        return TestApp.onEdt(() -> {
            ((AbstractButton) tip(Window.GUI.imageGroups, "Manage groups")).doClick();
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return menu;
        });
    }

    private static JMenuItem item(JPopupMenu menu, String label) {
        return (JMenuItem) TestApp.button(menu, label);
    }

    /** The component with the tool tip, for the icon buttons. */
    private static JComponent tip(Container c, String tip) {
        // Searches depth first and returns the first match in component order, or null. A subtree
        // that contains a match is searched twice, once to test it and once to return the result.
        for (Component child : c.getComponents()) {
            if (child instanceof JComponent && tip.equals(((JComponent) child).getToolTipText())) {
                return (JComponent) child;
            }
            if (child instanceof Container && tip(((Container) child), tip) != null) {
                return tip((Container) child, tip);
            }
        }
        return null;
    }
}
