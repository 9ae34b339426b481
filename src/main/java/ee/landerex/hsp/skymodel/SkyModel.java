package ee.landerex.hsp.skymodel;

import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.SkyModelSettings;
import ee.landerex.hsp.member.SkyPoint;
import ee.landerex.hsp.pgmtools.PGMImage;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.CMAESOptimizer;
import org.apache.commons.math3.random.MersenneTwister;

/**
 * The CIE general sky luminance model of a calibrated image. Calibrated images are square
 * equidistant fisheye images: the zenith is at the centre and the horizon at the edge, so a point
 * d pixels from the centre of a W pixels wide image has zenith angle d / (W/2) * 90 degrees.
 */
public class SkyModel {

    private SkyModelParameters params;
    private double[][] pixels;

    /**
     * @param params parameters to draw with, or the start of the optimisation
     * @param width model width, the calibrated image is scaled to it
     * @param height model height
     */
    public SkyModel(SkyModelParameters params, int width, int height) {
        this.params = params;
        this.pixels = new double[width][height];
    }

    /**
     * Zenith luminance: the settings' value, or the mean calibrated value of the pixels within
     * the settings' angle (degrees) of the zenith.
     */
    public static double estimateSkyLuminance(Member m, PGMImage original) {
        SkyModelSettings settings = m.getSkyModelSettings();
        if (settings.getType() == SkyModelSettings.TYPE_VALUE) {
            return settings.getValue();
        }
        double r = original.getWidth() / 2d;
        double sum = 0;
        int count = 0;
        for (int x = 0; x < original.getWidth(); x++) {
            for (int y = 0; y < original.getHeight(); y++) {
                if (Point.distance(x, y, r, r) / r * 90 <= settings.getAngle()) {
                    sum += original.getData()[x][y];
                    count++;
                }
            }
        }
        return sum / count;
    }

    /**
     * Luminance of the model at sky point p (calibrated pixels): L = zLum * f(chi) phi(Z) /
     * (f(Zs) phi(0)), chi the angle between p and the sun.
     */
    public static double getSkyLuminanceAtPoint(Member m, SkyPoint p, SkyModelParameters params, double zLum) {
        double r = m.getMemberInfo().getPgmWidth() / 2d;
        double cy = m.getMemberInfo().getPgmHeight() / 2d;
        Point sun = m.getSunLocation();
        double z = p.distance(r, cy) / r * Math.PI / 2;
        double zs = sun.distance(r, cy) / r * Math.PI / 2;
        double azimuth = Math.atan2(p.y - cy, p.x - r) - Math.atan2(sun.y - cy, sun.x - r);
        double cosChi = Math.cos(zs) * Math.cos(z) + Math.sin(zs) * Math.sin(z) * Math.cos(azimuth);
        double chi = Math.acos(Math.max(-1, Math.min(1, cosChi)));
        return zLum * indicatrix(params, chi) * gradation(params, z) / (indicatrix(params, zs) * gradation(params, 0));
    }

    /**
     * phi(Z) = 1 + a exp(b / cos Z), 1 at and below the horizon.
     */
    private static double gradation(SkyModelParameters params, double z) {
        if (Math.cos(z) <= 0) {
            return 1;
        }
        return 1 + params.getA() * Math.exp(params.getB() / Math.cos(z));
    }

    /**
     * f(chi) = 1 + c (exp(d chi) - exp(d pi/2)) + e cos^2 chi.
     */
    private static double indicatrix(SkyModelParameters params, double chi) {
        return 1 + params.getC() * (Math.exp(params.getD() * chi) - Math.exp(params.getD() * Math.PI / 2))
                + params.getE() * Math.cos(chi) * Math.cos(chi);
    }

    /**
     * Draws the model over the calibrated image. With params null the parameters are fitted to
     * the member's sky points first, starting from this model's parameters, and stored in the
     * member's statistics. Within pointRadius of usable sky points (at most maxPoints of them)
     * the model is blended with their inverse-distance-weighted image values, weight percent
     * model.
     *
     * @return the model as a grey image on the scale of the original's maximum value
     */
    public BufferedImage generateSkyModel(Member m, PGMImage original, int weight, int maxPoints, int pointRadius, double[] params) throws Exception {
        double zLum = estimateSkyLuminance(m, original);
        if (params == null) {
            CustomFunction function = new CustomFunction();
            function.setInternalParameters(m, original, this.params);
            // CMA-ES searches the whole allowed range of CustomFunction (a simplex started from a
            // uniform sky stalls in a local minimum). A fixed seed gives the same fit every time.
            PointValuePair result = new CMAESOptimizer(1000, 0, true, 0, 0, new MersenneTwister(1), false,
                    new SimpleValueChecker(1e-12, 1e-12)).optimize(new MaxEval(100000),
                    new ObjectiveFunction(function), GoalType.MINIMIZE,
                    new InitialGuess(this.params.getParams()),
                    new SimpleBounds(new double[]{-3, -2, 0, -4, 0}, new double[]{6, 1, 30, 0, 1}),
                    new CMAESOptimizer.Sigma(new double[]{3, 1, 10, 1.3, 0.3}), new CMAESOptimizer.PopulationSize(20));
            params = result.getPoint();
            m.getSkyModelStatistics().setOptimizedParameters(new SkyModelParameters(params));
            m.getSkyModelStatistics().setProperty("zenithLuminance", String.valueOf(zLum));
            m.getSkyModelStatistics().setProperty("sumOfSquares", String.valueOf(result.getValue()));
        }
        SkyModelParameters drawn = new SkyModelParameters(params);
        int width = pixels.length;
        int height = pixels[0].length;
        double r = original.getWidth() / 2d;
        double scale = (double) width / original.getWidth();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                SkyPoint p = new SkyPoint((int) (x / scale), (int) (y / scale));
                if (p.distance(r, r) > r) {
                    pixels[x][y] = 0;
                    continue;
                }
                double value = getSkyLuminanceAtPoint(m, p, drawn, zLum);
                if (maxPoints > 0) {
                    double sum = 0;
                    double weights = 0;
                    for (SkyPoint s : m.getSkyPoints().getMinimalElementsInRange(new Point(x, y), scale, pointRadius, maxPoints)) {
                        double w = 1 / Math.max(s.distance(p), 1);
                        sum += w * original.getAveragedData(s.x, s.y, 3);
                        weights += w;
                    }
                    if (weights > 0) {
                        value = (weight * value + (100 - weight) * sum / weights) / 100;
                    }
                }
                pixels[x][y] = value;
                int grey = (int) Math.max(0, Math.min(255, value / original.getMaxvalue() * 255));
                image.setRGB(x, y, (grey << 16) | (grey << 8) | grey);
            }
        }
        return image;
    }

    /**
     * @return the drawn values, [x][y], in calibrated data units
     */
    public double[][] getPixels() {
        return pixels;
    }
}
