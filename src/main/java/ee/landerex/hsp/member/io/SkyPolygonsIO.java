/*
 * Writes sky polygons as text, with a polygon count on the first line and then one line per
 * polygon, and reads that format back into a SkyPolygons list. Both methods are synchronized on
 * this class.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.member.SkyPolygons;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class SkyPolygonsIO {

    /**
     * save sky polygons to file
     * @param file
     * @param skyPolygons
     * @throws MemberIOException 
     */
    public synchronized static void saveSkyPolygons(File file, SkyPolygons skyPolygons) throws MemberIOException {
        try (FileWriter fw = new FileWriter(file)) {
            BufferedWriter writer = new BufferedWriter(fw);
            writer.write(skyPolygons.size() + "\n");
            for (ArrayList<Point> skyPolygon : skyPolygons) {
                // Each line starts with its vertex count, followed by x.y pairs separated by
                // spaces; a triangle gives "3 0.0 10.0 10.10 ".
                writer.write(skyPolygon.size() + " ");
                for (Point point : skyPolygon) {
                    writer.write(point.x + "." + point.y + " ");
                }
                writer.write("\n");
            }
            // Closing the buffered writer flushes it; the underlying FileWriter is then closed by
            // the try block.
            writer.close();
        } catch (IOException ex) {
            throw new MemberIOException("unable to write sky polygons to", file);
        }
    }

    /**
     * load sky polygons from file
     * @param file
     * @return
     * @throws MemberIOException 
     */
    public synchronized static SkyPolygons loadSkyPolygons(File file) throws MemberIOException {
        BufferedReader reader = null;
        SkyPolygons skyPolygons = new SkyPolygons();
        try {
            try {
                reader = new BufferedReader(new FileReader(file));
                int count = Integer.parseInt(reader.readLine());
                // A zero count returns the empty list without reading further.
                if (count == 0) {
                    reader.close();
                    return skyPolygons;
                }
                String line;
                // Lines are read until end of file; the count on the first line is not used to
                // stop the loop.
                while ((line = reader.readLine()) != null) {
                    String split[] = line.split(" ");
                    ArrayList<Point> polygon = new ArrayList<Point>();
                    // Index 0 holds the stored vertex count and is skipped; the vertices are taken
                    // from the remaining tokens, so their number decides the polygon size.
                    for (int i = 1; i < split.length; i++) {
                        String[] point = split[i].split("\\.");
                        polygon.add(new Point(Integer.parseInt(point[0]), Integer.parseInt(point[1])));
                    }
                    skyPolygons.add(polygon);
                }
                reader.close();
                return skyPolygons;
            } catch (IOException ex) {
                throw new MemberIOException("unable to load sky polygons from", file);
            }
        } finally {
            IOUtils.closeQuietly(reader);
            return skyPolygons;
        }
    }
}
