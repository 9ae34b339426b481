/*
 * Writes an ExifData object to a text file and reads it back through the object's own store and
 * load methods, turning any I/O failure into a MemberIOException that carries the file path.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.member.ExifData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ExifDataIO {

    /**
     * save exif data file
     * @param file
     * @param data
     * @throws MemberIOException 
     */
    public static void saveData(File file, ExifData data) throws MemberIOException {
        try (FileWriter fw = new FileWriter(file)) {
            data.store(fw, null);
        } catch (IOException ex) {
            throw new MemberIOException("unable to write exif data", file);
        }
    }

    /**
     * load exif data file
     * @param file
     * @return
     * @throws MemberIOException 
     */
    public static ExifData loadData(File file) throws MemberIOException {
        // A fresh object is filled on each load, so keys from earlier loads never carry over; a
        // missing file also ends in the exception.
        ExifData exif = new ExifData();
        try (FileReader fr = new FileReader(file)) {
            exif.load(fr);
            return exif;
        } catch (IOException ex) {
            throw new MemberIOException("unable to load exif data", file);
        }
    }
}
