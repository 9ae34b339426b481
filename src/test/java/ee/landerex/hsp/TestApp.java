package ee.landerex.hsp;

import ee.landerex.hsp.camera.CameraConfiguration;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.main.Main;
import ee.landerex.hsp.main.Model;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.project.Project;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the program once per test JVM, as Main does, with dcraw from the PATH, and offers the
 * steps the tests share.
 */
public final class TestApp {

    private static int counter;

    private TestApp() {
    }

    public static synchronized void start() throws Exception {
        if (Window.GUI.window == null) {
            Main.main(new String[0]);
            long end = System.currentTimeMillis() + 30000;
            while ((Window.GUI.window == null || !Window.GUI.window.isShowing())
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            model().getConfig().setDcrawExecutable(new File("/usr/bin/dcraw"));
        }
        sync();
    }

    public static Model model() {
        return Window.GUI.getModel();
    }

    public static Controller controller() {
        return Window.GUI.getController();
    }

    /** A name not used by an earlier test or run. */
    public static synchronized String unique(String prefix) {
        return prefix + "-" + System.currentTimeMillis() + "-" + (counter++);
    }

    public static Project newProject() throws Exception {
        return controller().createProject(unique("project"));
    }

    /** A new project with the raw files imported. */
    public static Project projectWith(File... raws) throws Exception {
        Project project = newProject();
        for (File raw : raws) {
            controller().importToProject(project, raw);
        }
        controller().reloadProjectMemberList(project);
        return project;
    }

    /**
     * A new project holding the test image sky.dng, imported and calibrated with a profile that
     * fits it; the member is under Manipulate.
     */
    public static Member calibratedMember() throws Exception {
        Project project = newProject();
        controller().importToProject(project, resource("sky.dng"));
        controller().reloadProjectMemberList(project);
        Member member = project.getMemberList().get(0);
        controller().calibrate(project, member, profile(), "");
        return member;
    }

    /** A camera profile that fits sky.dng. */
    public static CameraConfiguration profile() {
        CameraConfiguration profile = new CameraConfiguration();
        profile.setCenterX(128);
        profile.setCenterY(128);
        profile.setRadius(115);
        profile.setOutputRadius(100);
        return profile;
    }

    /** A file of src/test/resources. */
    public static File resource(String name) {
        return new File("src/test/resources/" + name);
    }

    /** Waits until the event queue has run everything queued so far. */
    public static void sync() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    public static <T> T onEdt(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception ex) {
                    error.set(ex);
                }
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Runs the action on the event queue without waiting, for actions that open a modal dialog. */
    public static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Waits for a showing dialog, up to ten seconds. */
    public static JDialog dialog() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog showed");
    }

    /** The texts of the labels, text fields and option pane messages of a component tree. */
    public static String text(Component c) {
        StringBuilder s = new StringBuilder();
        if (c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof String) {
            s.append(((JOptionPane) c).getMessage()).append('\n');
        }
        if (c instanceof JLabel) {
            s.append(((JLabel) c).getText()).append('\n');
        }
        if (c instanceof JTextComponent) {
            s.append(((JTextComponent) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                s.append(text(child));
            }
        }
        return s.toString();
    }

    /** Finds a button of a component tree by its text. */
    public static AbstractButton button(Component c, String label) {
        if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton b = button(child, label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Waits for a dialog, returns its text and presses the button with the given label. */
    public static String answer(final String label) throws Exception {
        final JDialog d = dialog();
        return onEdt(new Callable<String>() {
            public String call() {
                String text = text(d);
                button(d, label).doClick();
                return text;
            }
        });
    }

    /** The first component of the type in a component tree, the root included, depth first. */
    public static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Reads a private field declared by the owner's class. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Checks the condition on the event queue until it holds, up to a minute. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Selects the project in the project list, which opens it, and waits until it is selected. */
    public static void open(final Project project) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                find(Window.GUI.projectList, JList.class).setSelectedValue(project, true);
                return null;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return model().getSelectedProject() == project;
            }
        });
    }

    /** Waits for a showing dialog that has a button with the label (progress bars have none). */
    public static JDialog dialog(final String label) throws Exception {
        final JDialog[] found = new JDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && button(w, label) != null) {
                        found[0] = (JDialog) w;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits for a dialog with the button, presses it, lets the queue run and returns its text. */
    public static String press(final String label) throws Exception {
        final JDialog d = dialog(label);
        String shown = onEdt(new Callable<String>() {
            public String call() {
                String text = text(d);
                button(d, label).doClick();
                return text;
            }
        });
        sync();
        return shown;
    }

    /** Waits for an input dialog, types the text into its field and presses OK. */
    public static void input(final String text) throws Exception {
        final JDialog d = dialog("OK");
        onEdt(new Callable<Object>() {
            public Object call() {
                find(d, JTextField.class).setText(text);
                button(d, "OK").doClick();
                return null;
            }
        });
        sync();
    }
}
