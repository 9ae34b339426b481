/*
 * Keeps a custom function expression in a one-line text field. Focusing the field grows the panel
 * to 225 px high and shows a help label; losing focus shrinks it to 55 px and hides the label. A
 * double-click opens CustomFunctionDialog with the current text, and that dialog's OK button
 * writes the edited text back into the field. The panel's height is pinned through setStateSize,
 * which also revalidates the shared calibrationTools container so the new height is laid out.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.gui.Window;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class CustomFunctionPanel extends JPanel {

    /**
     * Built during field initialisation, before the constructor body runs, so Window.GUI.window is
     * read when the panel is constructed. The panel keeps this one dialog and reuses it for every
     * double-click.
     */
    CustomFunctionDialog customDialog = new CustomFunctionDialog(Window.GUI.window);

    public CustomFunctionPanel() {
        initComponents();
        initListener();
    }

    /**
     * Shrinks the panel to a one-line strip that shows only the text field. The panel keeps its
     * current width, and scroll bars are turned off so they take no room in the 55 px height.
     */
    public void collapse() {
        setStateSize(new Dimension(getWidth(), 55));
        jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Removes the 10 px padding that expand adds, so the text fits the collapsed height.
        jTextField1.setMargin(new Insets(0,0,0,0));
        jLabel1.setVisible(false);
    }

    /**
     * Grows the panel to 225 px so the help label below the field has room. Scroll bars appear
     * only when the text overflows.
     */
    public void expand() {
        setStateSize(new Dimension(getWidth(), 225));
        jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jTextField1.setMargin(new Insets(10,10,10,10));
        jLabel1.setVisible(true);
        // The help text is assigned only here. Before the first expand, the label keeps the text
        // set in initComponents.
        jLabel1.setText("<html><b>Available function parameters: </b><br>"
                + " Aperture: <b>Ap</b> <br>"
                + "Focal length: <b>Fl</b><br>"
                + "Shutter: <b>Sh</b><br>"
                + "Angle from zenith(radians): <b>z</b> <br>"
                + "Radius(pixels): <b>r</b> <br>"
                + "<b>Example usage:</b><br>"
                + "r*z/(Math.PI/2)<br>"
                + "<b>Mathematical functions available via java.lang.Math:</b><br>"
                + "Math.pow(z,3), Math.sin(r), Math.abs(-1*r) etc...</html>");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        jTextField1.setEnabled(enabled);
        // Collapses the panel whether it is being enabled or disabled, so any call here resets it
        // to the 55 px strip.
        collapse();
    }

    /**
     * Replaces the field's text. It does not resize the panel or touch the dialog.
     */
    public void setFunction(String fnc) {
        jTextField1.setText(fnc);
    }

    public String getFunction() {
        return jTextField1.getText();
    }

    private void initListener() {
        // Only the OK button is wired here. Closing the dialog any other way leaves the field
        // unchanged.
        customDialog.getOkButton().addActionListener(
                new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Copies the dialog's text into the field first, then hides the dialog.
                setFunction(customDialog.getFunction());
                customDialog.setVisible(false);
            }
        });
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextField1 = new JTextField();

        jLabel1.setText("jLabel1");
        jLabel1.setVerticalAlignment(SwingConstants.TOP);

        jScrollPane2.setMinimumSize(new Dimension(20, 20));
        jScrollPane2.setPreferredSize(new Dimension(244, 20));

        jTextField1.setText("jTextField1");
        jTextField1.setMinimumSize(new Dimension(20, 20));
        jTextField1.setPreferredSize(new Dimension(20, 20));
        // Clicks and focus changes are forwarded to private handlers. These handlers drive the
        // double-click dialog and the expand/collapse cycle.
        jTextField1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTextField1MouseClicked(evt);
            }
        });
        jTextField1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                jTextField1FocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                jTextField1FocusLost(evt);
            }
        });
        jScrollPane2.setViewportView(jTextField1);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                        .addGap(4, 4, 4))
                    .addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                .addGap(2, 2, 2)
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    private void jTextField1FocusGained(FocusEvent evt) {
        expand();
    }

    private void jTextField1FocusLost(FocusEvent evt) {
        collapse();
    }

    private void jTextField1MouseClicked(MouseEvent evt) {
        // Reacts only to a click count of exactly 2, so a single click or a third click in the
        // same burst does not open the dialog.
        if (evt.getClickCount() == 2) {
            // Loads the current text into the dialog before showing it, so the dialog starts from
            // what the field holds.
            customDialog.setFunction(getFunction());
            customDialog.setVisible(true);
        }
    }

    /**
     * Sets size, minimum, maximum and preferred size to the same value so a layout manager cannot
     * stretch or shrink the panel. It then revalidates the enclosing tools container so it lays
     * out again at the new height.
     */
    private void setStateSize(Dimension dimension) {
        setSize(dimension);
        setMaximumSize(dimension);
        setMinimumSize(dimension);
        setPreferredSize(dimension);
        Window.GUI.calibrationTools.revalidate();
    }

    private JLabel jLabel1;
    private JScrollPane jScrollPane2;
    private JTextField jTextField1;
}
