package ee.landerex.hsp.export;

import ee.landerex.hsp.main.Main;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.SkyModelSettings;
import ee.landerex.hsp.pgmtools.PGMImage;
import ee.landerex.hsp.skymodel.SkyModel;
import ee.landerex.hsp.skymodel.SkyModelParameters;

import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implementation for measuring transparency: for each pixel, transparency is
 * the ratio between the pixel value of the original image and the value of the
 * modeled sky. Statistics are computed over ring-shaped segments around the
 * image center.
 */
public class AverageTransparency {

	/** The segments. */
	private int segments = 1;

	/** The input values. */
	private ArrayList<Member> members = new ArrayList<Member>();

	/** The pixels. */
	private double[][] pixels;

	/** The multipliers. */
	private int[][] multipliers;

	/** The binary pixels. */
	private int[][] binaryPixels;

	/** The histogram. */
	private int[] histogram = new int[256];

	/** The width. */
	private int width = 0;

	/** The height. */
	private int height = 0;

	/** The config. */
	private ExportConfiguration config = null;

	/**
	 * Instantiates a new average transparency.
	 * 
	 * @param config
	 *            the config
	 */
	public AverageTransparency(final ExportConfiguration config) {
		// segments stays 1 when the configured value is 0 or less, which keeps width / (2 *
		// segments) from dividing by zero.
		if (config.getSegments() > 0) {
			this.segments = config.getSegments();
		}
		this.config = config;
	}

	/**
	 * Gets a list of members and prepares their data to be used for average
	 * transparency calculations.
	 * 
	 * @param members
	 *            the input images
	 * @throws Exception
	 *             the exception
	 */
	public void setInputImages(final ArrayList<Member> members)
			throws Exception {
		if (members == null || members.isEmpty()) {
			throw new Exception("Invalid parameters");
		}

		this.members = members;
		// Every member must match the first member's PGM size. width and height are set only after
		// the check passes.
		int prevW = members.get(0).getMemberInfo().getPgmWidth();
		int prevH = members.get(0).getMemberInfo().getPgmHeight();
		for (Member m : members) {
			if (m.getMemberInfo().getPgmWidth() == prevW
					&& m.getMemberInfo().getPgmHeight() == prevH) {

			} else {
				throw new Exception("The images are of different sizes");
			}
		}
		this.width = prevW;
		this.height = prevH;
	}

	// DOC Get average transparency per segment for all members.
	/**
	 * Gets the averaged transparency.
	 * 
	 * @return the averaged transparency for each segment
	 * @throws Exception
	 *             the exception
	 */
	public double[] getAveragedTransparency() throws Exception {
		generateAveragedTransparencyData();
		double[] results = new double[segments];
		for (int i = 0; i < segments; i++) {
			results[i] = findAverageTransparency(i, pixels, multipliers);
		}
		return results;
	}

	/**
	 * Generates transparency data for a particular member and returns its
	 * average transparency per segment.
	 * 
	 * @param m
	 *            the member
	 * @return the average transparency for member m
	 * @throws Exception
	 *             the exception
	 */
	public double[] getTransparency(final Member m) throws Exception {
		generateTransparencyData(m);
		double[] results = new double[segments];
		for (int i = 0; i < segments; i++) {
			results[i] = findAverageTransparency(i, m.getPixels(),
					m.getMultipliers());
		}
		return results;
	}

	/**
	 * Gets the normalized data. Currently returns an empty array of image
	 * size.
	 * 
	 * @param maxValue
	 *            the maximum value
	 * @param maskValue
	 *            the mask value
	 * 
	 * @return an array of image size
	 */
	public int[][] getNormalizedData(final int maxValue, final int maskValue) {
		return new int[width][height];
	}

	/**
	 * Computes baseline transparency for each segment from the averaged data.
	 * 
	 * @return list of points, one per segment, with the histogram bin in x and
	 *         the remaining count in that bin in y
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList<Point> computeBaselineTransparency() throws Exception {
		generateAveragedTransparencyData();
		ArrayList<Point> results = new ArrayList<Point>();
		for (int i = 0; i < this.segments; i++) {
			results.add(findBaselineTransparency(i,
					findAverageTransparency(i, pixels, multipliers)));

		}
		return results;
	}

	/**
	 * Gets the averaged transparency data.
	 * 
	 * @return the averaged transparency data as matrix
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws Exception
	 *             the exception
	 */
	public double[][] getAveragedTransparencyData() throws IOException,
			Exception {
		generateAveragedTransparencyData();
		return pixels;
	}

