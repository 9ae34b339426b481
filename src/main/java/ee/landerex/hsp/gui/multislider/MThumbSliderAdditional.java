/*
 * Declares geometry queries for a slider: the track rectangle, the thumb size, and the x or y
 * pixel position for a value.
 */
package ee.landerex.hsp.gui.multislider;

import java.awt.Dimension;
import java.awt.Rectangle;

public interface MThumbSliderAdditional {
    Rectangle getTrackRect();
    Dimension getThumbSize();
    int xPositionForValue(int value);
    int yPositionForValue(int value);
}
