package ee.landerex.hsp.gui.multislider;

import java.awt.Color;

import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JSlider;

/**
 * A slider with several thumbs, one model each.
 */
public class MThumbSlider extends JSlider {

    protected int thumbNum;
    protected BoundedRangeModel[] sliderModels;
    protected Icon[] thumbRenderers;
    protected Color[] fillColors;

    public MThumbSlider(int orientation) {
        super(orientation);
    }

    public int getValueAt(int index) {
        return sliderModels[index].getValue();
    }
}
