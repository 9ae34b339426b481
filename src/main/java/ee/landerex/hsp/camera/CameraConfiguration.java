package ee.landerex.hsp.camera;

import java.io.File;

/**
 * Holds one camera's lens geometry, output size, dcraw arguments and correction functions. The
 * setters reject out-of-range values with IllegalArgumentException, so a stored instance keeps
 * centerX, centerY >= 0, radius, outputRadius >= 1 and byteOrder at one of the two constants
 * below.
 */
public class CameraConfiguration {
    /**
     * Stored as this int in configuration files, so these values must stay stable for existing
     * files to load.
     */
    public static final int LITTLE_ENDIAN = 1;
    public static final int BIG_ENDIAN = 2;
    public static final int DEFAULT_BYTEORDER = LITTLE_ENDIAN;

    /**
     * Pixel x coordinate of the center of the optical circle.
     */
    private int centerX;

    /**
     * Pixel y coordinate of the center of the optical circle.
     */
    private int centerY;

    /**
     * The optical radius of the camera in pixels.
     */
    private int radius;

    /**
     * The output radius in pixels. The actual output image
     * width and height are outputRadius.
     */
    private int outputRadius;

    /**
     * The parameters that dcraw is run with.
     */
    private String dcrawParameters;

    /**
     * The byte order.
     */
    private int byteOrder;

    /**
     * The vignetting function coefficients.
     */
    private PolynomCoefficientList vignetting;

    /**
     * The barrel distortion function coefficeints.
     */
    private PolynomCoefficientList bDistortion;

    /**
     * The barrel distortion function expression.
     */
    private String bdistFunction;

    /**
     * The vignetting function expression.
     */
    private String vignFunction;

    /**
     * The configuration file name. Stored without path.
     */
    private String name;

    /**
     * The configuration file. Set to <code>null</code> if not saved.
     */
    private File file;

    /**
     * Creates a new default configuration. All parameters are set to valid values.
     */
    public CameraConfiguration() {
        // The int fields start at 0, which the radius setters reject. Every field is set here so
        // that a fresh instance already passes all setter checks and the loader can keep these
        // values for any missing entry.
        setCenterX(0);
        setCenterY(0);
        setOutputRadius(1);
        setRadius(1);
        // The loader keeps this value when the file has no dcraw entry.
        setDcrawParameters("-D -4 -d");
        setByteOrder(DEFAULT_BYTEORDER);
        setbDistortion(new PolynomCoefficientList());
        setVignetting(new PolynomCoefficientList());
        // Used as the fallback when a loaded file has no barrel distortion entry.
        setBdistFunction("r*z/(Math.PI/2)");
        setVignFunction("1.0");
    }

    /**
     * Creates a copy of this configuration. The name, the file and the coefficient
     * lists are NOT copied.
     * @return A copy of this object.
     */
    public CameraConfiguration copy() {
        // Starting from a new instance means the copy holds fresh all-zero coefficient lists
        // rather than this object's lists, and a null name and file.
        CameraConfiguration c = new CameraConfiguration();
        c.setCenterX(getCenterX());
        c.setCenterY(getCenterY());
        c.setOutputRadius(getOutputRadius());
        c.setRadius(getRadius());
        c.setDcrawParameters(getDcrawParameters());
        c.setByteOrder(getByteOrder());
        c.setBdistFunction(getBdistFunction());
        c.setVignFunction(getVignFunction());
        return c;
    }
    
    /**
     * Get the b_distortion function.
     * @return The barrel distortion function.
     */
    public String getBdistFunction() {
        return bdistFunction;
    }

    /**
     * Set the b distort function.
     * @param bdistFunction The barrel distortion function.
     */
    public void setBdistFunction(String bdistFunction) {
        this.bdistFunction = bdistFunction;
    }

    /**
     * Get the vignetting function.
     * @return The vignetting function.
     */
    public String getVignFunction() {
        return vignFunction;
    }

    /**
     * Set the vignetting function.
     * @param vignFunction The vignetting function.
     */
    public void setVignFunction(String vignFunction) {
        this.vignFunction = vignFunction;
    }

    /**
     * Get the byte order.
     * @return The byte order.
     */
    public int getByteOrder() {
        return byteOrder;
    }

    /**
     * Set the byte order. There are two possibilities: {@link CameraConfiguration#LITTLE_ENDIAN}
     * and {@link CameraConfiguration#BIG_ENDIAN}. If any other value is supplied, the value is not
     * set and an IllegalArgumentException is thrown.
     * @param byteOrder The byte order. One of {@link CameraConfiguration#LITTLE_ENDIAN}
     * or {@link CameraConfiguration#BIG_ENDIAN}.
     */
    public void setByteOrder(int byteOrder) {
        // Rejecting here means getByteOrder can only ever return LITTLE_ENDIAN or BIG_ENDIAN,
        // because the constructor also sets a valid default.
        if(byteOrder == LITTLE_ENDIAN || byteOrder == BIG_ENDIAN) {
            this.byteOrder = byteOrder;
        } else {
            throw new IllegalArgumentException("unknown byte order");
        }
    }

    /**
     * Gets the dcraw parameters. If this configuration is used to
     * decode a raw image, dcraw is run with these parameters.
     *
     * @return The dcraw parameters
     */
    public String getDcrawParameters() {
        return dcrawParameters;
    }

    /**
     * Sets the dcraw parameters. If this configuration is used to
     * decode a raw image, dcraw is run with these parameters.
     *
     * @param dcrawParameters The dcraw parameters.
     */
    public void setDcrawParameters(String dcrawParameters) {
        this.dcrawParameters = dcrawParameters;
    }

