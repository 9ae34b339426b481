package ee.landerex.hsp.gui;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/** 
 * Subclass of SwingWorker to run time-consuming operations in the background
 *  with a progress bar.
 *  
 */
public abstract class ProgressBarTask extends SwingWorker<Void,Void> {
    
    /**
     * Errors gathered during runTask and shown together once the task is done.
     */
    private ArrayList<String> errors = new ArrayList<String>();
    private StringBuilder errorString;

    /**
     * Creates new ProgressBarTask
     */
    public ProgressBarTask() {
    } 
    
    /** Initiates the background task, should be implemented in overriding class */
    public abstract void runTask();
    
    /**
     * Runs after task is complete. Does nothing by default.
     */
    public void taskComplete() {}

    /** Adds error message that has occured during task. */
    protected final void addError(String message) {
        this.errors.add(message);
    }
    
    /** Not to be used by subclass, therefore final. */
    @Override
    protected final Void doInBackground() throws Exception {
        //Run the background task
        runTask();
        return null;
    }

     /** Not to be used by subclass, therefore final */
    @Override
    public final void done() {     
        // Old and new values differ, so this event always fires; it tells a ProgressBar to close
        // even if progress never reached 100.
        firePropertyChange("progress",  0, 100);
        if(!errors.isEmpty()) {
            //show error
            this.errorString = new StringBuilder();
            for(String error:errors) {
                // All errors are joined into one dialog, one message per line.
                this.errorString.append(error).append("\n");
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {             
                    Window.GUI.window.displayError(errorString.toString());
                }
            });
        }
        // Runs after the completion event and error handling have been started.
        taskComplete();
    }
    
}
