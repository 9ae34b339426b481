/*
 * Checks the main window and its menus against the files the program keeps. The tests cover the
 * window's parts and the configuration written at start, where the configuration file lives when
 * the program folder's name has a plus sign, the preferences dialog's Ok and Cancel, the console,
 * and the About dialog. Menu items are found by menu and item text and clicked through
 * TestApp.later; TestApp.dialog, answer and sync then drive the dialog that opens.
 */
package ee.landerex.hsp.gui;

import static ee.landerex.hsp.TestApp.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.config.Configuration;
import ee.landerex.hsp.config.ConfigurationIO;
import ee.landerex.hsp.main.Main;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pushingpixels.substance.api.skin.SkinInfo;

public class WindowTest {

    /**
     * JUnit's temporary folder, used as a new root folder and to hold a link to the program
     * folder.
     */
    @TempDir
    Path dir;

    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Searches the menu bar by menu text, then by item text; a missing item fails the test with an
     * AssertionError that names the path.
     */
    private static JMenuItem menuItem(String menu, String item) {
        for (int i = 0; i < Window.GUI.window.getJMenuBar().getMenuCount(); i++) {
            JMenu m = Window.GUI.window.getJMenuBar().getMenu(i);
            if (m.getText().equals(menu)) {
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j).getText().equals(item)) {
                        return m.getItem(j);
                    }
                }
            }
        }
        throw new AssertionError(menu + " > " + item);
    }

    private static void open(final String menu, final String item) {
        // The click goes through TestApp.later instead of onEdt, since an item may open a dialog
        // that the test then reads and answers.
        TestApp.later(new Runnable() {
            public void run() {
                menuItem(menu, item).doClick();
            }
        });
    }

    @Test
    public void startShowsTheWindowAndWritesTheConfigurationTheNextStartReads() throws Exception {
        assertEquals("HSP Project Manager", Window.GUI.window.getTitle());
        assertTrue(Window.GUI.projectList.isShowing());
        assertTrue(Window.GUI.workspace.isShowing());
        assertTrue(Window.GUI.toolPanel.isShowing());
        Configuration config = TestApp.model().getConfig();
        // The start wrote Configuration.FILE; loading it gives the same root folder, and each
        // folder the configuration names exists.
        assertTrue(Configuration.FILE.isFile());
        assertEquals(config.getRootFolder().getAbsoluteFile(), ConfigurationIO.loadConfiguration().getRootFolder().getAbsoluteFile());
        for (File folder : new File[]{config.getProjectsFolder(), config.getCamerasFolder(),
                config.getPalettesFolder(), config.getSkyModelPresetsFolder()}) {
            assertTrue(folder.isDirectory(), folder.getPath());
        }
    }

    @Test
    public void aProgramFolderWithAPlusSignHoldsTheConfigurationFile() throws Exception {
        // The folder the compiled classes were loaded from.
        File classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // A symbolic link named "hsp+1" gives a program folder with a plus sign in its name
        // without copying the classes.
        Path folder = Files.createSymbolicLink(dir.resolve("hsp+1"), classes.toPath());
        // Loads the program's own classes again from that folder, as a start from there does.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {folder.toUri().toURL()}, getClass().getClassLoader()) {
            // Loads child-first for the program's own packages. Classes under ee.landerex. are
            // defined again from the link, so Configuration's static FILE is worked out for that
            // folder; all other classes come from the parent.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : name.startsWith("ee.landerex.") ? findClass(name) : super.loadClass(name, resolve);
                }
            }
        }) {
            Object file = loader.loadClass(Configuration.class.getName()).getField("FILE").get(null);
            assertEquals(new File(folder.toFile(), "configuration.conf"), file);
        }
    }

    @Test
    public void preferencesOkSavesRootDcrawAndSkinAndCancelChangesNothing() throws Exception {
        // The original root, dcraw path and skin, restored in finally so later tests see the start
        // configuration.
        final Configuration config = TestApp.model().getConfig();
        final File root = config.getRootFolder();
        final File dcraw = config.getDcrawExecutable();
        final SkinInfo skin = config.getSkin();
        try {
            open("Edit", "Preferences");
            final JDialog dialog = TestApp.dialog();
            final File newRoot = dir.toFile();
            SkinInfo chosen = TestApp.onEdt(() -> {
                JComboBox skins = find(dialog, JComboBox.class);
                assertTrue(skins.getItemCount() > 1);
                // The skin list starts on the current skin, and its renderer shows a skin by its
                // display name.
                assertEquals(skin, skins.getSelectedItem());
                SkinInfo first = (SkinInfo) skins.getItemAt(0);
                assertEquals(first.getDisplayName() + "\n", TestApp.text(skins.getRenderer()
                        .getListCellRendererComponent(new JList(), first, 0, false, false)));
                // Chooses a skin other than the current one: index 1 if index 0 is selected,
                // otherwise index 0.
                skins.setSelectedIndex(skins.getSelectedIndex() == 0 ? 1 : 0);
                assertTrue(TestApp.text(dialog).contains(dcraw.getPath()));
                // The root text field is the one whose text is the current root path.
                field(dialog, root.getPath()).setText(newRoot.getPath());
                TestApp.button(dialog, "Ok").doClick();
                return (SkinInfo) skins.getSelectedItem();
            });
            // Ok writes the configuration file with the new root, the unchanged dcraw path and the
            // chosen skin; the new root also gets its Projects and Sky models folders.
            Configuration saved = ConfigurationIO.loadConfiguration();
            assertEquals(newRoot, saved.getRootFolder());
            assertEquals(dcraw.getAbsoluteFile(), saved.getDcrawExecutable().getAbsoluteFile());
            assertEquals(chosen.getClassName(), saved.getSkin().getClassName());
            assertNotEquals(skin.getClassName(), saved.getSkin().getClassName());
            assertTrue(new File(newRoot, "Projects").isDirectory());
            assertTrue(new File(newRoot, "Sky models").isDirectory());
            // A project created after the change shows in the project list, so the list follows
            // the new root.
            TestApp.controller().createProject("in-new-root");
            assertTrue(listed("in-new-root"));

            open("Edit", "Preferences");
            final JDialog again = TestApp.dialog();
            TestApp.onEdt(() -> {
                // Cancel after changing the root leaves both the file and the in-memory
                // configuration at the new root.
                field(again, newRoot.getPath()).setText(root.getPath());
                TestApp.button(again, "Cancel").doClick();
                return null;
            });
            assertEquals(newRoot, ConfigurationIO.loadConfiguration().getRootFolder());
            assertEquals(newRoot, config.getRootFolder());
        } finally {
            // Puts back root and skin, saves them, and gives the project list the model's list
            // again.
            config.setRootFolder(root);
            config.setSkin(skin);
            ConfigurationIO.saveConfiguration(config);
            TestApp.onEdt(() -> {
                Window.GUI.projectList.setModel(TestApp.model().getProjectList());
                return null;
            });
        }
    }

    @Test
    public void loggedLinesReachTheConsole() throws Exception {
        open("View", "Display console");
        // Two syncs let the logged line reach the console; the console is hidden again afterwards
        // so it does not stay open for other tests.
        Main.log("Created project console-test");
        TestApp.sync();
        TestApp.sync();
        assertTrue(Window.GUI.console.isShowing());
        assertTrue(TestApp.text(Window.GUI.console.getContentPane()).contains("Created project console-test"));
        TestApp.onEdt(() -> {
            Window.GUI.console.setVisible(false);
            return null;
        });
    }

    @Test
    public void aboutShowsTheNameAndCloses() throws Exception {
        open("View", "About");
        JDialog about = TestApp.dialog();
        // answer presses Close and returns the dialog's text, which must hold the program's name.
        assertTrue(TestApp.answer("Close").contains("HSP Project Manager"));
        TestApp.sync();
        assertFalse(about.isShowing());
    }

    private static boolean listed(String name) {
        // Project names are matched with toString on the project list's model.
        javax.swing.ListModel projects = find(Window.GUI.projectList, JList.class).getModel();
        for (int i = 0; i < projects.getSize(); i++) {
            if (projects.getElementAt(i).toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The first text field of a component tree that shows the text. */
    private static JTextField field(Component c, String text) {
        // Depth first: c's first text field is returned when it holds the text; otherwise each
        // child is searched in turn, and null means none matched.
        JTextField first = find(c, JTextField.class);
        if (first == null || text.equals(first.getText())) {
            return first;
        }
        for (Component child : ((Container) c).getComponents()) {
            JTextField found = field(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
