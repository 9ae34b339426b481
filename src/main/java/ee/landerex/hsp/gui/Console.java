/*
 * Shows a read-only, word-wrapping log window; each addLine call appends one timestamped line and
 * scrolls to the bottom.
 */
package ee.landerex.hsp.gui;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The console window
 *
 */
public class Console extends JFrame {

   // Variables declaration                     
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
    // End of variables declaration                   

    /** 
     * Creates new console window 
     */
    public Console() {
        initComponents();
    }
    
    /**
     * Adds a line to the console
     * @param line line to be added in the console  
     */
    public void addLine(String line) {
        // Each entry is the current time in dd.MM.yyyy HH:mm:ss form, then ": ", the given text
        // and a newline.
        jTextArea1.append(
                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + ": "  
                + line + "\n");
        
        //Scroll down
        JScrollBar vertical = jScrollPane1.getVerticalScrollBar();
        // Moving the vertical bar to its maximum keeps the newest line in view after each append.
        vertical.setValue(vertical.getMaximum());
    }

     
    
                      
    /**
     * Must run before addLine, which uses both of the fields created here.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();

        setTitle("Console Log");
        // pack() below sizes the frame from this preferred size of 512 by 288 pixels.
        setPreferredSize(new java.awt.Dimension(512, 288));


        // Read-only, so the log text can change only through addLine.
        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setFont(Window.GUI.defaultFont);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setDisabledTextColor(java.awt.Color.WHITE);
        jScrollPane1.setViewportView(jTextArea1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
        );

        pack();
    }                         


                   
}
