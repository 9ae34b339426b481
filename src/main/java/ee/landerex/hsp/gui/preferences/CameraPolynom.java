/*
 * Swing panel that shows a fourth-degree polynomial as five text fields, laid out from x^4 down to
 * the constant and separated by HTML labels with superscript powers. The fields are also kept in
 * an array indexed by power, so setCoefficients and getCoefficients move values between that array
 * and a PolynomCoefficientList by index, parsing text back to doubles on read.
 */
package ee.landerex.hsp.gui.preferences;

import ee.landerex.hsp.camera.PolynomCoefficientList;
import ee.landerex.hsp.gui.GuiException;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CameraPolynom extends JPanel {

    /**
     * Element i holds the coefficient of x^i, so element 0 is the x0 field and element 4 is the x4
     * field; this is the reverse of the on-screen order.
     */
    private JTextField[] coefficients;

    /** Creates new form CameraPolynom */
    public CameraPolynom() {
        initComponents();
        
        // Built only after initComponents, because every x field is null until then.
        coefficients = new JTextField[]{x0, x1, x2, x3, x4};
    }
    
    public void setCoefficients(PolynomCoefficientList coefficients) {
        // Writes each list entry into the field of the same power, e.g. entry 2 with value 1.5
        // puts "1.5" in the x^2 field.
        for(int i = 0; i < coefficients.getSize(); i++) {
            this.coefficients[i].setText(Double.toString(coefficients.get(i)));
        }
    }
    
    public PolynomCoefficientList getCoefficients() throws GuiException {
        PolynomCoefficientList result = new PolynomCoefficientList();
        String text;
        // Parsing stops at the first bad field, so "abc" in the x^2 field gives "x^2 is not a
        // number" and the higher powers are never read.
        for(int i = 0; i < result.getSize(); i++) {
            try {
                text = coefficients[i].getText();
                result.set(i, Double.parseDouble(text));
            } catch (NumberFormatException ex) {
                throw new GuiException("x^" + i + " is not a number");
            }
        }
        
        return result;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // JPanel does not pass its enabled state on to its children, so each coefficient field is
        // set here as well; the labels are left as they are.
        super.setEnabled(enabled);
        
        for(JTextField coefficient : coefficients) {
            coefficient.setEnabled(enabled);
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        x4 = new JTextField();
        x4Label = new JLabel();
        x3 = new JTextField();
        x3Label = new JLabel();
        x2 = new JTextField();
        x2Label = new JLabel();
        x1 = new JTextField();
        x1Label = new JLabel();
        x0 = new JTextField();

        FlowLayout flowLayout1 = new FlowLayout();
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setHgap(5);
        flowLayout1.setVgap(0);
        setLayout(flowLayout1);

        x4.setHorizontalAlignment(JTextField.CENTER);
        // Every field starts at "0.0", so an untouched panel yields all-zero coefficients.
        x4.setText("0.0");
        x4.setPreferredSize(new Dimension(30, 20));
        add(x4);

        x4Label.setText("<html>\nx<sup>4</sup> + \n</html>\n\n");
        add(x4Label);

        x3.setHorizontalAlignment(JTextField.CENTER);
        x3.setText("0.0");
        x3.setPreferredSize(new Dimension(30, 20));
        add(x3);

        x3Label.setText("<html>\nx<sup>3</sup> + \n</html>\n\n");
        add(x3Label);

        x2.setHorizontalAlignment(JTextField.CENTER);
        x2.setText("0.0");
        x2.setPreferredSize(new Dimension(30, 20));
        add(x2);

        x2Label.setText("<html>\nx<sup>2</sup> + \n</html>\n\n");
        add(x2Label);

        x1.setHorizontalAlignment(JTextField.CENTER);
        x1.setText("0.0");
        x1.setPreferredSize(new Dimension(30, 20));
        add(x1);

        x1Label.setText("<html>\nx + \n</html>\n\n");
        add(x1Label);

        x0.setHorizontalAlignment(JTextField.CENTER);
        x0.setText("0.0");
        x0.setPreferredSize(new Dimension(30, 20));
        add(x0);
    }

    private JTextField x0;
    private JTextField x1;
    private JLabel x1Label;
    private JTextField x2;
    private JLabel x2Label;
    private JTextField x3;
    private JLabel x3Label;
    private JTextField x4;
    private JLabel x4Label;

}
