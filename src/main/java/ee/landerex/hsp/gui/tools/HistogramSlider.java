/*
 * A horizontal multi-thumb slider over 0..255 whose thumbs mirror a HistogramThumbs list, which is
 * the source of truth. createThumbs sorts that list and rebuilds one range model and one fill
 * colour per thumb, then reinstalls a HistogramSliderUI. When a drag is released, stateChanged
 * copies the model values back into the thumbs, sorts them again, restores the black 0 and white
 * 255 end thumbs through autoAdd, and asks the image panel to recolour. A right single click
 * removes the thumb under the cursor. A double left click opens one shared colour chooser for that
 * thumb, placed beside the click but kept inside the main window's right edge.
 */
package ee.landerex.hsp.gui.tools;

import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.gui.multislider.MThumbSlider;
import ee.landerex.hsp.member.HistogramThumbs;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HistogramSlider extends MThumbSlider {

  /**
   * Index i of this list matches sliderModels[i] and the UI's thumb rectangle i only after
   * createThumbs has sorted it and rebuilt the arrays.
   */
  private HistogramThumbs thumbs = new HistogramThumbs();
  /**
   * Built once at field initialisation and reused for every double click, so Window.GUI.window
   * must already exist when a slider is constructed.
   */
  private HistogramColorChooser colorChooser = new HistogramColorChooser(Window.GUI.window);

  /**
   * Default constructor
   * Set default valued and event listeners.
   */
  public HistogramSlider() {
    super(MThumbSlider.HORIZONTAL);

    // Forwards to the private stateChanged, which writes the model values back into the thumbs.
    addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent ce) {
        HistogramSlider.this.stateChanged(ce);
      }
    });

    addMouseListener(new MouseAdapter() {

      HistogramColorChooser colorPicker = colorChooser;

      @Override
      public void mouseClicked(MouseEvent me) {
        if (SwingUtilities.isRightMouseButton(me) && me.getClickCount() == 1){
          HistogramThumb thumb = getThumbFromPoint(me.getPoint());
          removeThumb(thumb);
        }
        else if (SwingUtilities.isLeftMouseButton(me)){
          if (me.getClickCount() == 1){
            //TODO: select thumb
          }
          else if (me.getClickCount() == 2){
            //Show ColorPicker
            HistogramThumb thumb = getThumbFromPoint(me.getPoint());
            if (thumb != null) {
              colorPicker.setThumb(thumb);

              Point point = me.getLocationOnScreen();
              Rectangle bounds = Window.GUI.window.getBounds();
              int widthMax = colorPicker.getWidth();
              int xMax = bounds.x + bounds.width;

              // The chooser keeps the click's x unless it would pass the window's right edge.
              // Example: bounds x=100 and width=800 give xMax=900, and the chooser width is 300. A
              // click at 700 gives 1000 > 900, so x becomes 590. A click at 500 stays at 500, and
              // y never changes.
              point = new Point(((point.x + widthMax) > xMax ? xMax - widthMax - 10 : point.x), point.y );
              colorPicker.setLocation(point);
              colorPicker.setVisible(true);
            }
          }
        }
      }
    });

    // This range matches the 0..255 bounds of every model in createThumbs and the end thumbs in
    // autoAdd.
    super.setMaximum(255);
    super.setMinimum(0);
  }

  /**
   * Runs only once a drag is released. It copies each model value back into the thumb at the same
   * index, sorts them again, then restores missing end thumbs and recolours the image.
   */
  private void stateChanged(ChangeEvent changeEvent) {
    HistogramSlider slidr = (HistogramSlider) changeEvent.getSource();
    if (!slidr.getValueIsAdjusting()) {
      // Pairing by index holds because createThumbs built the models in list order.
      for (int i = 0; i < this.thumbs.size(); i++) {
        HistogramThumb thumb = this.thumbs.get(i);
        thumb.setLocation(getValueAt(i));
      }

      // A drag can move a thumb past another, so the thumbs and models are sorted again. It can
      // also move the 0 or 255 thumb away from its end; autoAdd puts a new black or white thumb
      // back at that end.
      createThumbs();
      autoAdd();
      // Recolouring is skipped while the panel field is null.
      if (Window.GUI.imageManipulationPanel != null){
        Window.GUI.imageManipulationPanel.reColorImage();
        Window.GUI.imageManipulationPanel.repaint();
      }
    }
  }


  //UPDATES------------------------------------------------
  @Override
  public void updateUI(){
    super.updateUI();
    // getThumbFromPoint casts the UI to HistogramSliderUI, so every UI refresh must install this
    // class.
    setUI(new HistogramSliderUI(this));
  }

  //GETTERS/SETTERS----------------------------------------
  public HistogramThumb getThumbFromPoint(Point point){
    if (thumbs.isEmpty())
      return null;
    else {
      int x = point.x;
      // Only x is compared, and both edges are inclusive, so where two rectangles touch the lower
      // index wins.
      Rectangle[] rects = ((HistogramSliderUI)getUI()).additonalUi.getThumbRects();
      for (int i=0; i<rects.length; i++){
        Rectangle rect = rects[i];
        if (rect.x <= x && rect.x + rect.width >= x)
        return thumbs.get(i);
      }
    }
    return null;
  }

  protected void autoAdd(){

    if (thumbs == null) {
      return;
    }

    int thumbNum = this.thumbs.size();


    //Black end
    if (thumbs.isEmpty() || thumbs.get(0).getLocation() != 0)
      thumbs.add(0, new HistogramThumb(0, Color.BLACK));
    //White end
    if (thumbs.get(thumbs.size() - 1).getLocation() != 255)
      thumbs.add(new HistogramThumb(255, Color.WHITE));

    // The models are rebuilt only when an end thumb was added.
    if (thumbs.size() != thumbNum)
      createThumbs();
  }

  public void removeThumb(HistogramThumb thumb){
    thumbs.remove(thumb);
    createThumbs();
    // Going through stateChanged lets autoAdd restore a removed end thumb and recolours the image.
    stateChanged(new ChangeEvent(this));
  }

  public void addThumb(HistogramThumb thumb){
    thumbs.add(thumb);
    // Unlike removeThumb and setThumbs, this neither restores end thumbs nor recolours.
    createThumbs();
  }

  public void setThumbs(HistogramThumbs thumbs) {
    this.thumbs = thumbs;
    createThumbs();
    // Sorting first means autoAdd's first and last checks see the lowest and highest locations.
    autoAdd();
  }

  public HistogramThumbs getThumbs(){
    return thumbs;
  }

  protected void createThumbs() {
    Collections.sort(thumbs);
    thumbNum = thumbs.size();
    this.sliderModels = new BoundedRangeModel[thumbNum];
    this.thumbRenderers = new Icon[thumbNum];
    this.fillColors = new Color[thumbNum];
    for (int i = 0; i < thumbNum; i++) {
      HistogramThumb thumb = this.thumbs.get(i);
      this.sliderModels[i] =
        new DefaultBoundedRangeModel(thumb.getLocation(), 0, 0, 255);
      this.thumbRenderers[i] = null;
      this.fillColors[i] = thumb.getColor();
    }
    // Rebuilds the UI so it reads the new arrays.
    updateUI();
  }


}
