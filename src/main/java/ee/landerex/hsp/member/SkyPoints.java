package ee.landerex.hsp.member;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * array of sky sample points
 * 
 */
public class SkyPoints extends ArrayList<SkyPoint> {

    /**
     * get minimal `n` points in radius `radius` from point `dFrom` on smaller image with scale `scale`
     * @param dFrom point on biger image
     * @param scale image downscale factor
     * @param radius
     * @param n maximal amount of points to return
     * @return arraylist of minimal elements
     */
    public ArrayList<SkyPoint> getMinimalElementsInRange(Point dFrom, double scale, int radius, int n) {
        // Holds the points already picked, so each round selects a new one.
        HashSet<SkyPoint> set = new HashSet<SkyPoint>();
        ArrayList<SkyPoint> result = new ArrayList<SkyPoint>();
        // Works on a copy, so the caller's point is unchanged. Coordinates are divided by scale
        // and truncated, e.g. (250, 101) with scale 2.5 becomes (100, 40).
        Point scaledFrom = new Point(dFrom);
        scaledFrom.x = (int) (scaledFrom.x / scale);
        scaledFrom.y = (int) (scaledFrom.y / scale);

        // Squared distances are compared, which avoids a square root. A point lying exactly on the
        // radius is excluded.
        double radiusSqr = radius * radius;

        // Each round adds the nearest remaining point that is usable for interpolation, so the
        // result is ordered nearest first. It is shorter than n when fewer points qualify.
        for (int i = 0; i < n; i++) {
            double best = 1000000000;
            SkyPoint bestElement = null;

            for (int e = 0; e < this.size(); e++) {
                double distance = this.get(e).distanceSq(scaledFrom);
                SkyPoint element = this.get(e);
                if (!set.contains(element)
                        && distance < radiusSqr
                        && distance < best
                        && element.isUsedForInterpolation()) {
                    best = distance;
                    bestElement = element;
                }
            }
            if (bestElement != null) {
                result.add(bestElement);
                set.add(bestElement);
            }
        }
        return result;
    }

    /**
     * bubble-sort skypoints by distance ascending
     * @param dFrom point on larger image
     * @param scale factor to downscale this points to compatible 
     */
    public void sortByDistance(Point dFrom, double scale) {

        // Same scaled copy of the reference point as in getMinimalElementsInRange.
        Point scaledFrom = new Point(dFrom);
        scaledFrom.x = (int) (scaledFrom.x / scale);
        scaledFrom.y = (int) (scaledFrom.y / scale);
        SkyPoint t;
        // Runs up to size passes of adjacent swaps. Equal distances are never swapped, so points
        // at the same distance keep their order.
        for (int i = 0; i < this.size(); i++) {
            for (int e = 0; e < this.size() - 1; e++) {
                if (this.get(e).distanceSq(scaledFrom) > this.get(e + 1).distanceSq(scaledFrom)) {
                    t = this.get(e);
                    this.set(e, get(e + 1));
                    this.set(e + 1, t);
                }
            }
        }
    }
}
