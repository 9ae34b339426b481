/*
 * Displays a PGM image recoloured through a colour ramp and lets the user pan, zoom and edit a
 * member's overlays on it: sky points, sky polygons, mask polygons, the sun location and a zenith
 * circle. setMember loads the image and resets per-member state, and it must run before painting
 * or mouse handling, because those read originalImage, offset and the member. Mouse events are
 * converted from panel to image pixels by getRealLocation, which inverts the transform built in
 * paint. The current tool code then decides whether a click edits the member's lists in place or
 * changes the selection sets. Selected sky points are reported to PointSelectionListeners and
 * selected sky polygons feed the navigator's histogram, and most handlers finish with repaint so
 * the overlays follow the new state.
 */
package ee.landerex.hsp.gui.workspace;

import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.tools.HistogramThumb;
import ee.landerex.hsp.gui.tools.NavigatorPanel;
import ee.landerex.hsp.member.HistogramThumbs;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.SkyPoint;
import ee.landerex.hsp.member.SkyPolygons;
import ee.landerex.hsp.member.SunLocation;
import ee.landerex.hsp.pgmtools.PGMImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Tool codes used by setTool, paint and the mouse handlers are 1 (select, hit-test vertices,
 * shift-drag a rectangle), 2 (add a sky point), 4 (build a sky polygon), 8 (build a mask polygon)
 * and 16 (place the sun); other values make clicks edit nothing.
 */
public class ImageManipulationPanel extends JPanel {

    /**
     * Zoom is a percentage, where 100 draws one image pixel per panel pixel. setZoom clamps to
     * this range, and the wheel and Page keys move by ZOOM_STEP, so going from 100 to the minimum
     * of 10 takes nine steps.
     */
    public final static int ZOOM_MIN     = 10;    
    public final static int ZOOM_MAX     = 800;
    public final static int ZOOM_STEP    = 10;
    
    private Member member;    
    /**
     * Percent zoom, with scale below equal to it divided by 100; only setZoom changes either, and
     * both are 0 until setZoom is first called.
     */
    private int zoom;
    private double scale;
    
    /**
     * originalImage is the grey image decoded from rawImage and is left unchanged; coloredImage is
     * what paint draws, rebuilt from originalImage by reColorImage.
     */
    private BufferedImage originalImage;
    private BufferedImage coloredImage;
    /**
     * Pan in image pixels: paint multiplies it by scale, arrow keys move it 50 image pixels at any
     * zoom, and right-button drags convert screen deltas into it.
     */
    private Point2D.Double offset;
    /**
     * Holds screen coordinates for right-button panning but image coordinates for the shift-drag
     * selection rectangle; each mouse press resets it to the screen location.
     */
    private Point dragStart;
    
    /**
     * Overwritten for each pixel in reColorImage with the two thumb colours that bracket that
     * pixel; setDefaults resets them to black and white.
     */
    private Color startColor;
    private Color endColor;
    
     // Locations for selecting:
    private int tool;
    /**
     * Vertices of the sky polygon being built with tool 4, or null when none is in progress; it is
     * moved into the member only when finished with three or more points.
     */
    private ArrayList<Point> activeSkyPolygon;
    /**
     * Last cursor position that fell on the image, in image coordinates. It is kept when the
     * cursor leaves, so vertex drags fall back to it and shift-drag rectangles start from it.
     */
    private Point mouseLocationOnImage;
    /**
     * Set during a shift-drag, then cleared after one repaint with tool 1 or when switching away
     * from tool 1.
     */
    private Rectangle selectionRect;
    private Point dragEnd;
    /**
     * The selection sets are emptied at the start of every click before anything is selected
     * again, and the Delete key removes their contents from the member.
     */
    private ArrayList<SkyPoint> selectedPoints;
    private SkyPolygons selectedPolygons;
    /**
     * True when a click lands within 3 image pixels of the sun or the selection rectangle contains
     * it; paint then draws the sun orange instead of yellow.
     */
    private boolean sunSelected;
    
    /**
     * Mask polygon being built with tool 8, handled the same way as activeSkyPolygon.
     */
    private ArrayList<Point> activeMaskPolygon;
    private SkyPolygons selectedMasks;    
    
    /**
     * Vertex drag state set in formMousePressed: the polygon list under the cursor, its index in
     * the member's sky or mask list, and the vertex index. isDraggedMask tells which list the
     * indexes point into.
     */
    private ArrayList<Point> activeDraggedPolygon;
    private int draggedPolygonPointIndex;
    private int draggedPolygonIndex;
    private boolean isDraggedPolygon;
    /**
     * Highlight state for a vertex hit by a tool 1 click; the indexes point into the mask list
     * when isClickedMask is set, otherwise into the sky polygon list.
     */
    private boolean isClickedPolygonPoint;
    private int clickedPolygonPointIndex;
    private int clickedPolygonIndex;
    private boolean isDraggedMask;
    private boolean isClickedMask;
    
    // Booleans
    private boolean drawSkyPoints;
    private boolean drawPolygons;
    private boolean drawMasks;
    private boolean drawSun;
    /**
     * The initial true is overwritten, because setMember calls setDefaults, which sets all five
     * layer flags through setLayers.
     */
    private boolean drawZenith = true;
    
    //GUI And Listeners
    private NavigatorPanel navigator;
    /**
     * Notified through pointSelectionValueChanged after each add, remove or clear of the selected
     * sky points.
     */
    private ArrayList<PointSelectionListener> pointSelectionListeners = new ArrayList<PointSelectionListener>();
    
    /**
     * Decoded PGM data; it is passed to the navigator together with coloredImage whenever the
     * display area is updated.
     */
    private PGMImage rawImage;
    /**
     * Image-to-panel transform; paint rebuilds it from offset and scale on every call.
     */
    private AffineTransform tx;

