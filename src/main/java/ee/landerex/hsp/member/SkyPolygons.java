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
        // Builds one Polygon per stored point list. Point coordinates are already ints, so the
        // casts lose nothing. An empty list gives a polygon with no points.
        ArrayList<Polygon> p1 = new ArrayList<Polygon>();
        for (ArrayList<Point> poly : this) {
            int s[] = new int[poly.size()];
            int s2[] = new int[poly.size()];
            int l = poly.size();
            int counter = 0;
            for (Point p : poly) {
                s[counter] = (int) p.getX();
                s2[counter] = (int) p.getY();
                counter++;
            }
            Polygon p = new Polygon(s, s2, l);
            p1.add(p);
        }
        return p1;
    }
}
