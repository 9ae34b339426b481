package ee.landerex.hsp.console;

import ee.landerex.hsp.camera.CameraConfiguration;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.main.Main;
import ee.landerex.hsp.main.Model;
import ee.landerex.hsp.member.ExifData;
import ee.landerex.hsp.member.Member;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

// DOC Class to communicate with console utility "dcraw"
/**
 * Command line tool.
 * 
 */
public class ConsoleTool {

	/** The model. */
	private static Model model;
	/**
	 * The fields are static, so setting them on any instance changes them for all instances.
	 */
	private static Controller controller;

	public synchronized Controller getController() {
		return controller;
	}

	public synchronized void setController(Controller controller) {
		ConsoleTool.controller = controller;
	}

	public synchronized Model getModel() {
		return model;
	}

	public synchronized void setModel(Model model) {
		ConsoleTool.model = model;
	}

	/** The default params. */
	private String[] defaultParams = {};

	/**
	 * Check if we can call the external tool.
	 * 
	 * @return true, if successful
	 */
	public boolean toolExists() {
		String[] p = {};
		try {
			// Only a failure to start the executable counts as absent; the output is ignored.
			callConsoleUtility(p, false);
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	// DOC Check if file is supported by Dcraw.
	/**
	 * Determines whether a file is supported by dcraw.
	 * 
	 * @param file
	 *            the file
	 * @return true if file is in readable in raw format, false otherwise
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public synchronized boolean isRawFile(final File file) throws IOException {
		String filename = file.getAbsolutePath();
		String[] parameters = { "-i", filename };
		ArrayList<String> response = callConsoleUtility(parameters, false);
		// An empty response makes get(0) throw IndexOutOfBoundsException.
		if (response.get(0).startsWith("Cannot")) {
			return false;
		}
		return true;
	}

	// DOC Read file EXIF data via Dcraw.
	/**
	 * Gets the exif data from raw file.
	 * 
	 * @param file
	 *            the file
	 * @return the exif data
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public synchronized ExifData getExifData(final File file)
			throws IOException {
		String filename = file.getAbsolutePath();
		String[] parameters = { "-i", "-v", filename };
		ArrayList<String> response = callConsoleUtility(parameters, false);
		ExifData result = new ExifData();
		for (String s : response) {
			System.out.println(s);
			// Values may contain colons, so every part after the key is joined again. For example,
			// "Key: a:b:c" splits into four parts and is stored as " a:b:c", keeping the leading
			// space.
			String[] sp = s.split(":");
			System.out.println(sp[0]);
			if (sp.length > 1 && !sp[0].equals("Filename")) {
				if (sp.length > 2) {
					String longData = "";
					for (int d = 1; d < sp.length - 1; d++) {
						longData += sp[d] + ":";
					}
					longData += sp[sp.length - 1];
					result.put(sp[0], longData);
				} else {
					result.put(sp[0], sp[1]);
				}
			}
		}
		return result;
	}

	// DOC Extract thumbnail from raw file.
	/**
	 * Exract thumbnail from given raw file to member. Thumbnail file is saved
	 * as projectfolder/raw/file.thumb.jpg
	 * 
	 * @param member
	 *            the member to which thumbnail is written
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public synchronized void extractThumbnail(final Member member)
			throws IOException {
		String filename = member.getRawFile().getAbsolutePath();

		String[] parameters = { "-e", filename };
		callConsoleUtility(parameters, false);
		// dcraw -e output is expected in the project raw folder under the member name. It is moved
		// to the calibrate thumbnail, and the icon is then made from that copy.
		File src = new File(member.getProject().getRawFolder().getAbsoluteFile()
				+ "/" + member.getName() + ".thumb.jpg");
		File dst = member.getCalibrateThumbFile();
		FileUtils.copyFile(src, dst);
		src.delete();
		ImageIO.write(member.getIconFromFile(dst), "png",
				member.getCalibrateIconFile());
	}

	// DOC Extract PGM from given dark frame file.
	/**
	 * Extract pgm from given dark frame file.
	 * 
	 * @param member
	 *            the member
	 * @param config
	 *            the camera configuration
	 * @param darkFrame
	 *            the dark frame
	 * @return the dark frame file name
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public synchronized String extractPGMfromDarkFrame(final Member member,
			final CameraConfiguration config, final String darkFrame)
			throws IOException {
		File darkFrameFile = new File(darkFrame);
		// The trailing space adds no empty argument, because split drops trailing empty strings.
		// The dark frame path is appended last.
		String params = "-v -D -4 -j -t 0 ";
		String[] parameters = params.split(" ");
		ArrayList<String> parameters_list = new ArrayList<String>();
		for (String p : parameters) {
			parameters_list.add(p);
		}
		parameters_list.add(darkFrame);
		parameters = parameters_list.toArray(new String[parameters_list.size()]);
		callConsoleUtility(parameters, true);
		// dcraw writes <basename>.pgm next to the input file. It is moved into the raw folder as
		// darkframe.pgm, replacing any earlier one. A chosen PGM file has that name itself, so it
		// is only copied and the user's file is kept.
		File src = new File(darkFrameFile.getParent() + File.separator
				+ FilenameUtils.removeExtension(darkFrameFile.getName())
				+ ".pgm");
		File dst = new File(member.getProject().getRawFolder().getPath()
				+ File.separator + "darkframe.pgm");
		FileUtils.copyFile(src, dst);
		if (!src.equals(darkFrameFile)) {
			src.delete();
		}
		return dst.getPath();
	}

	// DOC Extract pgm from given raw file.
	/**
	 * Extract pgm from given raw file.
	 * 
	 * @param member
	 *            the member
	 * @param config
	 *            the camera configuration
	 * @param darkFrame
	 *            the dark frame
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public synchronized void extractPGMfromRaw(final Member member,
			final CameraConfiguration config, final String darkFrame)
			throws IOException {
		String filename = member.getRawFile().getAbsolutePath();
		String output = member.getPgmFile().getAbsolutePath();

		// "-K" is only added when a non-empty dark frame is given; its path follows as a separate
		// argument before the raw file.
		String darkFrameModifier = " ";
		if (darkFrame != null) {
			if (!darkFrame.equalsIgnoreCase("")) {
				darkFrameModifier = " -K ";
			} else {
				darkFrameModifier = " ";
			}
		} else {
			darkFrameModifier = " ";
		}

		// Whitespace runs are collapsed and the ends trimmed so that split(" ") yields no empty
		// arguments. For example, "-w   -q 3 " becomes "-w -q 3". A trailing space from the
		// modifier adds nothing, because split drops trailing empty strings.
		String dcrawParams = config.getDcrawParameters().replaceAll("\\s+", " ");
		dcrawParams = dcrawParams.trim();
		String[] parameters = ("-v " + dcrawParams + darkFrameModifier)
				.split(" ");
		ArrayList<String> params = new ArrayList<String>();
		for (String p : parameters) {
			params.add(p);
		}
		if (darkFrame != null && !darkFrame.equalsIgnoreCase("")) {
			params.add(darkFrame);
		}
		// Add RAW file name in the end.
		params.add(filename);
		parameters = params.toArray(new String[params.size()]);

		try {
			callConsoleUtility(parameters, true);
			// The output is expected in the raw folder under the member name. It is copied to the
			// member's PGM file and the intermediate file is removed.
			File src = new File(member.getProject().getRawFolder()
					+ File.separator + member.getName() + ".pgm");
			File dst = new File(output);
			FileUtils.copyFile(src, dst);
			src.delete();

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			throw ex;
		}
	}

	// DOC Run console utility.
	/**
	 * Calls executable utility.
	 * 
	 * @param parameters
	 *            the command line parameters
	 * @param log
	 *            use logging
	 * @return console output as string list
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private synchronized ArrayList<String> callConsoleUtility(
			final String[] parameters, final boolean log) throws IOException {
		String utility = model.getConfig().getDcrawExecutable()
				.getAbsolutePath();
		// params[0] is the executable path. Passing an array to exec keeps each path as one
		// argument even when it contains spaces, because no shell splitting takes place.
		String[] params = new String[parameters.length + 1];
		params[0] = utility;
		// cmdLine is built only for the log and excludes the executable.
		String cmdLine = "";
		for (int i = 1; i < parameters.length + 1; i++) {
			params[i] = parameters[i - 1];
			cmdLine += params[i] + " ";
		}
		if (log) {
			Main.log("Dcraw parameters:" + cmdLine);
		}
		Process p = Runtime.getRuntime().exec(params);
		BufferedReader input = new BufferedReader(new InputStreamReader(
				p.getInputStream()));

		BufferedReader err = new BufferedReader(new InputStreamReader(
				p.getErrorStream()));
		String line;

		ArrayList<String> result = new ArrayList<String>();

		while ((line = input.readLine()) != null) {
			result.add(line);
			if (log) {
				Main.log("Dcraw output:" + line);
			}
		}

		input.close();

		// Error output replaces the standard output when present
		if (err.ready()) {
			// Callers such as isRawFile read the first line, so dropping standard output here puts
			// the first error line, for example one starting with "Cannot", at index 0.
			result.clear();
		}

		while ((line = err.readLine()) != null) {
			if (log) {
				Main.log("Dcraw output:" + line);
			}
			result.add(line);
		}

		err.close();

		for (String s : result) {
			System.out.println(s);
		}
		return result;
	}
}