    public PGMImage getRawImage() {
        return rawImage;
    }
    
   
    /**
     * Listeners and layout are installed here, but the image fields stay null until setMember, and
     * paint dereferences originalImage.
     */
    public ImageManipulationPanel(NavigatorPanel navigator) {
        initComponents();
        this.navigator = navigator;
    }
    
    /**
     * Resets per-member state: empty selections, all layers on (31 = 1+2+4+8+16), the default
     * black-to-white ramp and an identity transform.
     */
    private void setDefaults(){
        selectedPoints = new ArrayList<SkyPoint>(0);
        selectedPolygons = new SkyPolygons();
        selectedMasks = new SkyPolygons();
        setLayers(31);
        startColor = Color.BLACK;
        endColor = Color.WHITE;
        tx = new AffineTransform();
    }    
    
    /**
     * Toggles drawable parts.
     * @param layers
     * 1-skypoint, 2-polygon. 4-masks, 8-sun, 16-zenith
     */
    public void setLayers(int layers) {
        // Each flag tests one bit, so 5 shows only sky points and masks, and 0 hides everything
        // including the zenith circle.
        drawSkyPoints = (layers&1) != 0;
        drawMasks = (layers&4) != 0;
        drawPolygons = (layers&2) != 0;
        drawSun = (layers&8) != 0;
        drawZenith = (layers&16) != 0;
    }
    
    public void updateNavigator(Point p){
        // Forwards the point only when pointIsOnImage accepts it; otherwise the navigator is left
        // unchanged.
        if (pointIsOnImage(p)) {
            navigator.setCurrentDisplayArea(p,coloredImage,rawImage);
        }
    }
    
    public int getDefaultZoom(){
        // Picks the larger of the width and height fit ratios, compared with integer division.
        // Example: a 800x600 panel and a 400x400 image give 2 against 1, so the result is 200. A
        // 500x600 panel gives 1 against 1, so the height branch returns 150.
        return (getWidth() / originalImage.getWidth() > getHeight() / originalImage.getHeight() ? 100*getWidth()/originalImage.getWidth() : 100*getHeight()/originalImage.getHeight());
    }
    
    public void setMember(Member member) {
        // Order matters: setDefaults clears selections and the transform before the new image is
        // read, and reColorImage at the end needs originalImage and the tools' histogram thumbs.
        setDefaults();
        this.member = member;
        navigator.setMember(member);        
        try {
            // If loading throws, the error is logged and shown, and the member is not opened.
            rawImage = new PGMImage();
            rawImage.loadAndStorePGMData(member.getPgmFile(),true);
            originalImage = rawImage.getBufferedImageFromPGM();
            // A full-size getSubimage shares the original's pixel data; reColorImage below
            // replaces it with a separate image.
            coloredImage = originalImage.getSubimage(0, 0, originalImage.getWidth(), originalImage.getHeight());
        } catch (IOException ex) {
            Logger.getLogger(ImageManipulationPanel.class.getName()).log(Level.SEVERE, null, ex);
            throw new GuiException("Unable to open image: " + ex.getMessage());
        }
        // With offset back at 0, paint places the image centre at the panel centre.
        dragStart = new Point(0,0);
        offset = new Point2D.Double(0,0);
        reColorImage();
    }

