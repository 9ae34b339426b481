package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.member.HistogramThumbs;
import ee.landerex.hsp.member.Member;

import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tool card of an opened image.
 */
public class ImageManipulationTools extends JPanel implements ToolCard {

    private HistogramThumbs histogramThumbs = new HistogramThumbs();
    private SkyModelThumb skyModelThumb = new SkyModelThumb();

    @Override
    public void loadTools() {
    }

    @Override
    public void unloadTools() {
    }

    public void setMember(Member member) {
    }

    public void setZoom(int zoom) {
    }

    public HistogramThumbs getHistogramThumbs() {
        return histogramThumbs;
    }

    public void updateHistogramThumbs() {
    }

    public SkyModelThumb getSkyModelThumb() {
        return skyModelThumb;
    }

    public class SkyModelThumb extends JLabel {
        private BufferedImage fullImage;

        public BufferedImage getFullImage() {
            return fullImage;
        }
    }
}
