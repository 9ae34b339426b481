package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.pgmtools.PGMImage;

import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Magnified view of the area under the mouse, and the histogram of the selected sky polygons.
 */
public class NavigatorPanel extends JPanel {

    public void setMember(Member member) {
    }

    public void setCurrentDisplayArea(Point p, BufferedImage colored, PGMImage raw) {
    }

    public void setHistogram(int[] bins) {
    }

    public void resetHistogram() {
    }
}
