package ee.landerex.hsp.gui.tools;

import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicSliderUI;

/**
 * UI of the histogram slider.
 */
public class HistogramSliderUI extends BasicSliderUI {

    public Additional additonalUi = new Additional();

    public HistogramSliderUI(HistogramSlider slider) {
        super(slider);
    }

    public class Additional {
        public Rectangle[] getThumbRects() {
            return new Rectangle[0];
        }
    }
}
