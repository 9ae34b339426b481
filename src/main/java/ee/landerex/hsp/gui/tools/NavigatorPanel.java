package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.pgmtools.PGMImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Magnified view of the area under the mouse with its position and raw value, and the histogram
 * of the selected sky polygons.
 */
public class NavigatorPanel extends JPanel {

    /** Screen pixels per image pixel in the magnified view. */
    public final static int MAGNIFICATION = 4;

    private Point point;
    private BufferedImage image;
    private int[] histogram;

    public NavigatorPanel() {
        initComponents();
    }

    /**
     * Nothing of the previous image stays shown.
     */
    public void setMember(Member member) {
        image = null;
        positionLabel.setText(" ");
        resetHistogram();
        areaPanel.repaint();
    }

    /**
     * @param p point on the image, shown in the middle of the view
     * @param colored the coloured image
     * @param raw the image's raw data, whose value at p is shown
     */
    public void setCurrentDisplayArea(Point p, BufferedImage colored, PGMImage raw) {
        point = new Point(p);
        image = colored;
        positionLabel.setText("x " + p.x + ", y " + p.y + "   value " + raw.getData()[p.x][p.y]);
        areaPanel.repaint();
    }

    public void setHistogram(int[] bins) {
        histogram = bins;
        histogramPanel.repaint();
    }

    public void resetHistogram() {
        histogram = null;
        histogramPanel.repaint();
    }

    private void paintArea(Graphics g) {
        if (image == null) {
            return;
        }
        int w = areaPanel.getWidth();
        int h = areaPanel.getHeight();
        // The image pixel at point is drawn over the view's centre.
        int x = w / 2 - point.x * MAGNIFICATION;
        int y = h / 2 - point.y * MAGNIFICATION;
        g.drawImage(image, x, y, x + image.getWidth() * MAGNIFICATION, y + image.getHeight() * MAGNIFICATION,
                0, 0, image.getWidth(), image.getHeight(), null);
        g.setColor(Color.RED);
        g.drawLine(w / 2 - 8, h / 2, w / 2 + 8, h / 2);
        g.drawLine(w / 2, h / 2 - 8, w / 2, h / 2 + 8);
    }

    /**
     * One bar per bin, relative to the largest.
     */
    private void paintHistogram(Graphics g) {
        if (histogram == null) {
            return;
        }
        int max = 1;
        for (int bin : histogram) {
            max = Math.max(max, bin);
        }
        int w = histogramPanel.getWidth() / histogram.length;
        int h = histogramPanel.getHeight();
        g.setColor(Color.BLACK);
        for (int i = 0; i < histogram.length; i++) {
            int barHeight = (int) ((long) histogram[i] * h / max);
            g.fillRect(i * w + 1, h - barHeight, w - 2, barHeight);
        }
    }

    private void initComponents() {

        areaPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintArea(g);
            }
        };
        positionLabel = new JLabel(" ");
        histogramPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintHistogram(g);
            }
        };

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(areaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(positionLabel)
            .addComponent(histogramPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(areaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(positionLabel)
            .addComponent(histogramPanel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
        );
    }

    private JPanel areaPanel;
    private JLabel positionLabel;
    private JPanel histogramPanel;
}
