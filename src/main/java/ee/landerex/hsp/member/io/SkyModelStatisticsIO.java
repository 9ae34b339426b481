/*
 * Persists sky model statistics in two files: the properties go to the stats file, and the
 * optimized parameters go through SkyModelParametersIO to a separate file. Both methods are
 * synchronized on this class.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.member.SkyModelStatistics;
import ee.landerex.hsp.skymodel.SkyModelParametersIO;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SkyModelStatisticsIO {

    public static synchronized void saveStats(File statsFile, File optParamFile, SkyModelStatistics modelStatistics) throws MemberIOException {
        try (FileWriter fw = new FileWriter(statsFile)) {
            System.out.println("Saving skymodel statistics");

            modelStatistics.store(fw, null);
        } catch (IOException ex) {
            throw new MemberIOException("Unable to save model stats", statsFile);
        }
        // Runs only after the stats file is written and closed; if that write fails, the parameter
        // file is left untouched.
        SkyModelParametersIO.saveParameters(optParamFile, modelStatistics.getOptimizedParameters());
    }

    public static synchronized SkyModelStatistics loadStats(File statsFile, File optParamFile) throws MemberIOException {
        SkyModelStatistics stats = new SkyModelStatistics();
        try (FileReader fr = new FileReader(statsFile)) {
            stats.load(fr);
        } catch (IOException ex) {
            throw new MemberIOException("Unable to read model stats", statsFile);
        }

        // The parameter file is optional on load; without it the statistics keep their default
        // parameters.
        if (optParamFile.isFile()) {
            stats.setOptimizedParameters(SkyModelParametersIO.loadParameters(optParamFile));
        }
        return stats;
    }
}
