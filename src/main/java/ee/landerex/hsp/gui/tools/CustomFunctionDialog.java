/*
 * Lets the user edit one function expression in a wrapped text area inside a modal dialog. The
 * usual order is setFunction, then setVisible(true), which blocks because the dialog is modal;
 * once the caller's Ok listener hides it, getFunction returns the edited text.
 */
package ee.landerex.hsp.gui.tools;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

/**
 * Modal dialog for editing one function expression. The caller adds the listener of the Ok
 * button, which reads the text and hides the dialog.
 */
public class CustomFunctionDialog extends JDialog {

    public CustomFunctionDialog(JFrame parent) {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Replaces the whole text, so it is called before showing the dialog to edit an existing
     * expression.
     */
    public void setFunction(String function) {
        functionArea.setText(function);
    }

    /**
     * Returns the text exactly as typed, with no trimming or checking; line wrapping is only
     * visual and adds no line breaks.
     */
    public String getFunction() {
        return functionArea.getText();
    }

    public JButton getOkButton() {
        return okButton;
    }

    private void initComponents() {

        // Six rows by forty columns sets the preferred size that pack uses for the dialog.
        functionArea = new JTextArea(6, 40);
        functionScrollPane = new JScrollPane(functionArea);
        okButton = new JButton("Ok");

        setTitle("Function");
        functionArea.setLineWrap(true);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane stretches to any width while the Ok button keeps its own size, aligned
        // to the right edge under it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(functionScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(okButton))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(functionScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okButton)
                .addContainerGap())
        );

        pack();
    }

    private JTextArea functionArea;
    private JScrollPane functionScrollPane;
    private JButton okButton;
}
