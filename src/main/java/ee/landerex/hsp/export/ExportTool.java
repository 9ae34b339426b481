package ee.landerex.hsp.export;

import ee.landerex.hsp.main.Main;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.pgmtools.PGMImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Provides access to conversion and export methods
 *
 */
public class ExportTool {

    private ArrayList<Member> members;
    private File location;
    private AverageTransparency avg;
    private ExportConfiguration config;
    
    /**
     * Builds the averaging helper once from all members, so every export method below reads from
     * the same computed data.
     */
    public ExportTool(ArrayList<Member> members, File location, ExportConfiguration config) throws Exception {
        this.members = members;
        this.location = location;
        this.config = config;
        
        //Generate the average transparency list
        avg = new AverageTransparency(config);
        avg.setInputImages(members);
    }
    
    /**
     * Converts a multidimensional double array to a BufferedImage
     * On a scale form 0.0 to 1.0, 0.0 will be black and 1.0 will be white
     * @param values
     * @param imageType
     * @return 
     */
    public static BufferedImage getBufferedImageFromArray(double values[][], int imageType) {
        // Outer index is x and inner is y, so values[x][y] maps to pixel (x, y); every column is
        // assumed to be as long as column 0.
        int width =  values.length;
        int height=0;
        if(width>0) {
            height = values[0].length;
        }
        // Stays null when either dimension is zero, so an empty array yields no image.
        BufferedImage result = null;
        if(width>0 && height>0) {
            result = new BufferedImage(width, height, imageType);
            for(int x = 0; x<width; x++) {
                for(int y = 0; y<height; y++) {
                    // Scales 0.0..1.0 to 0..255 and clamps at 255, e.g. 0.5 gives 127 and 1.2
                    // gives 255.
                    int value = Math.min((int)(values[x][y]*255), 255);
                    // Stored as the grey sample itself; setRGB would convert it to the linear grey
                    // space of TYPE_BYTE_GRAY (127 would become 54).
                    result.getRaster().setSample(x, y, 0, value);
                }
            }
        }
        return result;
    }
    
    /**
     * Integer variant used for binarized data; same layout and empty-input rule as the double
     * version.
     */
    private BufferedImage getBufferedImageFromArray(int values[][], int imageType) {
        int width =  values.length;
        int height=0;
        if(width>0) {
            height = values[0].length;
        }
        BufferedImage result = null;
        if(width>0 && height>0) {
            result = new BufferedImage(width, height, imageType);
            for(int x = 0; x<width; x++) {
                for(int y = 0; y<height; y++) {
                    // Only the low 8 bits are kept, so values are expected in 0..255.
                    int value = values[x][y]&0xff;
                    result.getRaster().setSample(x, y, 0, value);
                }
            }
        }
        return result;
    }
    
    /**
     * Exports the regular transparency data as PGM images
     * @throws java.lang.Exception
     */
    public void exportTransparencyPGMs() throws Exception {
        // One PGM per member, named after the member; the write goes through PGMImage's calibrated
        // save.
        for(Member m:members) {
            double[][] transparencyData = avg.getTransparencyData(m);
            PGMImage pgm = new PGMImage();
            pgm.setData(transparencyData);
            pgm.saveCalibratedPGM(new File(location.getAbsoluteFile()+"/"+m.getName()+"_transparency."+"pgm"));
        }    
    }
    
    /**
     * Exports the regular transparency data as BMP images
     * @throws java.lang.Exception
     */
    public void exportBMPs() throws Exception {
        for(Member m:members) {
            double[][] transparencyData = avg.getTransparencyData(m);
            BufferedImage img = getBufferedImageFromArray(transparencyData, BufferedImage.TYPE_BYTE_GRAY);
            File f = new File(location.getAbsoluteFile()+"/"+m.getName()+"_regular."+"bmp");
            // An existing file of the same name is deleted and logged before writing.
            if(f.exists()) {
               Main.log("BMP already exists, overwriting:" +f.getName());
               System.out.println(f.delete());
            }
            ImageIO.write(img, "BMP", f);
        }    
    }
    
    /**
     * Exports the averaged transparency data as BMP image
     * @throws java.lang.Exception
     */
    public void exportAveragedBMP() throws Exception {
        // Produces a single image for the whole member list, so at least one member is required.
        double[][] averagedTransparencyData = avg.getAveragedTransparencyData();
        BufferedImage img = getBufferedImageFromArray(averagedTransparencyData, BufferedImage.TYPE_BYTE_GRAY);
        // The file name joins the first and last members with "..." to mark the covered range.
        File f = new File(location.getAbsoluteFile()+"/"+members.get(0).getName()+"..."+members.get(members.size()-1)+"_averaged.bmp");
        if(f.exists()) {
           Main.log("Averaged BMP already exists, overwriting:" +f.getName());
           System.out.println(f.delete());
        }
        ImageIO.write(img, "BMP", f);
    }
    
