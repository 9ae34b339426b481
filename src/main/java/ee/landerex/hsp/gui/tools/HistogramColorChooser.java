package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.colorchooser.ColorChooser;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Colour chooser for one histogram thumb. Colour changes are applied to the thumb immediately, and
 * the dialog hides on losing focus or on submit.
 */
public class HistogramColorChooser extends ColorChooser {

    private HistogramThumb thumb;
    private Timer recolour = new Timer(250, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            Window.GUI.imageManipulationPanel.reColorImage();
            Window.GUI.imageManipulationPanel.repaint();
        }
    });

    public HistogramColorChooser(JFrame parent) {
        super(parent);
        recolour.setRepeats(false);
        colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent ce) {
                updateThumb(((DefaultColorSelectionModel) ce.getSource()).getSelectedColor());
            }
        });
        addWindowFocusListener(new WindowAdapter() {

            @Override
            public void windowLostFocus(WindowEvent we) {
                setVisible(false);
            }
        });
        submitButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                setVisible(false);
            }
        });
    }

    public HistogramThumb getThumb() {
        return thumb;
    }

    /**
     * The thumb must be assigned before setColor, because setColor can fire the change listener,
     * which writes to thumb.
     */
    public void setThumb(HistogramThumb thumb) {
        this.thumb = thumb;
        colorChooser.setColor(thumb.getColor());
    }

    /**
     * Thumbs update on every change, but the full image recolour runs at most once per 250 ms,
     * about four times a second: 250 ms after the first change of a run, with the colour the thumb
     * has by then, so the last change is always shown.
     */
    private void updateThumb(Color color) {
        thumb.setColor(color);
        Window.GUI.imageManipulationTools.updateHistogramThumbs();
        
        //Don't exhaust the PC if the user is changing the color by dragging a slider.
        if (!recolour.isRunning()) {
            recolour.start();
        }
    }
}