    public Member getMember() {
        return member;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Sets current zoom to value.
     * @param zoom
     */
    public void setZoom(int zoom) {
        // Out-of-range values are clamped, and scale follows the clamped zoom.
        this.zoom = zoom;
        if(this.zoom>ZOOM_MAX){
            this.zoom = ZOOM_MAX;
        }        
        if(this.zoom<ZOOM_MIN){
            this.zoom = ZOOM_MIN;
        }        
        // Example: a request of 850 is clamped to 800 and gives scale 8.0; a request of 5 becomes
        // 10 and gives scale 0.1.
        scale = (double)this.zoom/100d;
        // Keeps the tools panel's zoom display in step with the clamped value.
        Window.GUI.imageManipulationTools.setZoom(this.zoom);
        updateNavigator(new Point(0,0)); // To show new display area.
    }
    
       
    public void addPointSelectionListener(PointSelectionListener listener){
        pointSelectionListeners.add(listener);
    }
    
    public void removePointSelectionListener(PointSelectionListener listener){
        pointSelectionListeners.remove(listener);
    }
    
    private void pointSelectionValueChanged(ArrayList<SkyPoint> points){
        // Each listener receives its own event, built on the selectedPoints list itself.
        for(PointSelectionListener listener : pointSelectionListeners){
            listener.selectionChanged(new PointSelectionEvent(this,points));
        }
    }

    public BufferedImage getOriginalImage() {
        return originalImage;
    }
    
    /**
     * Calculates real location on image from mouse cursor point location.
     * @param p Mouse location on the panel.
     */
    private Point getRealLocation(Point p){
        // Inverts paint's transform: a panel x equals offset*scale + width/2 - scale*imageWidth/2
        // + scale*imageX, which solves to panelX/scale - offset + (imageWidth*scale -
        // width)/(2*scale). The cast truncates toward zero.
        Point location = new Point();
        // Example: zoom 200, image width 1000, panel width 800, offset 0, panel x 400 gives 200 -
        // 0 + 0.5*(2000-800)/2 = 500, the image centre.
        location.x = (int) ((double)p.x*100d/(double)getZoom() - offset.x + 100d/(double)getZoom()*((double)originalImage.getWidth()*scale-(double)getWidth())/2d);
        location.y = (int) ((double)p.y*100d/(double)getZoom() - offset.y + 100d/(double)getZoom()*((double)originalImage.getHeight()*scale-(double)getHeight())/2d);
        return location;
        
    }
    
    /**
     * Measured in image units.
     * @return
     */
    public int getSelectionRadius(){
        // Only selectSkyPoint uses this, with a strict less-than, so a point exactly 4 image
        // pixels away is not selected; vertex and sun hits use 3 instead.
        return 4;
    }
    
    /** Resets the drag and click states. */
    public void setBooleans(){
        // Indexes are left as they are, because they are only read while the matching flag is set.
        activeDraggedPolygon = null;
        isDraggedPolygon = false;
        isClickedPolygonPoint = false;
        isDraggedMask = false;
        isClickedMask = false;
    }    
    
    private void addSelectedSkyPoint(SkyPoint p){
        // Listeners are notified even when the point was already selected and nothing changed.
        if(!selectedPoints.contains(p)) selectedPoints.add(p);
        pointSelectionValueChanged(selectedPoints);
    }
    
     private void removeSelectedSkyPoint(SkyPoint p){
        selectedPoints.remove(p);
        pointSelectionValueChanged(selectedPoints);
    }
    
    private void clearSelectedSkyPoints(){
        selectedPoints.clear();
        pointSelectionValueChanged(selectedPoints);
    }
    /**
     * Adds the polygon, then recounts a 9-bin histogram over every selected polygon and sends it
     * to the navigator. A null argument adds nothing but still recounts, provided contains(null)
     * is false; removeSelectedPolygon uses this to refresh after a removal.
     */
    private void addSelectedPolygon(ArrayList<Point> polygon){
        if(!selectedPolygons.contains(polygon)) {
            if(polygon!=null){
                selectedPolygons.add(polygon);        
            }
            // Update histogram:
            BufferedImage skyModel = Window.GUI.imageManipulationTools.getSkyModelThumb().getFullImage();
            // Ratio from image pixels to sky model thumbnail pixels. Example: a 2000-wide image
            // and a 500-wide model give 4, so image pixel (100, 40) reads model pixel (25, 10).
            double scale = (double)originalImage.getWidth()/(double)skyModel.getWidth();
            int [] histogram = new int[9];
            // Each selected polygon is scanned on its own, so a pixel inside two overlapping
            // selected polygons is counted twice.
            for(ArrayList<Point> mask: selectedPolygons){
                int[]xs = new int[mask.size()];
                int[]ys = new int[mask.size()];
                int count = mask.size();
                int counter=0;
                for(Point point:mask){
                    xs[counter] = point.x;
                    ys[counter++] = point.y;
                }
                Polygon poly = new Polygon(xs, ys, count);
                // The bounding box of the vertices limits the scan, and Polygon.contains then
                // filters each pixel inside it.
                int minX=Integer.MAX_VALUE;
                int minY=Integer.MAX_VALUE;
                int maxX=Integer.MIN_VALUE;
                int maxY=Integer.MIN_VALUE;
                for(Point p:mask){
                    if(p.x<minX) minX = p.x;
                    if(p.x>maxX) maxX = p.x;
                    if(p.y<minY) minY = p.y;
                    if(p.y>maxY) maxY = p.y;
                }
                for(int x=minX;x<=maxX;x++){
                    for(int y=minY;y<=maxY;y++){
                        if(poly.contains(x,y)){
                            int pixel = 0;
                            int scaleX=0;
                            int scaleY=0;
                            try{
                                // Clamping reuses the last model column or row for image pixels
                                // that scale past the thumbnail edge.
                                scaleX = (int)Math.min(x/scale,skyModel.getWidth()-1);
                                scaleY = (int)Math.min(y/scale,skyModel.getHeight()-1);
                            pixel = skyModel.getRGB(scaleX, scaleY);
                            }catch(Exception e){System.out.println(scaleX+" "+scaleY);continue;}
                            int originalPixel = originalImage.getRGB(x, y);
                            // Only the lowest byte (the blue channel) of the grey original pixel
                            // is used as its brightness.
                            originalPixel &= 0xff;
                            int G = pixel;
                            G=(G&0xff00)>>8;
                            int B = pixel;
                            B&=0xff;
                            // A non-zero blue channel in the sky model marks the pixel as masked,
                            // and its red channel then gives the reference brightness.
                            if(B!=0){
                                // Masked
                                int value = pixel&0x00ff0000;
                                value>>=16;
                                // Masked pixels land in bins 0 to 4. Example: original 60 against
                                // reference 120 gives 0.5, then 2. Anything at or above the
                                // reference gives 4. A zero reference gives 4 for a bright pixel,
                                // but 0/0 is NaN, which rounds to bin 0.
                                double rel = (double)originalPixel/(double)value;
                                int position = (int)Math.round(Math.min(rel,1d)*4d);
                                position = Math.min(position, histogram.length-1);
                                histogram[position]++;
                            }else{
                                // Not masked:
                                int position = (int)Math.round((((double)G/254d)*0.4d+1.1d)*4d);
                                histogram[position]++;
                            }
                        }
                    }
                }
            }
            // The navigator is updated only on this branch, so re-adding an already selected
            // polygon leaves the shown histogram as it is.
            navigator.setHistogram(histogram);
        }
    }
    
    private void removeSelectedPolygon(ArrayList<Point> polygon){
        selectedPolygons.remove(polygon);
        // When polygons remain, the histogram is recounted over them; otherwise the navigator's
        // histogram is reset.
        if(selectedPolygons.size()>0){
            addSelectedPolygon(null);
        }else{
            navigator.resetHistogram();
        } 
    }
    
    private void clearSelectedPolygons(){
        selectedPolygons.clear();
        navigator.resetHistogram();
    }
    
    private void addSelectedMask(ArrayList<Point> polygon){
        if(!selectedMasks.contains(polygon)) {            
            selectedMasks.add(polygon);            
        }
    }
    
    private void removeSelectedMask(ArrayList<Point> polygon){
        selectedMasks.remove(polygon);
    }
    
    private void clearSelectedMasks(){
        selectedMasks.clear();
    }
    
    /**
     * rect is in image pixels. For each visible layer, items touched by the rectangle are added
     * and the others removed, so the selection ends equal to what the rectangle covers; a hidden
     * layer clears its selection.
     */
    private void selectElements(Rectangle rect){ // Select elements inside rectangle.
        if(drawSkyPoints){
            for(SkyPoint point: member.getSkyPoints()){
                if(rect.contains(point)){
                    addSelectedSkyPoint(point);
                }else{
                    removeSelectedSkyPoint(point);
                }              
            }
        }else{
            clearSelectedSkyPoints();
        }
        if(drawPolygons){
            int counter = 0;
            // getPolygons() and the point lists are walked in step through counter, so the i-th
            // Polygon is taken to belong to the i-th list. Each polygon outside the rectangle
            // triggers a removeSelectedPolygon call, and with others still selected that call
            // recounts the histogram.
            for(Polygon pol: member.getSkyPolygons().getPolygons()){
                ArrayList<Point> polygon = member.getSkyPolygons().get((counter++));
                if(pol.intersects(rect)){
                    addSelectedPolygon(polygon);
                }else{
                    removeSelectedPolygon(polygon);
                }              
            }
        }else{
            clearSelectedPolygons();
        }
        if(drawMasks){
            int counter = 0;
            for(Polygon pol: member.getMaskPolygons().getPolygons()){
                ArrayList<Point> polygon = member.getMaskPolygons().get((counter++));
                if(pol.intersects(rect)){
                    addSelectedMask(polygon);
                }else{
                    removeSelectedMask(polygon);
                }              
            }
        }else{
            clearSelectedMasks();
        }
        // The sun counts as selected only when its layer is shown, it exists and the rectangle
        // contains its location.
        if(drawSun && member.getSunLocation()!=null && rect.contains(member.getSunLocation())){
            sunSelected = true;
        }else{
            sunSelected = false;
        }
    }
        
    public void setTool(int tool){
        // Leaving a tool discards its unfinished state: tool 4 drops the half-built sky polygon,
        // tool 1 the rectangle and any vertex drag, tool 8 the half-built mask. Focus is then
        // requested so key presses reach this panel.
        if(this.tool==4){
            activeSkyPolygon = null;
        }
        if(this.tool==1){
            selectionRect = null;
            activeDraggedPolygon = null;
        }
        if(this.tool==8){
            activeMaskPolygon = null;
        }
        this.tool = tool;
        requestFocusInWindow();
    }        
    
    public void selectSkyPoint(Point p){
        // Select points near the mouse:
        for(SkyPoint point : member.getSkyPoints()){
            if(point.distance(mouseLocationOnImage)<getSelectionRadius()){
                addSelectedSkyPoint(point);
            }
        }
    }
    
    public void selectSun(Point p){
        // Only ever sets the flag; formMouseClicked clears it before calling this.
        if(member.getSunLocation()!=null && p.distance(member.getSunLocation())<3d) sunSelected=true;
    }
    
    public boolean pointIsOnImage(Point p){
        // The tests are strict at zero, so row and column 0 count as off the image: (0, 5) is
        // rejected and (1, 5) accepted.
        return(p.x>0 && p.y>0 && p.x<originalImage.getWidth() && p.y<originalImage.getHeight());
    }

    /**
     * Maps each grey pixel through a piecewise-linear colour ramp defined by the tools panel's
     * histogram thumbs and writes the result into a new coloredImage.
     */
    public void reColorImage(){
        int imageWidth = originalImage.getWidth();
        int imageHeight = originalImage.getHeight();
        coloredImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        HistogramThumbs thumbs = Window.GUI.imageManipulationTools.getHistogramThumbs();
        // Sorting reorders the tools panel's own thumb list by its natural order. At least one
        // thumb must exist, because thumbs.get(0) is read for every pixel.
        Collections.sort(thumbs);       
        int[] rgb = originalImage.getRGB(0, 0, imageWidth, imageHeight, null, 0, imageWidth);
        int index;
        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {
                index = y * imageWidth + x;

                // R chooses the ramp segment, and G and B are interpolated against the same two
                // thumb locations.
                int R = (rgb[index] >> 16) & 0xff;
                int G = (rgb[index] >> 8) & 0xff;
                int B = rgb[index] & 0xff;
                HistogramThumb prevThumb = thumbs.get(0);
                // prevThumb ends as the last thumb below R and t as the first thumb at or above
                // it. If every thumb is below R, the loop ends without a match and the pixel keeps
                // its original channels.
                for (HistogramThumb t : thumbs) {                    
                    if (t.getLocation() < R) {
                        prevThumb = t;
                    } else {
                        startColor = prevThumb.getColor();
                        endColor = t.getColor();
                        int dif = t.getLocation() - prevThumb.getLocation();
                        // dif is 0 when R matches the first thumb (prevThumb is still that thumb)
                        // or when two thumbs share a location. Using 1 avoids dividing by zero and
                        // yields the start colour.
                        if (dif <=0) {
                            dif = 1;
                        }
                        // Example: thumbs at 0 (black) and 255 (white) with a pixel value of 128
                        // give dif 255 and 255*128/255 = 128, so grey maps to grey.
                        R = (int) ((double) (endColor.getRed() - startColor.getRed()) * ((double) (R - prevThumb.getLocation()) / (double) (dif))) + startColor.getRed();
                        G = (int) ((double) (endColor.getGreen() - startColor.getGreen()) * ((double) (G - prevThumb.getLocation()) / (double) (dif))) + startColor.getGreen();
                        B = (int) ((double) (endColor.getBlue() - startColor.getBlue()) * ((double) (B - prevThumb.getLocation()) / (double) (dif))) + startColor.getBlue();
                        rgb[index] = 0xff000000 | R << 16 | G << 8 | B;                        
                        break;
                    }
                }
                // Stored again here so that pixels the thumb loop left unmatched are still
                // written, opaque, to coloredImage.
                rgb[index] = 0xff000000 | R << 16 | G << 8 | B;
                coloredImage.setRGB(x, y, rgb[index]);
            }
        }
    }    
     
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        tx = new AffineTransform();
        // Example: an 800x600 panel, a 1000x1000 image, scale 0.5 and offset 0 translate by
        // (400-250, 300-250) = (150, 50), so the image spans x 150 to 650.
        tx.translate(offset.x * scale + getWidth() / 2 - (scale * (double) originalImage.getWidth() / 2d),
                offset.y * scale + getHeight() / 2 - (scale * (double) originalImage.getHeight() / 2d));
        tx.scale(scale, scale);
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform panelTransform = g2d.getTransform();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Applied on top of the transform the panel is painted with, which may be translated or
        // scaled (HiDPI).
        g2d.transform(tx);
        // From here on everything is drawn in image pixel coordinates, so overlay sizes and stroke
        // widths scale with zoom: the 0.5 stroke below is one screen pixel wide at zoom 200.
        g2d.drawImage(coloredImage, null, this);
        if(drawSkyPoints){
        for (SkyPoint point : member.getSkyPoints()){
            g2d.setColor((selectedPoints.contains(point) ? Color.BLUE : Color.RED));

                g2d.fillRect(point.x - 1, point.y - 1, 3, 3);
        }
        }
        
