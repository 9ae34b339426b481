/*
 * Stores each excluded sky polygon as a list of points and, on each call, converts the whole list
 * into java.awt.Polygon objects, one per entry and in the same order.
 */
package ee.landerex.hsp.member;

import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;

/**
 * data array representing sky polygons excluded from sampling points and calibration
 * 
 */
public class SkyPolygons extends ArrayList<ArrayList<Point>> {

    /**
     * get polygon objects
     * @return 
     */
    public ArrayList<Polygon> getPolygons() {
        ArrayList<Polygon> polygons = new ArrayList<Polygon>();
        for (ArrayList<Point> poly : this) {
            int xPoints[] = new int[poly.size()];
            int yPoints[] = new int[poly.size()];
            int counter = 0;
            for (Point p : poly) {
                // Point coordinates are already int, so the cast from getX just restores them; an
                // empty point list yields a polygon with no vertices.
                xPoints[counter] = (int) p.getX();
                yPoints[counter] = (int) p.getY();
                counter++;
            }
            polygons.add(new Polygon(xPoints, yPoints, poly.size()));
        }
        return polygons;
    }
}
