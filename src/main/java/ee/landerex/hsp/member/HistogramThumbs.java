/*
 * Holds histogram thumbnails; clone() fills a new list with each element's own clone() result, in
 * order, instead of ArrayList's shallow copy.
 */
package ee.landerex.hsp.member;

import ee.landerex.hsp.gui.tools.HistogramThumb;

import java.util.ArrayList;

/**
 *
 * List of histogram thumbnails; clone() copies each element
 * 
 */
public class HistogramThumbs extends ArrayList<HistogramThumb> implements Cloneable {
    @Override
    public HistogramThumbs clone() {
        HistogramThumbs clone = new HistogramThumbs();
        for (HistogramThumb node : this) clone.add(node.clone());
        return clone;
    }
}
