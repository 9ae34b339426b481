/*
 * Saves a sun location as a single text line "x.y" and reads it back. Saving null deletes the file
 * instead, so a later load finds no file and throws MemberIOException.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.member.SunLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class SunLocationIO {

    /**
     * save sun location point to file
     * @param file
     * @param location
     * @throws MemberIOException 
     */
    public synchronized static void saveSunLocation(File file, SunLocation location) throws MemberIOException {
        FileWriter fw = null;
        try {
            if (location != null) {
                fw = new FileWriter(file);
                BufferedWriter writer = new BufferedWriter(fw);
                // Example: a location at (120,45) is written as "120.45" with no line break.
                writer.write(location.x + "." + location.y);
                writer.close();
                fw.close();
            } else {
                // The result of delete is not checked, so a file that cannot be removed raises no
                // error.
                file.delete();
            }
        } catch (IOException ex) {
            throw new MemberIOException("unable to write sun location to", file);
        } finally {
            // Closes the writer again if writing failed before the explicit close; closeQuietly
            // ignores a null or already closed writer.
            IOUtils.closeQuietly(fw);
        }
    }

    /**
     * load sun location file
     * @param file
     * @return
     * @throws MemberIOException 
     */
    public synchronized static SunLocation loadSunLocation(File file) throws MemberIOException {
        try (FileReader fr = new FileReader(file)) {
            BufferedReader reader = new BufferedReader(fr);
            SunLocation sunLocation = new SunLocation();
            try {
                // An empty file makes line null, and a line without a dot leaves only one field;
                // both fall into the catch as a corrupted file.
                String line = reader.readLine();
                String[] split = line.split("\\.");
                sunLocation.x = Integer.parseInt(split[0]);
                sunLocation.y = Integer.parseInt(split[1]);
            } catch (Exception ex) {
                throw new MemberIOException("corrupted sun location file", file);
            }
            reader.close();
            fr.close();
            return sunLocation;
        } catch (IOException ex) {
            throw new MemberIOException("unable to read sun location from", file);
        }
    }
}
