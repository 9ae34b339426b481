/*
 * Paints and drives a histogram slider with several thumbs on top of BasicSliderUI. The base class
 * still lays out the track. In the same geometry pass, additonalUi sizes and places one rectangle
 * per thumb model. paint draws those rectangles, and mouse events on the track go to additonalUi,
 * which moves the model of the pressed thumb. The MThumbSliderAdditional methods make the base
 * class's protected geometry available to additonalUi.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.gui.multislider.MThumbSliderAdditional;
import ee.landerex.hsp.gui.multislider.MThumbSliderAdditionalUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * UI of the histogram slider: one thumb per model, each painted in its fill colour and dragged
 * through additonalUi.
 */
public class HistogramSliderUI extends BasicSliderUI implements MThumbSliderAdditional {

    public MThumbSliderAdditionalUI additonalUi = new MThumbSliderAdditionalUI(this);

    public HistogramSliderUI(HistogramSlider slider) {
        super(slider);
    }

    @Override
    public void installUI(JComponent c) {
        // Comes before super.installUI because that call computes the geometry, which reaches
        // calculateThumbsSize and calculateThumbsLocation, and these need the rectangles created
        // here.
        additonalUi.installUI(c);
        super.installUI(c);
    }

    /**
     * The slider's own value has no thumb, so the mouse moves only the thumbs of additonalUi.
     */
    @Override
    protected TrackListener createTrackListener(JSlider slider) {
        // Press, drag and release go only to additonalUi and never to the base handlers, so the
        // mouse cannot move the slider's single value.
        return new TrackListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                additonalUi.mousePressed(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                additonalUi.mouseDragged(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                additonalUi.mouseReleased(e);
            }
        };
    }

    @Override
    protected void calculateThumbSize() {
        // Every thumb rectangle gets the same size as the base thumb.
        super.calculateThumbSize();
        additonalUi.calculateThumbsSize();
    }

    @Override
    protected void calculateThumbLocation() {
        // Called in the base geometry pass after the track rectangle is set, so each thumb is
        // placed against the current trackRect.
        super.calculateThumbLocation();
        additonalUi.calculateThumbsLocation();
    }

    /**
     * Each thumb is a box pointing down at its value, filled with its colour.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        Rectangle[] rects = additonalUi.getThumbRects();
        for (int i = 0; i < rects.length; i++) {
            Rectangle r = rects[i];
            // For an 11 by 20 rectangle at (0,0), right is 10 and shoulder is 19 - 5 = 14. This
            // gives a box from y 0 to 14 whose lower edges meet in a point at (5,19).
            int right = r.x + r.width - 1;
            int shoulder = r.y + r.height - 1 - r.width / 2;
            int[] xs = {r.x, right, right, r.x + r.width / 2, r.x};
            int[] ys = {r.y, r.y, shoulder, r.y + r.height - 1, shoulder};
            // Rectangle i and fill colour i refer to the same thumb model.
            g.setColor(((HistogramSlider) slider).getFillColorAt(i));
            g.fillPolygon(xs, ys, 5);
            g.setColor(Color.GRAY);
            g.drawPolygon(xs, ys, 5);
        }
    }

    /**
     * Left empty so that no thumb is drawn for the slider's own value.
     */
    @Override
    public void paintThumb(Graphics g) {
    }

    @Override
    public Rectangle getTrackRect() {
        return trackRect;
    }

    @Override
    public Dimension getThumbSize() {
        return super.getThumbSize();
    }

    @Override
    public int xPositionForValue(int value) {
        return super.xPositionForValue(value);
    }

    @Override
    public int yPositionForValue(int value) {
        return super.yPositionForValue(value);
    }
}
