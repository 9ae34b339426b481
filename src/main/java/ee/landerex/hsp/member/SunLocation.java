package ee.landerex.hsp.member;

import java.awt.Point;

/**
 * sun location on image
 * 
 */
public class SunLocation extends Point {

    /**
     * instantiate sun location point at 0,0
     */
    public SunLocation() {
        // A new location starts at the origin. SunLocationIO sets x and y after parsing.
        super(0, 0);
    }
}
