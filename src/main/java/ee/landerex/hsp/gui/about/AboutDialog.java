/*
 * Builds a fixed-size modal dialog with the program title in a padded label and a Close button
 * beneath it. The title text and font are read from Window, so Window.GUI must already exist when
 * the dialog is built.
 */
package ee.landerex.hsp.gui.about;

import ee.landerex.hsp.gui.Window;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Modal dialog showing the program's name.
 */
public class AboutDialog extends JDialog {

    public AboutDialog(JFrame parent) {
        // The true argument makes the dialog modal, so showing it blocks the caller until it is
        // closed.
        super(parent, true);
        initComponents();
        // Runs after initComponents, because centring on the parent uses the size that pack has
        // just set.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        JLabel titleLabel = new JLabel(Window.title, SwingConstants.CENTER);
        JButton closeButton = new JButton("Close");
        JPanel buttonPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About");
        setResizable(false);

        titleLabel.setFont(Window.GUI.titleFont);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(30, 40, 30, 40));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonPanel.add(closeButton);

        getContentPane().add(titleLabel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }
}
