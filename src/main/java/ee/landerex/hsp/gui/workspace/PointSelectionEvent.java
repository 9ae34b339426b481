package ee.landerex.hsp.gui.workspace;

import ee.landerex.hsp.member.SkyPoint;

import java.util.ArrayList;

/**
 * Point selection event, it represents
 * clicks by the user in the image manipulation panel.
 * This data is used inside the create object and create background
 * modes in the tool panel.
 */
public class PointSelectionEvent {
	private ArrayList<SkyPoint> skyPoints;
	private ImageManipulationPanel source;
	
	/**
	 * Creates a new point selection event with the given points.
	 * @param source
	 * 		Panel the points were selected in
	 * @param skyPoints
	 * 		Selected points
	 */
	public PointSelectionEvent(ImageManipulationPanel source, 
			ArrayList<SkyPoint> skyPoints) {
		// The caller's list is kept as is, not copied, so later changes to it by either side show
		// through this event.
		this.skyPoints = skyPoints;
		this.source = source;
	}

	public ImageManipulationPanel getSource() {
		return source;
	}

	public void setSource(ImageManipulationPanel source) {
		this.source = source;
	}
	
	public ArrayList<SkyPoint> getSkyPoints() {
		return skyPoints;
	}

	public void setSkyPoints(ArrayList<SkyPoint> skyPoints) {
		this.skyPoints = skyPoints;
	}
}
