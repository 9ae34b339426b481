package ee.landerex.hsp.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes double[]-data to a .txt-file, one angle and value per line
 *
 */
public class RawDataIO {
       
    public static void storeData(File f,double[] values) throws IOException {
         
        FileWriter fw = new FileWriter(f);
        
        // Closing the BufferedWriter flushes buffered lines and closes the file, also after a
        // failed write.
        try (BufferedWriter writer = new BufferedWriter(fw)) {
     
            int l = values.length;
            // Spreads the entries evenly over 0..90 degrees, e.g. 9 values give steps of 10 and
            // angles 10, 20 ... 90.
            double angleStep = (double)90/(double)l;
            for(int i = 0; i < l; i++)
            {
                //Angle of transparency
                writer.write((int)(angleStep * (i + 1)) + " " + values[i]);
                writer.newLine();
            }
        }
    }
    
}
