package ee.landerex.hsp.gui.colorchooser;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.plaf.basic.BasicColorChooserUI;

/**
 * Dialog holding a colour chooser and a submit button. Subclasses listen to both.
 */
public class ColorChooser extends JDialog {

    public ColorChooser(JFrame parent) {
        super(parent);
        initComponents();
    }

    private void initComponents() {

        colorChooser = new JColorChooser() {
            // Substance's colour chooser UI fails to build on this Java, so the basic one is used.
            @Override
            public void updateUI() {
                setUI(new BasicColorChooserUI());
            }
        };
        submitButton = new JButton();

        setTitle("Choose colour");
        submitButton.setText("Ok");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(colorChooser)
            .addComponent(submitButton)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(colorChooser)
            .addComponent(submitButton)
        );
        pack();
    }

    protected JColorChooser colorChooser;
    protected JButton submitButton;
}
