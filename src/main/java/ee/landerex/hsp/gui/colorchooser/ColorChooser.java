package ee.landerex.hsp.gui.colorchooser;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Dialog holding a colour chooser and a submit button.
 */
public class ColorChooser extends JDialog {

    protected JColorChooser colorChooser = new JColorChooser();
    protected JButton submitButton = new JButton("Ok");

    public ColorChooser(JFrame parent) {
        super(parent);
    }
}
