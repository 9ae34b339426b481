package ee.landerex.hsp.export;

/**
 * This class stores configuration parameters for export based on multiple
 * pictures taken.
 */
public class ExportConfiguration {

	/** Identifies whether found masks should be used for export action. */
	private boolean useMasks = true;

	/**
	 * Identifies whether pixels inside sky polygons are treated as fully
	 * transparent for export.
	 */
	private boolean usePolygons = true;

	/** The number of segments used in transparency calculations. */
	private int segments = 0;

	/**
	 * Checks if is use masks.
	 * 
	 * @return true, if is use masks
	 */
	public boolean isUseMasks() {
		return useMasks;
	}

	/**
	 * Sets the use masks flag.
	 * 
	 * @param useMasks
	 *            the new use masks
	 */
	public void setUseMasks(final boolean useMasks) {
		// When true, pixels inside mask polygons are excluded from transparency averages.
		this.useMasks = useMasks;
	}

	/**
	 * Checks if is use polygons.
	 * 
	 * @return true, if is use polygons
	 */
	public boolean isUsePolygons() {
		return usePolygons;
	}

	/**
	 * Sets the use polygons flag.
	 * 
	 * @param usePolygons
	 *            the new use polygons flag
	 */
	public void setUsePolygons(final boolean usePolygons) {
		// When true, pixels inside sky polygons get transparency 1.0 unless a mask also covers
		// them.
		this.usePolygons = usePolygons;
	}

	/**
	 * Gets the segments.
	 * 
	 * @return the segments
	 */
	public int getSegments() {
		return segments;
	}

	/**
	 * Sets the segments.
	 * 
	 * @param segments
	 *            the new segments
	 */
	public void setSegments(final int segments) {
		// Values of 0 or less are accepted here; AverageTransparency then uses a single segment.
		this.segments = segments;
	}
}
