/*
 * Draws a 256-bin histogram as black bars whose heights are scaled to the tallest bin. The bars
 * are drawn into an image at least as wide as the panel, and paint then draws the smooth-scaled
 * copy cached from that image.
 */
package ee.landerex.hsp.gui.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class HistogramPanel extends JPanel {

    private Image scaled;

    public HistogramPanel() {
        initComponents();
    }

    public void setHistogramData(int[] data) {
        if (data.length != 256) {
            throw new IllegalArgumentException("data must have length of 256, got " + data.length);
        }
        // Each bin gets col pixels, so the image is at least as wide as the panel. For a 400 px
        // panel, col is 400/256 + 1 = 2, the image is 512 px wide, and it is scaled down to 400.
        // The panel must already have a non-zero height, because BufferedImage rejects a height of
        // 0.
        int col = (getWidth() >> 8) + 1;
        int width = col << 8;
        int height = getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        double max = 0;
        for (int i : data) {
            max = Math.max(max, i);
        }
        g.setColor(Color.BLACK);
        int temph;
        for (int i = 0; i < data.length; i++) {
            // If every bin is 0, max stays 0 and 0/0 gives NaN, which casts to 0. Every bar is
            // then drawn at 1 px.
            temph = (int) ((double) data[i] / max * height);
            if (temph == 0){
                temph = 1;//always draw at least one pixel
            }
            g.fillRect(i*col, height - temph, col, temph);
        }
        scaled = image.getScaledInstance(getWidth(), height, BufferedImage.SCALE_SMOOTH);
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (scaled != null) {
            g.drawImage(scaled, 0, 0, null);
        }
    }

    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }
}
