package ee.landerex.hsp.gui.multislider;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Places and drags all thumbs of an MThumbSlider for a UI that implements MThumbSliderAdditional.
 * It keeps one rectangle per thumb, in model order.
 */
public class MThumbSliderAdditionalUI extends MouseInputAdapter {

    private MThumbSliderAdditional ui;
    private MThumbSlider slider;
    private Rectangle[] thumbRects = new Rectangle[0];
    /** Index of the thumb under the pressed left button, or -1. */
    private int pressed = -1;
    /** Distance of the pointer from the pressed thumb's centre. */
    private int offset;

    public MThumbSliderAdditionalUI(MThumbSliderAdditional ui) {
        this.ui = ui;
    }

    /**
     * Must run before the UI calculates its geometry.
     */
    public void installUI(JComponent c) {
        slider = (MThumbSlider) c;
        thumbRects = new Rectangle[slider.thumbNum];
        for (int i = 0; i < thumbRects.length; i++) {
            thumbRects[i] = new Rectangle();
        }
    }

    public Rectangle[] getThumbRects() {
        return thumbRects;
    }

    public void calculateThumbsSize() {
        Dimension size = ui.getThumbSize();
        for (Rectangle rect : thumbRects) {
            rect.setSize(size);
        }
    }

    public void calculateThumbsLocation() {
        Rectangle track = ui.getTrackRect();
        for (int i = 0; i < thumbRects.length; i++) {
            Rectangle rect = thumbRects[i];
            if (slider.getOrientation() == JSlider.HORIZONTAL) {
                rect.setLocation(ui.xPositionForValue(slider.getValueAt(i)) - rect.width / 2, track.y);
            } else {
                rect.setLocation(track.x, ui.yPositionForValue(slider.getValueAt(i)) - rect.height / 2);
            }
        }
    }

    /**
     * When thumbs overlap, the lowest index is taken, as in HistogramSlider.getThumbFromPoint.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        pressed = -1;
        if (!slider.isEnabled() || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        for (int i = 0; i < thumbRects.length; i++) {
            Rectangle rect = thumbRects[i];
            if (rect.contains(e.getPoint())) {
                pressed = i;
                offset = slider.getOrientation() == JSlider.HORIZONTAL
                        ? e.getX() - (int) rect.getCenterX() : e.getY() - (int) rect.getCenterY();
                return;
            }
        }
    }

    /**
     * The model is marked as adjusting from the first move on, so a click alone changes nothing.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (pressed < 0) {
            return;
        }
        Rectangle track = ui.getTrackRect();
        double part = slider.getOrientation() == JSlider.HORIZONTAL
                ? (double) (e.getX() - offset - track.x) / track.width
                : (double) (track.y + track.height - e.getY() + offset) / track.height;
        part = Math.max(0d, Math.min(1d, part));
        BoundedRangeModel model = slider.sliderModels[pressed];
        int value = model.getMinimum() + (int) Math.round(part * (model.getMaximum() - model.getMinimum()));
        model.setRangeProperties(value, model.getExtent(), model.getMinimum(), model.getMaximum(), true);
        calculateThumbsLocation();
        slider.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (pressed >= 0 && slider.sliderModels[pressed].getValueIsAdjusting()) {
            slider.sliderModels[pressed].setValueIsAdjusting(false);
        }
        pressed = -1;
        slider.repaint();
    }
}
