package ee.landerex.hsp.gui.tools;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * Dialog for editing one function expression.
 */
public class CustomFunctionDialog extends JDialog {

    private JTextArea functionArea = new JTextArea();
    private JButton okButton = new JButton("Ok");

    public CustomFunctionDialog(JFrame parent) {
        super(parent, true);
    }

    public void setFunction(String function) {
        functionArea.setText(function);
    }

    public String getFunction() {
        return functionArea.getText();
    }

    public JButton getOkButton() {
        return okButton;
    }
}
