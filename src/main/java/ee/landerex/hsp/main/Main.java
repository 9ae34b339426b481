/*
 * Starts the application: it sets up a splash screen, adds a log file, builds the Model, the
 * ConsoleTool and the Controller and wires them together, then opens the Swing window. The splash
 * fields are filled once by initSplash and reused by every updateSplashStatus call, including the
 * calls the Model constructor makes while loading. Messages sent through log always reach the Java
 * logger, and they reach the GUI console only after Window.GUI has been set.
 */
package ee.landerex.hsp.main;

import ee.landerex.hsp.config.Configuration;
import ee.landerex.hsp.console.ConsoleTool;
import ee.landerex.hsp.gui.Window;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;

public class Main {

    /**
     * Taken once when the class loads; the graphics, metrics and size fields below are derived
     * from it in initSplash.
     */
    private static final SplashScreen splash = SplashScreen.getSplashScreen();
    private static Graphics2D splashGraphics;
    private static int splashStringHeight;
    private static FontMetrics splashFontMetrics;
    private static int splashWidth;
    private static int splashHeight;
    private static Model model;
    private static Controller controller;
    private static ConsoleTool ctool;
    private static final Logger logger = Logger.getLogger(Main.class.getName());

    public static void main(String[] args) {
        
        // Must run before any updateSplashStatus call, including those inside new Model(), because
        // they draw with the graphics and metrics set here.
        initSplash();
        updateSplashStatus("Initializing logger");

        try {
            // The second argument makes the handler append to errors.log in the jar directory
            // across runs; if the file cannot be opened, the failure is only logged and startup
            // goes on without it.
            logger.addHandler(new FileHandler(Configuration.getJarDir() + "/errors.log", true));
        } catch (IOException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The Model is built first because its constructor loads everything, and the ConsoleTool
        // and Controller are then handed it; the ConsoleTool and Controller also get references to
        // each other.
        model = new Model();
        ctool = new ConsoleTool();
        ctool.setModel(model);
        controller = new Controller();
        ctool.setController(controller);
        controller.setModel(model);
        controller.setCtool(ctool);
        updateSplashStatus("Starting GUI components");

        // The skin is applied and the window is built on the event dispatch thread, using the skin
        // class named in the configuration that the Model loaded.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                SubstanceLookAndFeel.setSkin(model.getConfig().getSkin().getClassName());
                Window window = new Window(controller, model);
                window.setVisible(true);
            }
        });

    }
    
    // Appends a message to the GUI console on the event dispatch thread
    static class LoggerThread implements Runnable {
        private String message;
        
        public LoggerThread(String message) {
            this.message = message;
        }
        
        @Override
        public void run() {
            Window.GUI.console.addLine(message);
        }
    }

    /**
     * Synchronized on the Main class; messages logged before Window.GUI exists go only to the
     * logger, and later ones are also queued to the console on the event dispatch thread.
     */
    public static synchronized void log(String message) {
        Logger.getLogger(Main.class.getName()).log(Level.INFO, message, (Object) null);
        if (Window.GUI != null) {
            SwingUtilities.invokeLater(new LoggerThread(message));
        }
    }

    private static void initSplash() {
        Rectangle bounds = splash.getBounds();
        splashWidth = bounds.width;
        splashHeight = bounds.height;
        splashGraphics = splash.createGraphics();
        splashGraphics.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        Font font = new Font("Verdana", Font.PLAIN, 10);
        splashGraphics.setFont(font);
        splashFontMetrics = splashGraphics.getFontMetrics(font);
        // Line height, used by updateSplashStatus to place the text baseline.
        splashStringHeight = splashFontMetrics.getHeight();
    }

    /**
     * Paints over a strip from 20 pixels above the bottom edge to erase the previous status, then
     * centres the new text; e.g. width 400 and text width 100 give x = 150, and height 300 with
     * line height 12 gives baseline y = 289.
     */
    public static void updateSplashStatus(String status) {
        splashGraphics.setColor(new Color(57, 57, 57));
        splashGraphics.fillRect(0, splashHeight - 20, splashWidth, splashHeight);
        splashGraphics.setColor(new Color(225, 225, 225, 100));
        splashGraphics.drawString(status,
                splashWidth / 2 - splashFontMetrics.stringWidth(status) / 2,
                splashHeight - splashStringHeight / 2 - 5);
        // Nothing drawn above appears on the splash until this is called.
        splash.update();
    }
}
