/*
 * Maps each palette to one file: loading names it after the file's base name and reads its
 * histogram thumbs, saving writes only the thumbs, and deleting force-removes the file recorded at
 * load.
 */
package ee.landerex.hsp.palette;

import ee.landerex.hsp.member.io.HistogramThumbsIO;
import ee.landerex.hsp.member.io.MemberIOException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Reads and writes Palettes
 * 
 */
public class PaletteIO {

	public static Palette loadPalette(File file) throws MemberIOException {
		Palette palette = new Palette();
		
		// Base name drops the directory and last extension: "warm.hsp" gives "warm".
		palette.setName(FilenameUtils.getBaseName(file.getName()));
		palette.setFile(file);
		palette.setHistogramThumbs(HistogramThumbsIO.loadHistogramThumbs(file));
		
		return(palette);
	}
	
	public static void savePalette(File file, Palette palette) throws MemberIOException {
		HistogramThumbsIO.saveHistogramThumbs(file, palette.getHistogramThumbs());
	}

	public static void deletePalette(Palette palette) throws IOException {
		FileUtils.forceDelete(palette.getFile());
	}
}
