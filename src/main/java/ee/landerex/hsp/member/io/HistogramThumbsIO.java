/*
 * Saves a list of histogram thumbs as plain text, one line per thumb with its location and packed
 * RGB color joined by a dot, and parses that format back. Both methods are synchronized on the
 * class, so a save and a load in this JVM never run at the same time.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.gui.tools.HistogramThumb;
import ee.landerex.hsp.member.HistogramThumbs;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * histogram thumb io class
 * 
 */
public class HistogramThumbsIO {

    /**
     * save histogram thumbs in defined file
     * @param file
     * @param histogramThumbs
     * @throws MemberIOException 
     */
    public synchronized static void saveHistogramThumbs(File file, HistogramThumbs histogramThumbs) throws MemberIOException {
        try (FileWriter fw = new FileWriter(file)) {
            BufferedWriter writer = new BufferedWriter(fw);
            for (HistogramThumb thumb : histogramThumbs) {
                // Example: a thumb at location 40 with opaque black is written as "40.-16777216";
                // the minus sign does not clash with the dot separator.
                writer.write(thumb.getLocation() + "." + thumb.getColor().getRGB() + "\n");
            }
            writer.close();
            fw.close();

        } catch (IOException ex) {
            throw new MemberIOException("unable to write histogram thumbs to", file);
        }
    }

    /**
     * load histogram thumbs from file
     * @param file
     * @return
     * @throws MemberIOException 
     */
    public synchronized static HistogramThumbs loadHistogramThumbs(File file) throws MemberIOException {
        try (FileReader fr = new FileReader(file)) {
            BufferedReader reader = new BufferedReader(fr);
            String line;
            // An empty file leaves the loop at once and gives an empty list.
            HistogramThumbs histogramThumbs = new HistogramThumbs();
            while ((line = reader.readLine()) != null) {
                // Exactly two fields are required; any other count, or a field that is not an
                // integer, rejects the whole file rather than skipping the line.
                String[] split = line.split("\\.");
                if (split.length != 2) {
                    throw new MemberIOException("corrupted histogram thumbs file", file);
                }
                try {
                    // new Color(int) ignores the alpha bits of the stored value, so every loaded
                    // color is opaque.
                    histogramThumbs.add(new HistogramThumb(Integer.parseInt(split[0]), new Color(Integer.parseInt(split[1]))));
                } catch (Exception ex) {
                    throw new MemberIOException("corrupted histogram thumbs file", file);
                }
            }
            reader.close();
            fr.close();
            return histogramThumbs;
        } catch (IOException ex) {
            throw new MemberIOException("unabe to read histogram thumbs from", file);
        }
    }
}
