package ee.landerex.hsp.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * Module, shown as modal dialog while background task is running
 *
 */
public class ProgressBar extends JDialog implements PropertyChangeListener {
    private SwingWorker task = null;
    /**
     * A single thread runs the task; the pool is shut down when the task finishes, so each
     * ProgressBar runs only one task.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(1);
    private JProgressBar progressBar;

    /** Creates new ProgressBar 
     * @param task ProgressBarTask to be shown in the progress bar*/
    public ProgressBar(ProgressBarTask task) {
        // Modal and owned by the main window, so the rest of the GUI is blocked while the task
        // runs.
        super(Window.GUI.window, true);
        setUndecorated(true);
        initComponents();
        //Listen to the task's progress
        this.task = task;
        this.task.addPropertyChangeListener(this);
    }
    
    /** 
     * Executes progress bar and task executed in thread executor 
     */
    public void executeTask() {
        setLocationRelativeTo(getParent());
        // The task must be submitted before setVisible, because showing the modal dialog blocks
        // this call until the dialog is disposed.
        threadPool.execute(task);
        setVisible(true);
    }
    
    /**
     * Indeterminate set to true will make progress bar to bounce side-to-side without actual
     * progress indication
     * @param indeterminate set to true or false
     * @param status status text displayed
     */
    public void setIndeterminate(boolean indeterminate, String status) {
        this.progressBar.setIndeterminate(indeterminate);
        // Percentage text is hidden while indeterminate unless a status string is given.
        this.progressBar.setStringPainted(!indeterminate);
        
        if(indeterminate && status!=null) {
            this.progressBar.setStringPainted(true);
            this.progressBar.setString(status);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        if(pce.getPropertyName().equals("progress")) {
            // Mirrors the task's progress, which SwingWorker keeps in 0..100.
            progressBar.setValue(task.getProgress());
            // The final "progress" event fired from done() closes the dialog and stops the thread
            // pool.
            if(task.isDone() || task.isCancelled()) {
                //Task finished
                this.dispose();
                threadPool.shutdown();
            }
        }
    }

    ///////////////////// UI Components \\\\\\\\\\\\\\\\\\\\\\\

      
                            
    private void initComponents() {

        progressBar = new JProgressBar();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Height is held at 20 while the width may grow.
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        setMinimumSize(new Dimension(240, 20));
        setModal(true);
        getContentPane().setLayout(new GridLayout(1, 0));

        progressBar.setFont(Window.GUI.titleFont);
        progressBar.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        progressBar.setStringPainted(true);
        getContentPane().add(progressBar);

        pack();
    }

}
