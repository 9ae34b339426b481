/*
 * Holds the settings for a member's sky model: a value or an angle chosen by type, a point count
 * and radius, the model kind and a weight percentage. The constructor applies its defaults through
 * the setters, so the defaults pass the same checks. A rejected argument throws
 * IllegalArgumentException and leaves the previous value in place.
 */
package ee.landerex.hsp.member;

public class SkyModelSettings
{
    /**
     * The four constants are 1, 2, 4 and 8 but form two separate groups. setType accepts only
     * TYPE_VALUE or TYPE_ANGLE and setModelType only MODEL_MATH or MODEL_OPT, so passing a MODEL
     * constant to setType throws.
     */
    public static final int TYPE_VALUE = 1;
    public static final int TYPE_ANGLE = TYPE_VALUE << 1;
    public static final int MODEL_MATH = TYPE_ANGLE << 1;
    public static final int MODEL_OPT = MODEL_MATH << 1;

    private int value;
    private int angle;
    private int type;
    private int maxPoints;
    private int pointRadius;
    private int modelType;
    private int weight;

    public SkyModelSettings()
    {
        setValue(100);
        setAngle(10);
        setType(TYPE_ANGLE);
        setMaxPoints(3);
        setPointRadius(200);
        setModelType(MODEL_MATH);
        setWeight(100);
    }

    public int getWeight()
    {
        return weight;
    }

    public void setWeight(int weight)
    {
        // Inclusive range: 0 and 100 are accepted, while -1 or 101 throws.
        if (weight >= 0 && weight <= 100)
        {
            this.weight = weight;
        }
        else
        {
            throw new IllegalArgumentException("weight must be between 0 and 100");
        }
    }

    public int getModelType()
    {
        return modelType;
    }

    public void setModelType(int modelType)
    {
        switch (modelType)
        {
            case MODEL_MATH:
            case MODEL_OPT:
                this.modelType = modelType;
                break;
            default:
                throw new IllegalArgumentException("modelType is not known model type");
        }
    }

    public int getMaxPoints()
    {
        return maxPoints;
    }

    public void setMaxPoints(int maxPoints)
    {
        // Zero is accepted; only negative counts are rejected.
        if (maxPoints >= 0)
        {
            this.maxPoints = maxPoints;
        }
        else
        {
            throw new IllegalArgumentException(
                "maxPoints must be positive or 0");
        }
    }

    public int getPointRadius()
    {
        return pointRadius;
    }

    public void setPointRadius(int pointRadius)
    {
        if (pointRadius >= 0)
        {
            this.pointRadius = pointRadius;
        }
        else
        {
            throw new IllegalArgumentException(
                "pointRadius must be positive or 0");
        }
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Unlike the checked setters, value and angle accept any int, negatives included.
     */
    public void setValue(int value)
    {
        this.value = value;
    }

    public int getAngle()
    {
        return angle;
    }

    public void setAngle(int angle)
    {
        this.angle = angle;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        switch (type)
        {
            case TYPE_ANGLE:
            case TYPE_VALUE:
                this.type = type;
                break;
            default:
                throw new IllegalArgumentException("unknown luminance type");
        }
    }
}
