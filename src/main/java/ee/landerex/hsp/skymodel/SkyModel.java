package ee.landerex.hsp.skymodel;

import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.SkyPoint;
import ee.landerex.hsp.pgmtools.PGMImage;

import java.awt.image.BufferedImage;

/**
 * The CIE general sky luminance model of a calibrated image.
 */
public class SkyModel {

    private SkyModelParameters params;
    private double[][] pixels;

    public SkyModel(SkyModelParameters params, int width, int height) {
        this.params = params;
        this.pixels = new double[width][height];
    }

    public static double estimateSkyLuminance(Member m, PGMImage original) {
        return 0;
    }

    public static double getSkyLuminanceAtPoint(Member m, SkyPoint p, SkyModelParameters params, double zLum) {
        return 0;
    }

    public BufferedImage generateSkyModel(Member m, PGMImage original, int weight, int maxPoints, int pointRadius, double[] params) throws Exception {
        return new BufferedImage(pixels.length, pixels[0].length, BufferedImage.TYPE_INT_RGB);
    }

    public double[][] getPixels() {
        return pixels;
    }
}
