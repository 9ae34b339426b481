/*
 * Marks an image point with two independent flags, one for whether it feeds the sky luminance
 * model and one for whether it feeds interpolation, and packs them into a bit mask for storage.
 */
package ee.landerex.hsp.member;

import java.awt.Point;

/**
 * point on image with attributes
 * 
 */
public class SkyPoint extends Point {

    /**
     * point is used for sky luminance model creation
     */
    public static final int TYPE_MODEL = 1;
    /**
     * point is used for particluar sky interpolation
     */
    public static final int TYPE_INTERPOLATION = 2;

    private boolean usedForModel = true;
    private boolean usedForInterpolation = true;

    public SkyPoint() {
        super();
    }

    public SkyPoint(int x, int y) {
        super(x, y);
    }

    public SkyPoint(Point p) {
        super(p);
    }

    /**
     * Both flags default to true, so a new point reports 3 (TYPE_MODEL | TYPE_INTERPOLATION), and
     * a point used only for interpolation reports 2.
     */
    public int getType() {
        int type = 0;
        if (isUsedForModel()) {
            type |= TYPE_MODEL;
        }
        if (isUsedForInterpolation()) {
            type |= TYPE_INTERPOLATION;
        }
        return type;
    }

    /**
     * Bits other than 1 and 2 are ignored, so setType(0) clears both flags and setType(5) keeps
     * only the model flag.
     */
    public void setType(int type) {
        setUsedForModel((type & TYPE_MODEL) != 0);
        setUsedForInterpolation((type & TYPE_INTERPOLATION) != 0);
    }

    public boolean isUsedForModel() {
        return usedForModel;
    }

    public void setUsedForModel(boolean usedForModel) {
        this.usedForModel = usedForModel;
    }

    public boolean isUsedForInterpolation() {
        return usedForInterpolation;
    }

    public void setUsedForInterpolation(boolean usedForInterpolation) {
        this.usedForInterpolation = usedForInterpolation;
    }
}
