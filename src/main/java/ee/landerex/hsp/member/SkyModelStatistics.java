/*
 * Holds sky model statistics as string key-value properties, plus one optimized parameter set kept
 * outside the properties that starts as a fresh default SkyModelParameters instance.
 */
package ee.landerex.hsp.member;

import ee.landerex.hsp.skymodel.SkyModelParameters;

import java.util.Properties;

public class SkyModelStatistics extends Properties {

    private SkyModelParameters optimizedParameters = new SkyModelParameters();

    public SkyModelParameters getOptimizedParameters() {
        return optimizedParameters;
    }

    public void setOptimizedParameters(SkyModelParameters optimizedParameters) {
        this.optimizedParameters = optimizedParameters;
    }
}
