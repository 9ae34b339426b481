package ee.landerex.hsp.gui.workspace;

import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.MemberGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class representing image list.
 * Displays a list of member images that can be selected.
 */
public class ImageList extends JPanel {
	
	// image list cell dimensions
	private static final int THUMB_WIDTH = 156;
	private static final int THUMB_HEIGHT = 156;
	
	// image list states 
	/**
	 * State values are distinct powers of two but are only ever compared for equality, never
	 * combined.
	 */
	private static final int STATE_SINGLE = 1;
	private static final int STATE_CATEGORY = 2;
	private static final int STATE_EMPTY = 4;
	
	/**
	 * Class representing image cell renderer.
	 * Used to render member image cells.
	 */
	class ImageCellRenderer extends JLabel implements ListCellRenderer {
		private Color bgDefault = (new JPanel()).getBackground();
		private Color bgSelected = UIManager.getColor("Panel.background").darker();
		
		public ImageCellRenderer() {
			setOpaque(true);
		}
		
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Every model element must be a Member; anything else throws ClassCastException here.
			Member m = (Member)value;
			setText(m.getName());
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
			// One label renders every cell, so the icon and background are reset on each call. A
			// filter other than calibrate, manipulate or export shows the name only.
			setIcon(null);
			
			switch (Window.GUI.filterPanel.getActiveFilter()) {
			case FilterPanel.FILTER_CALIBRATE:
				setIcon(m.getCalibrateIcon()); 
				break;
			case FilterPanel.FILTER_MANIPULATE:
				setIcon(m.getManipulateIcon()); 
				break;
			case FilterPanel.FILTER_EXPORT:
				setIcon(m.getManipulateIcon()); 
				break;
			}
			setBackground(isSelected ? bgSelected : bgDefault);
			