        g2d.setColor(new Color(253, 208, 23));
        // This dashed stroke stays set for the rest of painting, so sky polygon outlines are
        // dashed too; only the zenith circle swaps in a solid 2-unit stroke and then restores it.
        BasicStroke dashed2 = new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4f, new float[]{3f, 3f}, 0f);
        g2d.setStroke(dashed2);
        // Draws the placed segments, a rubber-band segment from the last vertex to the cursor and,
        // in green, the closing segment the polygon would get.
        if (activeSkyPolygon != null) {
            for (int i = 1; i < activeSkyPolygon.size(); i++) {
                g2d.drawLine(activeSkyPolygon.get(i - 1).x,
                        activeSkyPolygon.get(i - 1).y,
                        activeSkyPolygon.get(i).x,
                        activeSkyPolygon.get(i).y);
            }
            if(mouseLocationOnImage!=null){
                g2d.drawLine(activeSkyPolygon.get(activeSkyPolygon.size()-1).x,
                    activeSkyPolygon.get(activeSkyPolygon.size()-1).y,
                    mouseLocationOnImage.x,
                    mouseLocationOnImage.y);
            
                g2d.setColor(Color.GREEN);
                g2d.drawLine(activeSkyPolygon.get(0).x,
                    activeSkyPolygon.get(0).y,
                    mouseLocationOnImage.x,
                    mouseLocationOnImage.y);
            }
            for(Point p: activeSkyPolygon) {
                g2d.setColor(Color.CYAN);
                g2d.fillOval(p.x-1,p.y-1,2,2);
            }
        }
        if (activeMaskPolygon != null) {
            // The fixed mask segments use whatever colour was left by the previous step: yellow,
            // or cyan after an in-progress sky polygon.
            for (int i = 1; i < activeMaskPolygon.size(); i++) {
                g2d.drawLine(activeMaskPolygon.get(i - 1).x,
                        activeMaskPolygon.get(i - 1).y,
                        activeMaskPolygon.get(i).x,
                        activeMaskPolygon.get(i).y);
            }
            if(mouseLocationOnImage!=null){
                g2d.setStroke(dashed2);
                g2d.drawLine(activeMaskPolygon.get(activeMaskPolygon.size()-1).x,
                    activeMaskPolygon.get(activeMaskPolygon.size()-1).y,
                    mouseLocationOnImage.x,
                    mouseLocationOnImage.y);            
                g2d.setColor(Color.MAGENTA);
                g2d.setStroke(dashed2);
                g2d.drawLine(activeMaskPolygon.get(0).x,
                    activeMaskPolygon.get(0).y,
                    mouseLocationOnImage.x,
                    mouseLocationOnImage.y);
            }
            for(Point p: activeMaskPolygon) {
                g2d.setColor(Color.GREEN);
                g2d.fillOval(p.x-1,p.y-1,2,2);
            }
        }
        // Tool-specific cursor feedback, drawn only once the cursor has been over the image.
        switch (tool) {
            case 1:
                if (mouseLocationOnImage != null) {
                    if (selectionRect != null) {                        
                        g2d.setColor(Color.GREEN);
                        g2d.drawRect(
                                selectionRect.x,
                                selectionRect.y,
                                selectionRect.width,
                                selectionRect.height);
                    }
                    selectionRect = null; // The rectangle is shown for one repaint only.
                }
                break;
            case 4:
                if (mouseLocationOnImage != null) {
                    g2d.setColor(Color.PINK);
                    g2d.fillOval(mouseLocationOnImage.x - 1, mouseLocationOnImage.y - 1, 2, 2);
                }
                break;
            case 8:
                if (mouseLocationOnImage != null){
                    g2d.setColor(Color.CYAN);
                    g2d.fillOval(mouseLocationOnImage.x - 1, mouseLocationOnImage.y - 1, 2, 2);                    
                }
                break;
            default:
                break;
        }
        if(drawSun && member.getSunLocation()!=null){
            // Draw sun:
            g2d.setColor((sunSelected ? Color.ORANGE : Color.YELLOW));
            // A 20-pixel disc centred on the location, so it grows on screen with zoom.
            g2d.fillOval(member.getSunLocation().x-10, member.getSunLocation().y-10, 20, 20);
        }
        // Draw zenith:
        if(drawZenith){
            int center = originalImage.getWidth()/2;
            // Radius grows linearly with the angle up to half the image width. Example: 45 on a
            // 1000-wide image gives 250. The width is used for both axes.
            int radius = (int) (((double)member.getSkyModelSettings().getAngle()/90d * (double)originalImage.getWidth()/2d));
            g2d.setColor(new Color(1f,0f,0f, 0.5f));
            Stroke old = g2d.getStroke();
            g2d.setStroke(new BasicStroke(2));
            g2d.drawOval(center-radius, center-radius, radius*2, radius*2);
            g2d.setStroke(old);
        }
        // Draw sky:
        if(drawPolygons){
            // Each outline closes from the last vertex back to the first, which needs a non-empty
            // list; the polygon tools store only lists of three or more points.
            for (ArrayList<Point> plist : member.getSkyPolygons()) {
                g2d.setColor(Color.orange);
                for (int i = 1; i < plist.size(); i++) {
                    g2d.drawLine(plist.get(i - 1).x, plist.get(i - 1).y, plist.get(i).x, plist.get(i).y);
                }
                g2d.drawLine(plist.get(0).x, plist.get(0).y, plist.get(plist.size() - 1).x, plist.get(plist.size() - 1).y);
                g2d.setColor(Color.BLUE);
                for (int i = 0; i < plist.size(); i++) {
                    g2d.fillOval(plist.get(i).x - 1, plist.get(i).y - 1, 2, 2);
                }
            }
            // Selected sky polygons get a translucent blue fill on top of their outlines.
            for(Polygon pol : selectedPolygons.getPolygons()){
                Color c = new Color(0,0,1,0.2f);
                g2d.setColor(c);
                g2d.fillPolygon(pol);
            }
        }
        if(drawMasks){
            // Draw drawing mask:
            for (Polygon pol : member.getMaskPolygons().getPolygons()) {
                Color c = new Color(0.8f, 0.0f, 0.3f, 0.8f);
                g2d.setColor(c);
                g2d.fillPolygon(pol);
            }
            for (ArrayList<Point> plist : member.getMaskPolygons()) {     
                g2d.setColor(Color.BLUE);
                for (int i = 0; i < plist.size(); i++) {
                    g2d.fillOval(plist.get(i).x - 1, plist.get(i).y - 1, 2, 2);
                }
            }
            // Draw selected drawing mask:
            for(Polygon pol: selectedMasks.getPolygons()) {
                Color col = new Color(0.8f, 0.2f, 0.8f, 0.8f);
                g2d.setColor(col);
                g2d.fillPolygon(pol);
            }
        }
        // While a vertex is being dragged, its whole polygon is filled translucent purple, whether
        // it is a sky or a mask polygon.
        if (activeDraggedPolygon != null) {
            int[] xMaskPoints = new int[activeDraggedPolygon.size()];
            int[] yMaskPoints = new int[activeDraggedPolygon.size()];
            int nMaskPoints = activeDraggedPolygon.size();
            for (int i = 0; i < activeDraggedPolygon.size(); i++) {
                xMaskPoints[i] = activeDraggedPolygon.get(i).x;
                yMaskPoints[i] = activeDraggedPolygon.get(i).y;
            }
            Color col = new Color(0.5f, 0.0f, 0.5f, 0.5f);
            g2d.setColor(col);
            g2d.fillPolygon(xMaskPoints, yMaskPoints, nMaskPoints);
        }
        // After release, the moved vertex stays highlighted by index until the next press or click
        // clears the flag.
        if (isDraggedPolygon) {
            Point paintDragged;
            if (isDraggedMask) {
                paintDragged = member.getMaskPolygons().get(draggedPolygonIndex).get(draggedPolygonPointIndex);
            } else {
               paintDragged = member.getSkyPolygons().get(draggedPolygonIndex).get(draggedPolygonPointIndex);
            }
            Color col = new Color(0.5f, 0.0f, 0.5f, 0.5f);
            g2d.setColor(col);
            g2d.fillOval(paintDragged.x - 2, paintDragged.y - 2, 4, 4);
        }
        // Highlights the vertex found by a tool 1 click, reading from the mask or sky list
        // according to isClickedMask.
        if (isClickedPolygonPoint) {
            Point paintDragged;
            if (isClickedMask) {
                paintDragged = member.getMaskPolygons().get(clickedPolygonIndex).get(clickedPolygonPointIndex);
            } else {
                paintDragged = member.getSkyPolygons().get(clickedPolygonIndex).get(clickedPolygonPointIndex);
            }
            Color col = new Color(0.5f, 0.0f, 0.5f, 0.5f);
            g2d.setColor(col);
            g2d.fillOval(paintDragged.x - 2, paintDragged.y - 2, 4, 4);
        }
        // Restores the panel's transform so the Graphics is not left scaled after painting.
        g2d.setTransform(panelTransform);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Every listener only delegates to the matching form method below.
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent evt) {
                formMouseWheelMoved(evt);
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                formMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                formMouseReleased(evt);
            }
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                formMouseMoved(evt);
            }
            public void mouseDragged(MouseEvent evt) {
                formMouseDragged(evt);
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        // The layout holds no children and only gives the panel a preferred size of 400x300 that
        // can grow without limit.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Swing delivers mousePressed and mouseReleased before mouseClicked, so the drag state set by
     * those handlers is reset here by setBooleans before the click acts. Every click first empties
     * all selections.
     */
    private void formMouseClicked (MouseEvent evt){
        requestFocusInWindow(); // Makes sure that arrows can be used right away.
        setBooleans();
        clearSelectedSkyPoints();
        clearSelectedMasks();
        clearSelectedPolygons();
        sunSelected = false;
        Point p = getRealLocation(evt.getPoint());
        if(pointIsOnImage(p)){
            switch (tool) {
                case 1:
                    selectSkyPoint(p);
                    selectSun(p);
                    // break leaves only the inner loop, so when several polygons have a vertex
                    // within 3 pixels the last one wins, and the mask search that follows
                    // overrides any sky match.
                    for (ArrayList<Point> pol : member.getSkyPolygons()) {
                        int counter = 0;
                        for (Point polPoint : pol) {
                            if (polPoint.distance(p) < 3d) {
                                clickedPolygonIndex = member.getSkyPolygons().indexOf(pol);
                                clickedPolygonPointIndex = counter;
                                isClickedPolygonPoint = true;
                                break;
                            }
                            counter++;
                        }
                    } // Polygon:
                    for (ArrayList<Point> pol : member.getMaskPolygons()) {
                        int counter = 0;
                        for (Point polPoint : pol) {
                            if (polPoint.distance(p) < 3d) {
                                clickedPolygonIndex = member.getMaskPolygons().indexOf(pol);
                                clickedPolygonPointIndex = counter;
                                isClickedPolygonPoint = true;
                                isClickedMask = true;
                                break;
                            }
                            counter++;
                        }
                    }
                    break;
                case 2:
                    // The on-image test above is the only check before the point is added.
                    member.getSkyPoints().add(new SkyPoint(p));
                    break;                
                case 4:
                    // The list is created before the button is checked, so finishing with no
                    // vertices just creates and then drops an empty list.
                    if(activeSkyPolygon==null){
                        activeSkyPolygon = new ArrayList<Point>();
                    }
                    if(evt.getButton()==MouseEvent.BUTTON1){
                        activeSkyPolygon.add(p);
                    }else{
                        // Any button other than the left one finishes the polygon: three or more
                        // vertices are stored in the member, and fewer are dropped.
                        if(activeSkyPolygon.size()>2){
                            member.getSkyPolygons().add(activeSkyPolygon);
                            activeSkyPolygon=null;
                        }else{
                            activeSkyPolygon=null;
                        }                      
                    }
                    break;
                case 8:
                    if (activeMaskPolygon == null) {
                        activeMaskPolygon = new ArrayList<Point>();
                    }
                    if (evt.getButton() == MouseEvent.BUTTON1) {
                        activeMaskPolygon.add(p);
                    } else {
                        if (activeMaskPolygon.size() > 2) {
                            member.getMaskPolygons().add(activeMaskPolygon);
                            activeMaskPolygon = null;
                        } else {
                            activeMaskPolygon = null;
                        }
                    }
                    break;
                case 16:
                    // The sun may have been deleted, which leaves no location to move.
                    if(member.getSunLocation()==null) member.setSunLocation(new SunLocation());
                    member.getSunLocation().setLocation(p);
                    break;
                default:
                    break;
            }
        }
        repaint();
    }
    private void formMouseWheelMoved (MouseWheelEvent evt){
        // Negative rotation (wheel moved away from the user) zooms in; zero or positive rotation
        // zooms out, each by ZOOM_STEP percent.
        int notches = evt.getWheelRotation();
        if (notches < 0) {
            setZoom(getZoom() + ZOOM_STEP);
        } else {
            setZoom(getZoom() - ZOOM_STEP);
        }
        repaint();
    }
    private void formMouseDragged (MouseEvent evt){
        // Shift-drag with tool 1 takes priority over vertex dragging. The rectangle starts at
        // mouseLocationOnImage, which is not updated during drags and so stays near where the drag
        // began.
        if(evt.isShiftDown() && tool==1){ // Create rectangle.
            if(mouseLocationOnImage!=null){
                dragStart.x = mouseLocationOnImage.x;
                dragStart.y = mouseLocationOnImage.y;
                Point p = getRealLocation(evt.getPoint());
                // Upper bounds are clamped first, and dragEnd below also clamps negatives to 0,
                // keeping the rectangle on the image.
                p.x=Math.min(p.x,originalImage.getWidth()-1);
                p.y=Math.min(p.y,originalImage.getHeight()-1);
                dragEnd = new Point(Math.max(0,Math.min(p.x,originalImage.getWidth()-1)),Math.max(0,Math.min(p.y,originalImage.getHeight()-1)));
                selectionRect = new Rectangle(Math.min(dragEnd.x, dragStart.x), Math.min(dragEnd.y, dragStart.y), Math.abs(dragStart.x - dragEnd.x), Math.abs(dragStart.y - dragEnd.y));
               // The selection is recomputed on every drag event, so it tracks the current
               // rectangle.
               selectElements(selectionRect);
                if(pointIsOnImage(p)){
                    updateNavigator(p);
                }
            }
        }else if (activeDraggedPolygon != null) {
            // Moves the Point object inside the polygon list in place. An off-image position puts
            // the vertex back at mouseLocationOnImage, the last on-image drag position.
            Point p = getRealLocation(evt.getPoint());
            if(p.x>0&&p.y>0&&p.x<originalImage.getWidth()&&p.y<originalImage.getHeight()){           
                activeDraggedPolygon.get(draggedPolygonPointIndex).setLocation(p);
                mouseLocationOnImage = p;
            }else{
                activeDraggedPolygon.get(draggedPolygonPointIndex).setLocation(mouseLocationOnImage);
            }
            if(pointIsOnImage(p)){
                updateNavigator(p);
            }
        }else if(SwingUtilities.isRightMouseButton(evt)){
            // p is used only to update the navigator; panning itself works from screen
            // coordinates.
            Point p = getRealLocation(evt.getPoint());
            p.x=Math.min(p.x,originalImage.getWidth()-1);
            p.y=Math.min(p.y,originalImage.getHeight()-1);
            // Converts the screen delta to image pixels. Example: 40 screen pixels at zoom 200
            // moves offset by 20. The offset keeps fractions, so small steps at high zoom add up.
            offset.x+=(evt.getLocationOnScreen().x - dragStart.x) * (100d / zoom);
            offset.y+=(evt.getLocationOnScreen().y - dragStart.y) * (100d / zoom);
            dragStart = evt.getLocationOnScreen();
            if(pointIsOnImage(p)){
                updateNavigator(p);
            }
        }
        repaint();        
    }
    private void formMousePressed (MouseEvent evt){
        // Screen coordinates keep the pan delta independent of the image, which itself moves
        // during the drag.
        dragStart = evt.getLocationOnScreen();
        if (isClickedPolygonPoint || isDraggedPolygon) { // Clean boolean index values
            isClickedPolygonPoint = false;
            isDraggedPolygon = false;
        }
        if (isClickedMask || isDraggedMask) {
            isClickedMask = false;
            isDraggedMask = false;
        }
        // The vertex hit test runs whatever the current tool is, so pressing near a vertex with
        // any tool starts a drag.
        Point p = getRealLocation(evt.getPoint());
        activeDraggedPolygon=null; // Clean index values
        // A temporary empty list marks no hit: a matching polygon replaces it, and it is turned
        // back into null at the end. Mask matches are searched last and override sky matches, and
        // only they set isDraggedMask.
        activeDraggedPolygon = new ArrayList<Point>();
            for (ArrayList<Point> pol : member.getSkyPolygons()) {
                int counter = 0;
                for (Point polPoint : pol) {
                    if (polPoint.distance(p) < 3d) {
                        draggedPolygonIndex = member.getSkyPolygons().indexOf(pol);
                        activeDraggedPolygon = pol;
                        draggedPolygonPointIndex = counter;
                        break;
                    }
                    counter++;
                }
            } 
            for (ArrayList<Point> pol : member.getMaskPolygons()) {
                int counter = 0;
                for (Point polPoint : pol) {                    
                    if (polPoint.distance(p) < 3d) {
                        draggedPolygonIndex = member.getMaskPolygons().indexOf(pol);
                        activeDraggedPolygon = pol;
                        draggedPolygonPointIndex = counter;
                        isDraggedMask = true;
                        break;
                    }
                    counter++;
                }
            }
            if(activeDraggedPolygon.isEmpty()) activeDraggedPolygon=null;
    }
    private void formMouseMoved (MouseEvent evt){
        // Only on-image positions are recorded, so mouseLocationOnImage keeps the last valid one
        // for the drag fallbacks.
        Point p = getRealLocation(evt.getPoint());
        if(pointIsOnImage(p)){
            mouseLocationOnImage = p;
            updateNavigator(p);
        }  
        repaint();
    }
    private void formMouseReleased (MouseEvent evt){
        requestFocusInWindow(); // Makes sure that arrows can be used right away.
        // Finalizes a vertex drag at the release position, or at the last on-image position when
        // released outside the image.
        if (activeDraggedPolygon != null) {
            // Marks the vertex for highlighting; if this press and release also form a click,
            // formMouseClicked runs next and setBooleans clears the mark again.
            isDraggedPolygon = true;
            Point p = getRealLocation(evt.getPoint());
            if (pointIsOnImage(p)) {
                activeDraggedPolygon.get(draggedPolygonPointIndex).setLocation(p);
            } else {
                activeDraggedPolygon.get(draggedPolygonPointIndex).setLocation(mouseLocationOnImage);
            }
            activeDraggedPolygon = null;
        }
        repaint();
    }
    private void formKeyPressed (KeyEvent evt){
        // Page Up zooms out and Page Down zooms in, each by ZOOM_STEP.
        if(evt.getKeyCode()==KeyEvent.VK_PAGE_UP){
            setZoom(getZoom()-ZOOM_STEP);
        }
        if(evt.getKeyCode()==KeyEvent.VK_PAGE_DOWN){
            setZoom(getZoom()+ZOOM_STEP);
        }
        if(evt.getKeyCode()==KeyEvent.VK_UP){
            // Arrow keys add 50 image pixels to the pan offset; Up raises offset.y, which moves
            // the image down on screen and shows more of its top.
            offset.y+=50;
        }
        if(evt.getKeyCode()==KeyEvent.VK_DOWN){
            offset.y-=50;
        }
        if(evt.getKeyCode()==KeyEvent.VK_LEFT){
            offset.x+=50;
        }
        if(evt.getKeyCode()==KeyEvent.VK_RIGHT){
            offset.x-=50;
        }
        // Backspace is matched by key code, while Delete is matched by comparing the key character
        // with VK_DELETE, whose value 127 is the DEL character code.
        if(evt.getKeyCode()==KeyEvent.VK_BACK_SPACE || evt.getKeyChar()== KeyEvent.VK_DELETE){
            // Removes each selected item from the member and then empties the selection, which
            // notifies point listeners and resets the navigator histogram.
            for(SkyPoint p: selectedPoints)member.getSkyPoints().remove(p);
            clearSelectedSkyPoints();
            for(ArrayList<Point> p: selectedPolygons)member.getSkyPolygons().remove(p);
            clearSelectedPolygons();
            for(ArrayList<Point> p: selectedMasks)member.getMaskPolygons().remove(p);
            clearSelectedMasks();
            if(sunSelected){
                member.setSunLocation(null);
                sunSelected=false;
            }
        }
        repaint();
    }
    
}
