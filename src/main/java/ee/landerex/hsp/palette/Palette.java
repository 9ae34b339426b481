/*
 * Holds a palette's name, the file it is stored in and its histogram thumbs. The thumbs start as a
 * new instance, so getHistogramThumbs returns an object even before setHistogramThumbs is called.
 */
package ee.landerex.hsp.palette;

import ee.landerex.hsp.member.HistogramThumbs;

import java.io.File;

/**
 * A named set of histogram thumbs, stored in a file of its own.
 */
public class Palette {

    private String name;
    private File file;
    private HistogramThumbs histogramThumbs = new HistogramThumbs();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public HistogramThumbs getHistogramThumbs() {
        return histogramThumbs;
    }

    public void setHistogramThumbs(HistogramThumbs histogramThumbs) {
        this.histogramThumbs = histogramThumbs;
    }

    /**
     * Returns the name, so lists and combo boxes show the palette by name; this is null until
     * setName is called.
     */
    @Override
    public String toString() {
        return getName();
    }
}
