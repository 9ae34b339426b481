package ee.landerex.hsp.skymodel;

/**
 * The five parameters a, b, c, d and e of the CIE general sky model.
 */
public class SkyModelParameters {

    private double[] params = new double[5];

    /**
     * All parameters 0: a uniform sky.
     */
    public SkyModelParameters() {
    }

    public SkyModelParameters(double[] params) {
        setParams(params);
    }

    public SkyModelParameters(double a, double b, double c, double d, double e) {
        this(new double[]{a, b, c, d, e});
    }

    public double getA() {
        return params[0];
    }

    public double getB() {
        return params[1];
    }

    public double getC() {
        return params[2];
    }

    public double getD() {
        return params[3];
    }

    public double getE() {
        return params[4];
    }

    /**
     * @return a, b, c, d and e in that order
     */
    public double[] getParams() {
        return params;
    }

    public void setParams(double[] params) {
        this.params = params;
    }
}
