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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
}
