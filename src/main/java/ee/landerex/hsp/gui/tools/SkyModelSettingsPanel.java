/*
 * Edits a SkyModelSettings object through four integer text fields and two radio buttons that
 * choose how zenith luminance is found. setSettings copies a settings object into the fields and
 * picks the matching radio. getSettings builds a fresh object from the form, and bindSettings
 * writes the form into an existing one. Both radios share one handler that enables the chosen
 * mode's field and disables the other, so loading settings and clicking a radio end in the same
 * enabled pair. Until setSettings runs, neither radio is selected and both mode fields are
 * enabled.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.member.SkyModelSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Editor for SkyModelSettings. The zenith luminance is either a fixed value (TYPE_VALUE) or
 * determined from an angle (TYPE_ANGLE). Only the field for the chosen mode is enabled. Max
 * points and point radius are always editable.
 */
public class SkyModelSettingsPanel extends JPanel {

    /**
     * Holds the two mode radios so that selecting one deselects the other.
     */
    private ButtonGroup buttonGroup1;
    /**
     * filler2 on the left and filler1 on the right absorb spare width, keeping the controls
     * between them in the middle.
     */
    private Box.Filler filler1;
    private Box.Filler filler2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    /**
     * All four fields hold plain integer text that bindSettings parses, so any other content fails
     * there.
     */
    private JTextField maxPointsField;
    private JTextField pointRadiusField;
    private JTextField valueField;
    private JRadioButton valueRadio;
    private JRadioButton angleRadio;
    private JTextField angleField;

    public SkyModelSettingsPanel() {
        initComponents();
    }

    /**
     * Fills all four fields regardless of type, so switching modes later still shows the stored
     * angle and value. The enabled state is set here directly because setSelected on a radio does
     * not fire its action listener.
     */
    public void setSettings(SkyModelSettings settings) {
        angleField.setText(Integer.toString(settings.getAngle()));
        valueField.setText(Integer.toString(settings.getValue()));
        pointRadiusField.setText(Integer.toString(settings.getPointRadius()));
        maxPointsField.setText(Integer.toString(settings.getMaxPoints()));
        // angle based zenith luminance, otherwise a fixed value
        if (settings.getType() == SkyModelSettings.TYPE_ANGLE) {
            angleRadio.setSelected(true);
            valueField.setEnabled(false);
            angleField.setEnabled(true);
        } else {
            valueRadio.setSelected(true);
            valueField.setEnabled(true);
            angleField.setEnabled(false);
        }
    }

    /**
     * Returns a new SkyModelSettings built from the form, and fails with the same
     * NumberFormatException as bindSettings when a field is not an integer.
     */
    public SkyModelSettings getSettings() {
        SkyModelSettings settings = new SkyModelSettings();
        bindSettings(settings);
        return settings;
    }

    /**
     * Copies all five form values, the disabled mode field included, so the inactive value is kept
     * rather than reset. Each field goes through Integer.parseInt, which throws
     * NumberFormatException for empty text, spaces or digits beyond int range. Writes happen in
     * order, so with valueField holding "1e3" the type and angle are already written while value,
     * max points and point radius keep their old values.
     */
    public void bindSettings(SkyModelSettings settings) {
        // TYPE_VALUE only when the value radio is selected. With neither radio selected, as right
        // after construction and before setSettings, this writes TYPE_ANGLE.
        settings.setType(valueRadio.isSelected() ? SkyModelSettings.TYPE_VALUE : SkyModelSettings.TYPE_ANGLE);
        settings.setAngle(Integer.parseInt(angleField.getText()));
        settings.setValue(Integer.parseInt(valueField.getText()));
        settings.setMaxPoints(Integer.parseInt(maxPointsField.getText()));
        settings.setPointRadius(Integer.parseInt(pointRadiusField.getText()));
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        valueRadio = new JRadioButton();
        angleRadio = new JRadioButton();
        angleField = new JTextField();
        valueField = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        maxPointsField = new JTextField();
        pointRadiusField = new JTextField();
        // Minimum and preferred size are zero and maximum width is Short.MAX_VALUE, so the fillers
        // take no room until the panel is wider than its contents.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));

        buttonGroup1.add(valueRadio);
        valueRadio.setText("ZL:");
        valueRadio.setFocusPainted(false);
        valueRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                luminanceRadioActionPerformed(evt);
            }
        });

        buttonGroup1.add(angleRadio);
        angleRadio.setText("MAZ:");
        angleRadio.setFocusPainted(false);
        angleRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                luminanceRadioActionPerformed(evt);
            }
        });

        // These defaults are what getSettings returns if it is called before setSettings: angle
        // 15, value 100, max points 10, point radius 100.
        angleField.setText("15");
        angleField.setToolTipText("Maximum angle from zenith for determining the zenith luminance");

        valueField.setText("100");
        valueField.setToolTipText("Zenith luminance value");

        jLabel1.setText("MP:");

        jLabel2.setText("PR:");

        maxPointsField.setText("10");
        maxPointsField.setToolTipText("Maximum number of points to use for pixel interpolation");

        pointRadiusField.setText("100");
        pointRadiusField.setToolTipText("Point radius - maximum interpolation range");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // A single row of columns from left to right: left filler, radios, mode fields, labels,
        // max points and point radius fields, right filler. The non-resizable field columns take
        // the wider preferred width of their two fields, 53 pixels or more.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(filler2, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(angleRadio)
                    .addComponent(valueRadio))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(valueField)
                    .addComponent(angleField, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(maxPointsField)
                    .addComponent(pointRadiusField, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filler1, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                .addContainerGap()
            )
        );

        // Gives the MP and PR labels one width so the field column after them lines up.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel1, jLabel2});

        // Vertically the controls form two baseline-aligned rows, angle beside max points above
        // and value beside point radius below. The trailing gap of zero to unbounded height pushes
        // the rows to the top of a taller panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(filler1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(angleRadio)
                            .addComponent(angleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1)
                            .addComponent(maxPointsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(valueRadio)
                            .addComponent(valueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2)
                            .addComponent(pointRadiusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(filler2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap()
            )
        );
    }

    /**
     * Reads which radio is now selected rather than the event source, so both radios can share
     * this handler. With neither radio selected, the fields are left as they are.
     */
    private void luminanceRadioActionPerformed(ActionEvent evt) {
        if (valueRadio.isSelected()) {
            valueField.setEnabled(true);
            angleField.setEnabled(false);
        } else if (angleRadio.isSelected()) {
            valueField.setEnabled(false);
            angleField.setEnabled(true);
        }
    }
}