	/**
	 * Generates and returns the transparency data of a member.
	 * 
	 * @param m
	 *            the member
	 * @return the transparency data
	 * @throws Exception
	 *             the exception
	 */
	public double[][] getTransparencyData(final Member m) throws Exception {
		generateTransparencyData(m);
		return m.getPixels();
	}

	/**
	 * Gets the multipliers.
	 * 
	 * @return the multipliers
	 */
	public int[][] getMultipliers() {
		return multipliers;
	}

	/**
	 * Generate transparency data as the ratio of original image data to its
	 * modeled sky.
	 * 
	 * @param m
	 *            the member
	 * @throws Exception
	 *             the exception
	 */
	private void generateTransparencyData(final Member m) throws Exception {

		// Results are cached on the member. Because values are added with +=, they are correct
		// only when generated once into freshly zeroed arrays.
		if (m.getPixels() != null && m.getMultipliers() != null) {
			return;
		}
		if (m.getPixels() == null) {
			m.setPixels(new double[width][height]);
		}
		if (m.getMultipliers() == null) {
			m.setMultipliers(new int[width][height]);
		}
		PGMImage originalData = new PGMImage();
		originalData.loadAndStorePGMData(m.getPgmFile(), true);
		SkyModelParameters params = m.getSkyModelStatistics()
				.getOptimizedParameters();

		ArrayList<Polygon> polygons = m.getSkyPolygons().getPolygons();
		ArrayList<Polygon> masks = m.getMaskPolygons().getPolygons();

		SkyModel model = new SkyModel(params, width, height);
		m.getSkyModelStatistics().setOptimizedParameters(params);

		String paramsAsString = "";
		for (double p : params.getParams()) {
			paramsAsString += p + ";";
		}
		Main.log("Using optimized parameters:" + paramsAsString);
		if (m.getSkyModelSettings().getModelType() == SkyModelSettings.MODEL_OPT) {
			model.generateSkyModel(m, originalData, m.getSkyModelSettings()
					.getWeight(), m.getSkyModelSettings().getMaxPoints(), m
					.getSkyModelSettings().getPointRadius(), m
					.getSkyModelStatistics().getOptimizedParameters()
					.getParams());
		} else {
			model.generateSkyModel(m, originalData, m.getSkyModelSettings()
					.getWeight(), m.getSkyModelSettings().getMaxPoints(), m
					.getSkyModelSettings().getPointRadius(), m
					.getSkyModelParameters().getParams());
		}

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				Point p = new Point(x, y);
				boolean masked = false;
				double value;
				double luminance = model.getPixels()[x][y];
				double originalLuminance = originalData.getData()[x][y];
				// A modelled luminance below 1.0 truncates to 0, and the pixel then gets
				// transparency 0 instead of a ratio with a tiny divisor.
				if ((int) luminance == 0) {
					value = 0;
				} else {
					value = (originalLuminance / luminance);
				}
				if (config.isUsePolygons()) {
					for (Polygon poly : polygons) {
						if (poly.contains(p)) {
							value = 1.0d;
						}
					}
				}
				// Masks are applied after polygons, so a mask overrides a polygon's value of 1.0.
				if (config.isUseMasks()) {
					for (Polygon poly : masks) {
						if (poly.contains(p)) {
							value = 0.0;
							masked = true;
						}
					}
				}

				// Masked pixels leave their multiplier at 0, so averaging and the segment
				// statistics skip them.
				if (!masked) {
					m.getPixels()[x][y] += value;
					m.getMultipliers()[x][y]++;
				}
			}
		}

	}

	/**
	 * Generate the averaged transparency data over all members.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws Exception
	 *             the exception
	 */
	private void generateAveragedTransparencyData() throws IOException,
			Exception {

		// The average is computed only once; later calls reuse the cached arrays.
		if (pixels == null || multipliers == null) {
			pixels = new double[width][height];
			multipliers = new int[width][height];
			for (Member m : members) {
				generateTransparencyData(m);
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						// Sums and counts are combined before dividing. For example, with values
						// 0.8 and 0.6 the result is 1.4 / 2 = 0.7; if the second member masks the
						// pixel, the result is 0.8 / 1.
						pixels[x][y] += m.getPixels()[x][y];
						multipliers[x][y] += m.getMultipliers()[x][y];
					}
				}

			}
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Simply divide data by number of transparency maps
					// avalaible for this point
					if (multipliers[x][y] == 0) {
						pixels[x][y] = 0;
					} else {
						pixels[x][y] /= multipliers[x][y];
					}
				}
			}
		}
	}

	/**
	 * Find average transparency of a segment and fill the histogram.
	 * 
	 * @param segment
	 *            the segment
	 * @param data
	 *            the data
	 * @param multipliers
	 *            the multipliers; pixels with 0 are skipped
	 * @return the average transparency
	 */
	private double findAverageTransparency(final int segment,
			final double[][] data, final int[][] multipliers) {

		// The histogram is rebuilt on every call. findBaselineTransparency reads the histogram
		// from the most recent call, so the two must run in that order for the same segment.
		histogram = new int[256];

		// Integer division is used, and the centre is (width/2, width/2) for both axes. For
		// example, width 1000 with 4 segments gives rings 125 px wide, and segment 1 covers
		// distances 125 to 250 from (500,500).
		double segment_size = width / (2 * segments);
		int radius = width / 2;
		int lowerX = radius - (int) (segment * segment_size)
				- (int) segment_size;
		int upperX = radius + (int) (segment * segment_size)
				+ (int) segment_size;
		int lowerY = (radius - (int) (segment * segment_size))
				- (int) segment_size;
		int upperY = radius + (int) (segment * segment_size)
				+ (int) segment_size;
		double minDistance = (segment * segment_size);
		double maxDistance = ((segment + 1) * segment_size);

		double average = 0;
		double count = 0;

		upperX = Math.min(upperX, width);
		upperX = Math.max(upperX, 0);
		upperY = Math.min(upperY, height);
		upperY = Math.max(upperY, 0);

		for (int x = lowerX; x < upperX; x += 1) {
			for (int y = lowerY; y < upperY; y += 1) {
				// Fill histogram with the segment's pixels
				Point p = new Point(x, y);
				// A pixel at exactly k * segment_size is counted in both adjacent rings.
				if (p.distance(radius, radius) >= minDistance
						&& p.distance(radius, radius) <= maxDistance) {
					double value = data[x][y];
					if (multipliers[x][y] != 0) {
						average += value;
						count++;
						// The bin is floor(255 * value), capped at 255. For example, 0.5 goes to
						// bin 127, and anything at or above 1.0 goes to bin 255.
						histogram[Math.min((int) (255.0 * value), 255)]++;
					}
				}
			}
		}

		if (count == 0) {
			return 0;
		}
		average /= count;
		return average;
	}

	/**
	 * Fills binaryPixels of a segment with 0 or 1 depending on the baseline.
	 * 
	 * @param segment
	 *            the segment
	 * @param average
	 *            the average
	 * @param baseline
	 *            the baseline
	 * @param data
	 *            the data
	 */
	private void binarizeTransparencyData(final int segment,
			final double average, final Point baseline, final double[][] data) {

		double segment_size = width / (2 * segments);
		int radius = width / 2;
		int lowerX = radius - (int) (segment * segment_size)
				- (int) segment_size;
		int upperX = radius + (int) (segment * segment_size)
				+ (int) segment_size;
		int lowerY = (radius - (int) (segment * segment_size))
				- (int) segment_size;
		int upperY = radius + (int) (segment * segment_size)
				+ (int) segment_size;
		double minDistance = (segment * segment_size);
		double maxDistance = ((segment + 1) * segment_size);
		double total = 0;

		upperX = Math.min(upperX, width);
		upperX = Math.max(upperX, 0);
		upperY = Math.min(upperY, height);
		upperY = Math.max(upperY, 0);

		int counter = 0;
		for (int x = lowerX; x < upperX; x++) {
			for (int y = lowerY; y < upperY; y++) {
				Point p = new Point(x, y);
				if (p.distance(radius, radius) >= minDistance
						&& p.distance(radius, radius) <= maxDistance) {
					// Values scaling to 0 or 1 keep their previous entry, which is 0 in a freshly
					// allocated array. Otherwise pixels below baseline.x become 0, those above
					// become 1, and in the baseline bin the first baseline.y pixels become 0 and
					// the rest 1.
					int value = (int) (data[x][y] * 255);
					if (value == 0 || value == 1) {

					} else if (value < baseline.x) {
						binaryPixels[x][y] = 0;
					} else if (value > baseline.x) {
						binaryPixels[x][y] = 1;
					} else if (value == baseline.x) {
						if (baseline.y > 0) {
							baseline.y--;
							binaryPixels[x][y] = 0;
						} else {
							binaryPixels[x][y] = 1;
						}
					}
					counter++;
					total += binaryPixels[x][y];
				}

			}
		}
	}

	/**
	 * Find baseline transparency value based on histogram data solely.
	 * 
	 * @param segment
	 *            the segment
	 * @param avg
	 *            the avg
	 * @return the point
	 */
	private Point findBaselineTransparency(final int segment, double avg) {
		int pixelCount = 0;
		// The baseline is the first bin where the cumulative share reaches 1 - avg. For example,
		// with avg 0.7 and 1000 pixels the target is 300. If that bin holds 50 pixels and the
		// total reaches 320, y is 50 - 20 = 30. With an empty histogram the ratio is NaN and (0,0)
		// is returned.
		avg = 1 - avg;
		for (int i = 0; i < 256; i++) {
			pixelCount += histogram[i];
		}
		int xCounter = 0;
		Point result = new Point();
		for (int i = 0; i < 256; i++) {
			xCounter += histogram[i];
			if ((double) xCounter / (double) pixelCount >= avg) {
				result.x = i;
				result.y = histogram[i] - (int) (xCounter - pixelCount * avg);
				if (result.y < 0) {
					result.y = 0;
				}
				return result;
			}
		}
		return result;
	}

	// DOC This method generates binary (0,255)- style pixel array out of
	// pixels) from a 0-1.0 values.
	/**
	 * Gets the combined segment binarized transparency data.
	 * 
	 * @return the combined segment binarized transparency data in integer range
	 *         (0,255)
	 * @throws Exception
	 *             the exception
	 */
	public int[][] getAveragedBinarizedTransparencyData() throws Exception {

		// A fresh array is used on each call; every segment writes only its own ring into it.
		binaryPixels = new int[width][height];
		generateAveragedTransparencyData();
		for (int i = 0; i < segments; i++) {
			double avgTransparency = findAverageTransparency(i, pixels,
					multipliers);
			Point baseline = findBaselineTransparency(i, avgTransparency);
			binarizeTransparencyData(i, avgTransparency, baseline, pixels);
		}
		int[][] result = new int[width][height];
		for (int i = 0; i < width; i++) {
			for (int e = 0; e < height; e++) {
				// Entries of 0 and 1 map to 0 and 255.
				result[i][e] = binaryPixels[i][e] * 255;
			}
		}
		return result;
	}

	// DOC This method generates binary (0,255)- style pixel array of a single
	// member from its 0-1.0 values.
	/**
	 * Gets the binarized transparency data of a member.
	 * 
	 * @param m
	 *            the member
	 * @return the binarized transparency data in integer range (0,255)
	 * @throws Exception
	 *             the exception
	 */
	public int[][] getBinarizedTransparencyData(final Member m) throws Exception {

		binaryPixels = new int[width][height];
		generateTransparencyData(m);
		for (int i = 0; i < segments; i++) {
			double avgTransparency = findAverageTransparency(i, m.getPixels(),
					m.getMultipliers());
			Point baseline = findBaselineTransparency(i, avgTransparency);
			binarizeTransparencyData(i, avgTransparency, baseline, m.getPixels());
		}
		int[][] result = new int[width][height];
		for (int i = 0; i < width; i++) {
			for (int e = 0; e < height; e++) {
				result[i][e] = binaryPixels[i][e] * 255;
			}
		}
		return result;
	}

}
