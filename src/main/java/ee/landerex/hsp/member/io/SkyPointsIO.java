/*
 * Stores sky points as text and parses that format back: a count on the first line, then one line
 * of space-separated x.y.type tokens, where type is the point's flag mask.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.member.SkyPoint;
import ee.landerex.hsp.member.SkyPoints;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SkyPointsIO {

    /**
     * load sky points from file
     * @param file
     * @return
     * @throws MemberIOException 
     */
    public synchronized static SkyPoints loadSkyPoints(File file) throws MemberIOException {
        try (FileReader fr = new FileReader(file)) {
            BufferedReader reader = new BufferedReader(fr);
            SkyPoints skyPoints = new SkyPoints();
            try {
                // An empty file makes readLine return null, and parseInt then fails, which the
                // catch below reports as a corrupted file.
                int count = Integer.parseInt(reader.readLine());
                // With a zero count, the second line is not read at all.
                if (count == 0) {
                    reader.close();
                    fr.close();
                    return skyPoints;
                }
                String line = reader.readLine();
                // The count only separates empty from non-empty files; the points come from the
                // tokens, and split drops the trailing empty token left by the final space.
                String split[] = line.split(" ");
                for (String point : split) {
                    String[] fields = point.split("\\.");
                    SkyPoint skyPoint = new SkyPoint(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
                    skyPoint.setType(Integer.parseInt(fields[2]));
                    skyPoints.add(skyPoint);
                }
            } catch (Exception ex) {
                throw new MemberIOException("corrupted sky points file", file);
            }
            reader.close();
            fr.close();
            return skyPoints;
        } catch (IOException ex) {
            throw new MemberIOException("unable to load sky points from", file);
        }
    }

    /**
     * save sky points to file
     * @param file
     * @param skypoints
     * @throws MemberIOException 
     */
    public synchronized static void saveSkyPoints(File file, SkyPoints skypoints) throws MemberIOException {
        try (FileWriter fw = new FileWriter(file)) {
            BufferedWriter writer = new BufferedWriter(fw);
            // Example: point (10,20) used for both purposes and point (5,7) used only for the
            // model give "2", then "10.20.3 5.7.1 ".
            writer.write(skypoints.size() + "\n");
            for (SkyPoint point : skypoints) {
                writer.write(point.x + "." + point.y + "." + point.getType() + " ");
            }
            writer.close();
            fw.close();
        } catch (IOException ex) {
            throw new MemberIOException("unable to write sky points to", file);
        }
    }
}