			return this;
		}
	}
	
	/**
	 * categoryList stays null until the first clearList. Every method that reads it acts only in
	 * STATE_SINGLE or STATE_CATEGORY, which are set after clearList.
	 */
	private int currentState = STATE_EMPTY;
	private ArrayList<JList> categoryList;
	private boolean ctrlDown;
	private JList clickedList;
	private ArrayList<ListSelectionListener> selectionListeners 
		= new ArrayList<ListSelectionListener>();
	private Object model;
	private JScrollPane scrollPane;
	
	/* -- ACCESSORS & MUTATORS --------------------------------------------- */
	
	private JList getClickedList() {
		return clickedList;
	}
	
	private void setClickedList(JList list) {
		clickedList = list;
	}
	
	private int getCurrentState() {
		return currentState;
	}
	
	private void setCurrentState(int state) {
		currentState = state;
	}
	
	private boolean isCtrlDown() {
		return ctrlDown;
	}
	
	private void setCtrlDown(boolean ctrlDown) {
		this.ctrlDown = ctrlDown;
	}
	
	public ImageList() {
		initComponents();
		// Fixed wheel and arrow step of 16 px, which also applies to the category panel, since a
		// JPanel supplies no step of its own.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
	}
	
	/**
	 * Empties the image list contents.
	 * Clears the viewport and resets the internal state.
	 */
	public void clearList() {
		// The old lists are dropped together with their listeners, and ctrl and click tracking
		// start over for the next model.
		scrollPane.getViewport().removeAll();
		setCurrentState(STATE_EMPTY);
		categoryList = new ArrayList<JList>();
		setCtrlDown(false);
		setClickedList(null);
	}
	
	/**
	 * Returns the selected list objects.
	 * @return
	 * 		Selected list objects, or <b>null</b> if the list is empty
	 */
	public Object[] getSelectedValues() {
		switch (getCurrentState()) {
		case STATE_SINGLE:
			// setModel(DefaultListModel) adds exactly one list, so index 0 always exists here.
			return categoryList.get(0).getSelectedValues();
		case STATE_CATEGORY:
			ArrayList<Object> all = new ArrayList<Object>();
           	// Values come box by box, in the order of the groups in the model.
           	for (JList l : categoryList)
           		all.addAll(Arrays.asList(l.getSelectedValues()));
           	return all.toArray();
		case STATE_EMPTY:
			// Callers get null rather than an empty array and must check for it.
			return null;
		default:
			throw new GuiException("Invalid list state");
		}
	}
	
	/**
	 * Checks whether the image-list selection is empty or not.
	 * @return
	 * 		<b>true</b>, if nothing is selected.
	 * 		<b>false</b> otherwise.
	 */
	public boolean isSelectionEmpty() {
		switch (getCurrentState()) {
		case STATE_SINGLE:
		case STATE_CATEGORY:
			for (JList l : categoryList)
           		if (!l.isSelectionEmpty())
           			return false;
			return true;
		case STATE_EMPTY:
			return true;
		default:
			throw new GuiException("Invalid list state");
		}
	}
	
	/**
	 * Sets the image list model to the given model.
	 * This state will not render category boxes.
	 * @param model
	 * 		Model containing members
	 */
	public void setModel(DefaultListModel model) {
		this.model = model;
		clearList();
		setCurrentState(STATE_SINGLE);
		
		// add puts the list straight into the scroll pane; setViewportView below re-parents it
		// into the viewport, since a component has only one parent.
		JList list = (JList)scrollPane.add(new JList(model));
			  list.setCellRenderer(new ImageCellRenderer());
		   	  // A row count of -1 with HORIZONTAL_WRAP fills each row with as many cells as the
		   	  // list width allows.
		   	  list.setVisibleRowCount(-1);
		   	  list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		   	  list.setFixedCellHeight(THUMB_HEIGHT);
		// Sets the cell width now, since no resize event arrives until the list is laid out.
		singleListResized(list);
		
		list.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ce) {
				singleListResized((JList)ce.getSource());
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				imageListMouseClicked(me);
			}
		});
		list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				imageListKeyPressed(ke);
			}
		});
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				imageListValueChanged(lse);
			}
		});
		scrollPane.setViewportView(list);
		categoryList.add(list);
	}

	/**
	 * Sets the image list model to the given model.
	 * This state will render category boxes.
	 * @param model
	 * 		Model containing member groups
	 */
	public void setModel(ArrayList<MemberGroup> model) {
		this.model = model;
		clearList();
		setCurrentState(STATE_CATEGORY);
		
		JPanel panel = new JPanel();
		scrollPane.setViewportView(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		for (MemberGroup sm : model) {
			JPanel node = (JPanel)panel.add(new JPanel());
			JList list = (JList)node.add(new JList(sm));

			// set the look (each thumbnail has preset width and height)
			list.setCellRenderer(new ImageCellRenderer());
		   	list.setVisibleRowCount(-1);
		   	list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		   	list.setFixedCellHeight(THUMB_HEIGHT);
			
		   	// set the title
		   	node.setBorder(BorderFactory.createTitledBorder(
					null, "    " + sm.getName() + "    ", 
					TitledBorder.CENTER, TitledBorder.TOP,
					Window.GUI.titleFont));
		   	
		   	list.addMouseListener(new MouseAdapter() {
		   		public void mouseClicked(MouseEvent me) {
		   			imageListMouseClicked(me);
		   		}
		   		public void mousePressed(MouseEvent me) {
		   			// Records the box the user pressed in, so imageListValueChanged keeps that
		   			// box's selection while clearing the others.
		   			setClickedList((JList)me.getSource());
		   		}
		   	});
		   	list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent lse) {
					imageListValueChanged(lse);
				}	
			});
		   	list.addKeyListener(new KeyAdapter() {
	   			public void keyPressed(KeyEvent ke) {
	   				super.keyPressed(ke);
	   				// Records the box the keys go to, as mousePressed does for a click, before
	   				// the key changes its selection.
	   				setClickedList((JList)ke.getSource());
	   				imageListKeyPressed(ke);
	   				
	   				// Ctrl or Meta held during a key press lets selections in several boxes
	   				// coexist until a key is released without Ctrl.
	   				if ((ke.getModifiers() & InputEvent.CTRL_MASK) != 0
	   						|| (ke.getModifiers() & InputEvent.META_MASK) != 0)
	   					setCtrlDown(true);
	   			}
	   			public void keyReleased(KeyEvent ke) {
	   				if ((ke.getModifiers() & InputEvent.CTRL_MASK) == 0)
	   					setCtrlDown(false);
	   			}
			});
		   	categoryList.add(list);
		}
		categoryListResized(panel);
		panel.addComponentListener(new ComponentAdapter() {		
			public void componentResized(ComponentEvent ce) {
				categoryListResized((JPanel)ce.getSource());
			}
		});
	}
	
	/**
	 * Gets the model set to the image list.
	 * @return
	 * 		Image list model
	 */
	public Object getModel() {
		return model;
	}
	
	/**
	 * List resize event, used to render thumbnails in EVEN rows
	 * and columns depending on list width and thumbnail size.
	 * @param list
	 * 		List to be resized
	 */
	private void singleListResized(JList list) {
		// Clamping to THUMB_WIDTH keeps colCount at least 1, so a viewport not yet laid out (width
		// 0) cannot divide by zero. A 500 px viewport gives 3 columns of 166 px, so the cells
		// share the full width.
		int maxWidth = Math.max(scrollPane.getViewport().getWidth(), THUMB_WIDTH);
		int colCount = maxWidth / THUMB_WIDTH;
		int width = maxWidth / colCount;
		list.setFixedCellWidth(width);
	}
	
	/**
	 * Panel resize event, used to render thumbnails in EVEN rows
	 * and columns depending on panel width and thumbnail size.
	 * @param panel
	 * 		Panel to be resized
	 */
	private void categoryListResized(JPanel panel) {
		// Worked example: a 600 px viewport gives maxWidth 575, colCount (575 - 10) / 156 = 3 and
		// cell width 565 / 3 = 188. 25 px of the viewport and 10 px of each box are kept back from
		// the thumbnails. Clamping keeps colCount at least 1 for a viewport not yet laid out or
		// narrower than one thumbnail.
		int maxWidth = Math.max(scrollPane.getViewport().getWidth() - 25, THUMB_WIDTH + 10);
		int colCount = (maxWidth - 10) / THUMB_WIDTH;
		int width = (maxWidth - 10) / colCount;
		
		for (Component c : panel.getComponents()) {
			JPanel node = (JPanel)c;
			JList list = (JList)node.getComponent(0);
			int listSize = list.getModel().getSize();
			
  			// Columns are recounted as maxWidth / width. With 7 images, 575 / 188 = 3 columns
  			// gives 3 rows, a list 468 px high and a box 508 px high; the extra 40 px hold the
  			// titled border.
  			int rowCount = (int)Math.ceil((float)listSize / (maxWidth / width));
  			int height = rowCount * THUMB_HEIGHT;
  			Dimension size = new Dimension(maxWidth, height + 40);
  			
  			node.setSize(size);
  			// getSize(size) fills size with the size just set, so the maximum equals it and the
  			// vertical BoxLayout cannot stretch a box beyond its rows.
  			node.setMaximumSize(node.getSize(size));
  			list.setPreferredSize(new Dimension(size.width - 10, size.height - 40));
  			list.setFixedCellWidth(width);
		}
	}
	
	/** 
	 * Lists value changed event, it is used to clear selections
	 * and to notify the registered selection listeners.
	 * Clears selection from inactive category boxes.
	 * @param evt
	 * 		Value change event
	 */
	private void imageListValueChanged(ListSelectionEvent evt) {
		// Clearing another box fires that box's own selection event, which re-enters here. A box
		// that is already empty fires nothing, so the recursion stops after one round. With Ctrl
		// or Meta held, every box keeps its selection; single mode has only one list, so nothing
		// is cleared.
		if (!isCtrlDown() && !evt.getValueIsAdjusting()) {
			if (getCurrentState() == STATE_CATEGORY)
				for (JList list : categoryList)
					if (list != getClickedList())
						list.clearSelection();
		}
		// Listeners get a new event from this panel with indices -1, so they learn only that
		// something changed and must call getSelectedValues.
		for (ListSelectionListener lsl : selectionListeners)
			lsl.valueChanged(new ListSelectionEvent(
					this, -1, -1, evt.getValueIsAdjusting()));
	}
	
	/**
	 * Mouse clicked event, opens a double clicked image
	 * for manipulation when the manipulate filter is active.
	 * @param evt
	 * 		Mouse clicked event
	 */
	private void imageListMouseClicked(MouseEvent evt) {
		if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
			if (Window.GUI.filterPanel.getActiveFilter() == FilterPanel.FILTER_MANIPULATE) {
				JList list = (JList)evt.getSource();
				// locationToIndex returns the nearest cell, so a double click in the empty area
				// after the last image opens that last image.
				Member m = (Member)list.getModel().getElementAt(
					list.locationToIndex(evt.getPoint()));
				Window.GUI.workspace.manipulateImage(m);
			}
		}
	}
	
	/**
	 * Key pressed event, handles SPACE key press.
	 * On SPACE, an image preview dialog pops up, showing
	 * the selected image together with its EXIF data.
	 * @param evt
	 * 		Key pressed event
	 */
	private void imageListKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_SPACE)
			previewImage();
	}
	
	/**
	 * Opens a dialog that displays a preview
	 * of the first selected image.
	 */
	public void previewImage() {
		Object[] values = getSelectedValues();
	   	
	   	if (values != null && values.length > 0) {
			Member m = (Member)values[0];
			File f = null;
			
			switch (Window.GUI.filterPanel.getActiveFilter()) {
			case FilterPanel.FILTER_CALIBRATE:
				f = m.getCalibrateThumbFile();
				break;
			case FilterPanel.FILTER_MANIPULATE:
			case FilterPanel.FILTER_EXPORT:
				f = m.getManipulateThumbFile();
				break;
			}
			
			ImagePreviewDialog previewPanel = 
				new ImagePreviewDialog(Window.GUI.window, f, m.getExifData());
			previewPanel.setImage(f);
			previewPanel.setVisible(true);
	   	}
	}
	
	/**
	 * Clears selection from image-list.
	 */
	public void clearSelection() {
		switch (getCurrentState()) {
		case STATE_SINGLE:
			categoryList.get(0).clearSelection();
			break;
		case STATE_CATEGORY:
			for (JList list : categoryList)
				list.clearSelection();
			break;
		}
	}

	/**
	 * Selects all images from the image-list.
	 */
	public void selectAll() {
		switch (getCurrentState()) {
		case STATE_SINGLE:
			JList list = categoryList.get(0);
			list.setSelectionInterval(0, list.getModel().getSize() - 1);
			break;
		case STATE_CATEGORY:
			// Held like Ctrl, so selecting one box does not clear the boxes selected before it.
			setCtrlDown(true);
			for (JList l : categoryList) {
				setClickedList(l);
				l.setSelectionInterval(0, l.getModel().getSize() - 1);
			}
			setCtrlDown(false);
			break;
		}
	}
	
	/**
	 * Adds a new ListSelectionListener
	 * to the listener list.
	 * @param listener
	 * 		ListSelectionListener to be added
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		// Listeners are called in the order added. One added twice is called twice, and remove
		// drops one occurrence.
		selectionListeners.add(listener);
	}
	
	/**
	 * Removes a given ListSelectionListener
	 * from the listener list.
	 * @param listener
	 * 		ListSelectionListener to be removed
	 */
	public void removeListSelectionListener(ListSelectionListener listener) {
		selectionListeners.remove(listener);
	}
	
	/**
	 * Initializes the GUI.
	 * WARNING: DO NOT MODIFY THIS CODE.
	 */
	private void initComponents() {

		scrollPane = new JScrollPane();

		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		
		scrollPane.setBorder(null);
		add(scrollPane);
	}
}
