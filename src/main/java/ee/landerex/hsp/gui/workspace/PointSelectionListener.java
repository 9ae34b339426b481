package ee.landerex.hsp.gui.workspace;

/**
 * Listener for selected points, this is the abstract
 * class which is used within the tool panel.
 * Used for listening to any points clicked in 
 * the image manipulation panel.
 * Points are actually selected using the sky coordinate system.
 */
public abstract class PointSelectionListener {
	/**
	 * Trigers an event when the selected coordinate is changed.
	 * @param pse
	 * 		Point selection event
	 */
	public abstract void selectionChanged(PointSelectionEvent pse);
}
