package ee.landerex.hsp.gui.multislider;

import java.awt.Color;

import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JSlider;

/**
 * A slider with several thumbs, one model each. A subclass builds the models and then calls
 * updateUI. The change listeners hear every thumb move, and getValueIsAdjusting is true while a
 * thumb is dragged.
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

    public Color getFillColorAt(int index) {
        return fillColors[index];
    }

    @Override
    public boolean getValueIsAdjusting() {
        for (int i = 0; i < thumbNum; i++) {
            if (sliderModels[i].getValueIsAdjusting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets every thumb model report to the slider's change listeners. JSlider's constructor calls
     * this while thumbNum is still 0.
     */
    @Override
    public void updateUI() {
        for (int i = 0; i < thumbNum; i++) {
            sliderModels[i].removeChangeListener(changeListener);
            sliderModels[i].addChangeListener(changeListener);
        }
        super.updateUI();
    }
}