    /**
     * Exports the binarized transparency data as BMP images
     * @throws java.lang.Exception
     */
    public void exportBinaryBMPs() throws Exception {
        // Every member produces its own binarized BMP, overwriting any existing one.
        for(Member m:members) {
            int[][] binarizedTransparencyData = avg.getBinarizedTransparencyData(m);
            File f = new File(location.getAbsoluteFile()+"/"+m.getName()+"_binarized."+"bmp");
            if(f.exists()) {
               Main.log("Binarized BMP already exists, overwriting:" +f.getName());
               System.out.println(f.delete());
            }
            BufferedImage img = getBufferedImageFromArray(binarizedTransparencyData, BufferedImage.TYPE_BYTE_GRAY);
            ImageIO.write(img, "BMP", f);
        }    
    }
    
    /**
     * Exports the averaged and binarized transparency data as BMP image
     * @throws java.lang.Exception
     */
    public void exportAveragedBinaryBMP() throws Exception {
        int[][] binarizedTransparencyData = avg.getAveragedBinarizedTransparencyData();
        BufferedImage img = getBufferedImageFromArray(binarizedTransparencyData, BufferedImage.TYPE_BYTE_GRAY);
        File f = new File(location.getAbsoluteFile()+"/"+members.get(0).getName()+"..."+members.get(members.size()-1)+"_averaged_binarized.bmp");
        if(f.exists()) {
           Main.log("Averaged binarized BMP already exists, overwriting:" +f.getName());
           System.out.println(f.delete());
        }
        ImageIO.write(img, "BMP", f);
    }
    
    /**
     * Exports a Caneye package as ZIP container.
     * Each .cne entry stores the transparency values multiplied by 100 as bytes,
     * masked-out elements are stored as 255.
     * @throws java.lang.Exception
     */
    public void exportCanEyePackage() throws Exception {
        // The package name comes from the first and last members; the list must not be empty.
        String name = "CNE_" + members.get(0).getName() + "_"
                    + members.get(members.size() - 1) + "_caneye";
        //ZIP File
        File zip = new File(location.getAbsoluteFile() + "/" + name + ".zip");
        if(zip.exists()) {
            Main.log("Caneye package already exists, overwriting:" +zip.getName());
            zip.delete();
        }
        
        // Layout: one .hdr entry, then one .cne entry per member, all in the same ZIP.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
        
            //Write .hdr
            zos.putNextEntry(new ZipEntry(name + ".hdr"));
            // The header uses the platform line separator, so line endings differ between systems.
            String seperator = System.getProperty("line.separator");
        
            //Write width, height to file from member 0 pgm
            String side = String.valueOf(members.get(0).getMemberInfo().getPgmWidth());
            zos.write(side.getBytes("ASCII"));
            zos.write(seperator.getBytes("ASCII"));
            //Height==width in caneye
            zos.write(side.getBytes("ASCII"));
            zos.write(seperator.getBytes("ASCII"));
        
            zos.closeEntry();
        
            //Write .cne(s)
            for(Member m:members) {
                // The grid is read as diameter x diameter, with the side taken from the number of
                // columns.
                double [][] canEyeData = avg.getTransparencyData(m);
                int diameter = canEyeData.length;
                // A zero multiplier marks a masked-out element.
                int[][] multipliers   = m.getMultipliers();
                zos.putNextEntry(new ZipEntry(m.getName() + ".cne"));
                for(int x = 0; x < diameter; x++) {
                    for(int y = 0; y < diameter; y++) {
                        // The member's data is left as it is for the exports that follow.
                        double value = 255;
                        if(multipliers[x][y]!=0) {
                            // Scales to a percentage capped at 100, e.g. 0.456 becomes 45.6 and is
                            // written as 45 by the truncating cast.
                            value = Math.min(canEyeData[x][y]*100, 100);
                        }
                        // One byte per element, x outer and y inner; the value 255 is kept for
                        // masked-out elements.
                        zos.write((int)value);
                    }
                }
                zos.closeEntry();
            }
        }
    }
  
    /**
     * Exports the regular data as RawData
     * @throws java.lang.Exception
     */
    public void exportRawData() throws Exception {
        // One text file per member holding its averaged transparency profile.
        for(Member m:members) {
            double[] averageTransparency = avg.getTransparency(m);
            RawDataIO.storeData(new File(location.getAbsoluteFile()+"/"+m.getName()+"_rawdata."+"txt"),averageTransparency);
        }   
    }
    
    /**
     * Exports the averaged data as RawData
     * @throws java.lang.Exception
     */
    public void exportAveragedRawData() throws Exception {
        double[] averagedTransparency = avg.getAveragedTransparency();
        RawDataIO.storeData(new File(location.getAbsoluteFile()+"/"+members.get(0).getName()+"..."+members.get(members.size()-1)+"_averaged_rawdata."+"txt"),averagedTransparency);
    }
  
}
