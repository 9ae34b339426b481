package ee.landerex.hsp.gui.tools;

import java.awt.Color;

/**
 * compareTo orders by location only. Thumbs at the same location compare equal, and
 * Collections.sort keeps their existing order.
 */
public class HistogramThumb implements Comparable<HistogramThumb>, Cloneable{
  private Color color;
  private int location;

  /**
   * Creates a new instance of HistogramThumb with given location and color
   * @param location location on histogram slider
   * @param color default color to represent
   */
  public HistogramThumb(int location, Color color){
    this.location = location;
    this.color = color;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public HistogramThumb clone(){
    // The colour is rebuilt from its ARGB value, so the clone does not share the Color instance.
    return new HistogramThumb(getLocation(), new Color(getColor().getRGB(), true));
  }

  /*
   * GETTERS/SETTERS
   */

  /**
   * Retuns current color of this thumb
   * @return thumb color
   */
  public Color getColor(){
    return this.color;
  }

  /**
   * Sets this thumb's color
   * @param color new thumb colour
   */
  public void setColor(Color color){
    this.color = color;
  }

  /**
   * Returns current thumb location
   * @return thumb location
   */
  public int getLocation(){
    return this.location;
  }

  /**
   * Sets this thumb's position on {@code MThumbSlider}
   * @param location
   */
  public void setLocation(int location){
    this.location = location;
  }

  /**
   * Test if this thumb is equal to other thumb passed in parameter
   * @param histogramThumb
   * @return true if thumbs are equal, false otherwise
   */
  public boolean equals(HistogramThumb histogramThumb) {
    // Colours are compared by getRGB(), which includes alpha.
    return (getLocation() == histogramThumb.getLocation()  && getColor().getRGB() == histogramThumb.getColor().getRGB());
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(HistogramThumb thumb){
    int result = 0;
    int objectLocation = thumb.getLocation();
    int myLocation = getLocation();
    if (myLocation > objectLocation) result = 1;
    else if (myLocation < objectLocation) result = -1;
    return result;
  }

}
