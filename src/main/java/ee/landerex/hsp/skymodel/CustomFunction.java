package ee.landerex.hsp.skymodel;

import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.SkyPoint;
import ee.landerex.hsp.pgmtools.PGMImage;

import org.apache.commons.math3.analysis.MultivariateFunction;

/**
 * If auto calibration is performed using custom model then this function
 * calculates difference between sky points sky luminocity estimated by model
 * and sky brightness set for that sky point represented by this function's
 * class variables.
 */
class CustomFunction implements MultivariateFunction {

    private Member m;
    private PGMImage original;
    private SkyModelParameters params;
    private double zLum;

    public SkyModelParameters getParams() {
        return params;
    }

    /**
     * Sets this function's class variables which describe sky points data for
     * which we want to calculate the estimates for.
     *
     * @param m
     * @param original
     * @param params
     */
    public void setInternalParameters(Member m, PGMImage original, SkyModelParameters params) {
        this.m = m;
        this.original = original;
        this.params = params;
        // zLum is computed once from the member and image and reused by every call to value, so
        // this must run before value.
        zLum = SkyModel.estimateSkyLuminance(m, original);
    }

    /**
     * Function, which calculates the sum of squared differences between the
     * brightness of the sky points used for the model and the brightness
     * estimated by the model with the given parameters.
     *
     * @param coordinates Sky model parameters to evaluate.
     * @return Sum of squared differences, or Double.MAX_VALUE if the
     * parameters are out of range.
     *
     */
    @Override
    public double value(double[] coordinates) {
        // Every evaluation replaces params, so getParams returns the last coordinates tried, not
        // necessarily the best.
        params = new SkyModelParameters(coordinates);
        double difference = 0;

        // Reject parameters outside of the allowed ranges
        if (params.getA() < -3 || params.getA() > 6 || params.getB() < -2
                || params.getB() > 1 || params.getC() < 0 || params.getC() > 30
                || params.getD() < -4 || params.getD() > 0 || params.getE() < 0
                || params.getE() > 1) {
            // This large penalty steers the optimizer away. Inclusive ranges are a -3..6, b -2..1,
            // c 0..30, d -4..0 and e 0..1.
            return Double.MAX_VALUE;
        }

        // Only points flagged for the model count. With none flagged, any in-range parameters give
        // 0.
        for (SkyPoint p : m.getSkyPoints()) {
            if (p.isUsedForModel()) {
                double model = SkyModel.getSkyLuminanceAtPoint(m, p, params, zLum);
                // The model is clipped to 65535, the largest value a 16-bit PGM sample can hold.
                if (model > 65535) {
                    model = 65535;
                }
                // Each flagged point adds the squared gap between the image's averaged data there
                // and the model value.
                double tempDif = original.getAveragedData(p.x, p.y, 3) - model;
                tempDif = Math.abs(tempDif);
                difference += tempDif * tempDif;
            }

        }
        return difference;
    }
}