    /**
     * Gets the barrel distortion function coefficients.
     * @return The barrel distortion function coefficients.
     */
    public PolynomCoefficientList getbDistortion() {
        return bDistortion;
    }

    /**
     * Sets the barrel distortion function coefficients.
     * @param bDistortion The barrel distortion function coefficients.
     */
    public void setbDistortion(PolynomCoefficientList bDistortion) {
        this.bDistortion = bDistortion;
    }

    /**
     * Gets the vignetting polynom coefficients.
     * @return The vignetting polynom coefficients.
     */
    public PolynomCoefficientList getVignetting() {
        return vignetting;
    }

    /**
     * Sets the vignetting polynom coefficients.
     * @param vignetting The vignetting polynom coefficients.
     */
    public void setVignetting(PolynomCoefficientList vignetting) {
        this.vignetting = vignetting;
    }

    /**
     * Return the centerX pixel coordinate. Must be positive or 0.
     * @return the optical centers' pixel x coordinate.
     */
    public int getCenterX() {
        return centerX;
    }

    /**
     * Sets the centerX value. It is the pixel x coordinate of the optical center.
     * @param centerX The optical center's pixel x coordinate. Must be positive or 0.
     */
    public void setCenterX(int centerX) {
        if(centerX<0) {
           throw new IllegalArgumentException("centerX must be positive or 0");
        }
        this.centerX = centerX;
    }

    /**
     * Always 0 or more; setCenterY rejects negatives.
     */
    public int getCenterY() {
        return centerY;
    }

    /**
     * Sets the centerY value. It is the pixel y coordinates of the optical center.
     * @param centerY The optical center's pixel y coordinate. Must be positive or 0.
     */
    public void setCenterY(int centerY) {
        if(centerY<0) {
           throw new IllegalArgumentException("centerY must be positive or 0");
        }
        this.centerY = centerY;
    }

    /**
     * Get the desired output radius of the equirectangular image in pixels.
     * The output width and height are outputRadius.
     * @return The desired output radius in pixels.
     */
    public int getOutputRadius() {
        return outputRadius;
    }

    /**
     * Sets the desired output radius of the equirectangular image in pixels.
     * The output width and height are outputRadius.
     * @param outputWidth The desired output radius. Must be positive.
     */
    public void setOutputRadius(int outputWidth) {
        if(outputWidth<1) {
            throw new IllegalArgumentException("outputWidth must be positive");
        }
        this.outputRadius = outputWidth;
    }

    /**
     * Gets the optical radius of the picture in pixels.
     * @return The optical radius in pixels.
     */
    public int getRadius() {
        return radius;
    }

    /**
     * Sets the optical radius of the picture in pixels.
     * @param radius The optical radius in pixels. Must be positive.
     */
    public void setRadius(int radius) {
        if(radius<1) {
            throw new IllegalArgumentException("radius must be positive");
        }
        this.radius = radius;
    }

    /**
     * Gets the configurations name. Usually it's the configuration file's name without
     * the .conf suffix.
     * @return The name of the configuration or <code>null</code> if no name has been set.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the configuration's name. Must not be empty.
     * @param name The name.
     */
    public void setName(String name) {
        // A null name throws NullPointerException here rather than IllegalArgumentException. The
        // loader calls this with the file's base name, so a file named only by its extension fails
        // before any value is read.
        if(name.length()==0) {
            throw new IllegalArgumentException("Name can not be empty");
        }
        this.name = name;
    }

    /**
     * Gets the configuration file. For configurations not saved/loaded, null should
     * be returned.
     * @return The configurations file or <code>null</code> is this configuration has
     * not (yet) been saved/loaded.
     */
    public File getFile() {
        return file;
    }

    /**
     * Sets the configurations file.
     * @param file The configuration file. Can be <code>null</code>.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Compares two camera configuration objects.
     * @param cameraConfiguration the camera configuration to compare.
     * @return <code>True</code> if the camera configuration are equal <code>false</code> otherwise.
     */
    public boolean equals(CameraConfiguration cameraConfiguration) {
        if(getByteOrder()!=cameraConfiguration.getByteOrder()) {
            return false;
        }
        if(getCenterX()!=cameraConfiguration.getCenterX()) {
            return false;
        }
        if(getCenterY()!=cameraConfiguration.getCenterY()) {
            return false;
        }
        // Expects non-null dcraw parameters on this side; the setter does not reject null.
        if(!getDcrawParameters().equals(cameraConfiguration.getDcrawParameters())) {
            return false;
        }
        if(getOutputRadius()!=cameraConfiguration.getOutputRadius()) {
            return false;
        }
        if(getRadius()!=cameraConfiguration.getRadius()) {
            return false;
        }
        if(!getVignetting().equals(cameraConfiguration.getVignetting())) {
            return false;
        }
        if(!getbDistortion().equals(cameraConfiguration.getbDistortion())) {
            return false;
        }
        if(!getVignFunction().equals(cameraConfiguration.getVignFunction())) {
            return false;
        }
        if(!getBdistFunction().equals(cameraConfiguration.getBdistFunction())) {
            return false;
        }
        return true;
    }

    /**
     * Gets a string representation of this configuration that can be used
     * in a list view or dialog box. It is this configuration's name.
     * @return The string representation of this configuration.
     */
    @Override
    public String toString() {
        // Returns null until a name has been set.
        return getName();
    }
}
