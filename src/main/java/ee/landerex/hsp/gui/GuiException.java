package ee.landerex.hsp.gui;

import ee.landerex.hsp.main.Main;

import javax.swing.SwingUtilities;

/**
 * Subclass of Exception that displays and logs its message in the EDT.
 *
 */
public class GuiException extends RuntimeException {
    private String message;
    
    /**
    * Creates a new exception with the given message.
    * @param message log message
    */
    public GuiException(String message) {
        super(message);
    }
    
    @Override
    public String toString() {
        // Every call to toString shows an error dialog and writes a log entry, so calling it more
        // than once repeats both.
        message = super.toString();
        // GUI work is posted to the event dispatch thread, so the exception can be turned into
        // text on any thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Window.GUI.window.displayError(message);
                Main.log(message);
            }
        });
        return message;
    }
    
}
