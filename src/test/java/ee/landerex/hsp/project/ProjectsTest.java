/*
 * Drives the Swing window through TestApp helpers to test project commands: creating, opening,
 * saving comments, renaming (also to a name with a slash) and deleting, plus the errors shown when
 * dcraw is missing or the closed project's file cannot be written. Menu commands are started with
 * TestApp.later because they open dialogs, which input and press then answer; waitFor polls until
 * the title or project list reflects the change. Several tests switch projects, so each makes its
 * own projects with TestApp.newProject and restores any configuration it alters.
 */
package ee.landerex.hsp.project;

import static ee.landerex.hsp.TestApp.find;
import static ee.landerex.hsp.TestApp.input;
import static ee.landerex.hsp.TestApp.open;
import static ee.landerex.hsp.TestApp.press;
import static ee.landerex.hsp.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.config.Configuration;
import ee.landerex.hsp.gui.Window;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ProjectsTest {

    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    @Test
    public void newProjectMakesItsFoldersListsAndOpensItAndAnExistingNameIsRefused() throws Exception {
        String name = TestApp.unique("new");
        // Started later because the command opens a modal name dialog, which input then fills.
        TestApp.later(() -> menu("New project").doClick());
        input(name);
        waitFor(() -> (Window.title + ": " + name).equals(Window.GUI.window.getTitle()));
        File folder = new File(TestApp.model().getConfig().getProjectsFolder(), name);
        // Each new project gets these five subfolders.
        for (String sub : new String[] {"info", "raw", "calibrate", "manipulate", "export"}) {
            assertTrue(new File(folder, sub).isDirectory(), sub);
        }
        // Loading from disk shows the project file was written with the given name.
        assertEquals(name, ProjectIO.loadProject(folder).getName());
        assertTrue(names().contains(name));

        TestApp.later(() -> menu("New project").doClick());
        input(name);
        // press answers the error dialog, and the text it returns must carry the refusal.
        assertTrue(press("OK").contains("Unable to create project: name already exists"));
        TestApp.sync();
        // After the event queue is synced, the refused duplicate has not changed which project is
        // open.
        assertEquals(name, TestApp.model().getSelectedProject().getName());
    }

    @Test
    public void openingShowsTheProjectAndCommentsAreSavedOnCloseAndWhenTheWindowCloses() throws Exception {
        Project first = TestApp.newProject();
        // One imported image, so the Import filter button reads "Import (1)".
        TestApp.controller().importToProject(first, TestApp.resource("sky.dng"));
        Project second = TestApp.newProject();
        open(first);
        assertEquals(Window.title + ": " + first.getName(), Window.GUI.window.getTitle());
        for (String count : new String[] {"Import (1)", "Manipulate (0)", "Export (0)"}) {
            assertNotNull(TestApp.button(Window.GUI.filterPanel, count), count);
        }
        assertSame(Window.GUI.widgetPanel, Window.GUI.imageGroups.getParent());
        // The image groups panel sits inside the widget panel, whose preferred height is 90.
        assertEquals(90, Window.GUI.widgetPanel.getPreferredSize().height);

        type("first note");
        open(second);
        // Opening another project saves the comments of the one it closes.
        assertEquals("first note", ProjectIO.loadProject(first.getProjectFolder()).getComments());
        type("second note");
        TestApp.onEdt(() -> {
            for (WindowListener l : Window.GUI.window.getWindowListeners()) {
                // Only the application's own listeners are called, and directly, so its close
                // handling runs without a real close event being dispatched.
                if (l.getClass().getName().startsWith("ee.landerex")) {
                    l.windowClosing(new WindowEvent(Window.GUI.window, WindowEvent.WINDOW_CLOSING));
                }
            }
            return null;
        });
        assertEquals("second note", ProjectIO.loadProject(second.getProjectFolder()).getComments());
        type("third note");
        TestApp.onEdt(() -> {
            // Clearing the list selection closes the open project, which also saves its comments.
            find(Window.GUI.projectList, JList.class).clearSelection();
            return null;
        });
        assertEquals("third note", ProjectIO.loadProject(second.getProjectFolder()).getComments());
    }

    @Test
    public void renameAndDeleteChangeTheSelectedProjectsFolderAndTheList() throws Exception {
        Project project = TestApp.newProject();
        File old = project.getProjectFolder();
        open(project);
        String name = TestApp.unique("renamed");
        TestApp.later(() -> menu("Rename project").doClick());
        input(name);
        waitFor(() -> (Window.title + ": " + name).equals(Window.GUI.window.getTitle()));
        // The renamed folder sits beside the old one and keeps its subfolders, as the raw check
        // shows.
        File renamed = new File(old.getParentFile(), name);
        assertFalse(old.exists());
        assertEquals(name, ProjectIO.loadProject(renamed).getName());
        assertTrue(new File(renamed, "raw").isDirectory());
        assertTrue(names().contains(name) && !names().contains(old.getName()));

        TestApp.later(() -> menu("Delete project").doClick());
        // The delete confirmation names the project being deleted.
        assertTrue(press("Yes").contains(name));
        waitFor(() -> !renamed.exists() && !names().contains(name));
    }

    @Test
    public void aNameWithASlashRenamesTheProjectWithinTheProjectsFolder() throws Exception {
        open(TestApp.newProject());
        String name = TestApp.unique("site") + "/north";
        TestApp.later(() -> menu("Rename project").doClick());
        input(name);
        waitFor(() -> (Window.title + ": " + name).equals(Window.GUI.window.getTitle()));
        assertTrue(names().contains(name));
        // The project folder's parent is still the projects folder, so the slash does not split
        // the name into nested folders.
        assertEquals(TestApp.model().getConfig().getProjectsFolder(),
                TestApp.model().getSelectedProject().getProjectFolder().getParentFile());
    }

    @Test
    public void aProjectDcrawCannotReadIsLeftClosedWithAnError() throws Exception {
        Project project = TestApp.newProject();
        // With a raw file present, opening the project needs dcraw.
        Files.copy(TestApp.resource("sky.dng").toPath(), new File(project.getRawFolder(), "sky.dng").toPath());
        Configuration config = TestApp.model().getConfig();
        File dcraw = config.getDcrawExecutable();
        // The executable is pointed at a file that does not exist; the finally block restores it
        // so later tests can still run dcraw.
        config.setDcrawExecutable(new File(dcraw.getParentFile(), "no-dcraw"));
        try {
            select(project);
            assertTrue(press("OK").contains("Unable to open project"));
        } finally {
            config.setDcrawExecutable(dcraw);
        }
        // After the failure neither the model nor the list has a selected project and the title
        // shows no project name.
        assertNull(TestApp.model().getSelectedProject());
        assertNull(Window.GUI.projectList.getSelectedProject());
        assertEquals(Window.title, Window.GUI.window.getTitle());
    }

    @Test
    public void aFailedSaveOfTheClosedProjectIsShown() throws Exception {
        Project first = TestApp.newProject();
        Project second = TestApp.newProject();
        open(first);
        File conf = new File(first.getProjectFolder(), "project.conf");
        // Replacing project.conf with a folder of that name makes saving the closing project fail.
        assertTrue(conf.delete() && conf.mkdir());
        select(second);
        assertTrue(press("OK").contains("Unable to save project"));
        // The failed save is reported but the selection still moves to the second project.
        waitFor(() -> TestApp.model().getSelectedProject() == second);
        conf.delete();
        // The folder is removed and the project saved so its file exists again.
        TestApp.controller().saveProject(first);
    }

    /** Selects the project in the project list without waiting, as a dialog may open. */
    static void select(Project project) {
        TestApp.later(() -> find(Window.GUI.projectList, JList.class).setSelectedValue(project, true));
    }

    /** Types into the comments box of the open project. */
    static void type(String text) throws Exception {
        TestApp.onEdt(() -> {
            JTextArea area = find(Window.GUI.projectList, JTextArea.class);
            area.setText(text);
            // setText sends no key event, so a key release follows for anything on the box that
            // reacts to typing.
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_E, 'e'));
            return null;
        });
    }

    static ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<String>();
        for (Object p : TestApp.model().getProjectList().toArray()) {
            names.add(((Project) p).getName());
        }
        return names;
    }

    static JMenuItem menu(String label) {
        // Only the first menu of the bar is searched; a missing label fails the test with that
        // label.
        JMenu file = Window.GUI.window.getJMenuBar().getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++) {
            if (label.equals(file.getItem(i).getText())) {
                return file.getItem(i);
            }
        }
        throw new AssertionError(label);
    }
}
