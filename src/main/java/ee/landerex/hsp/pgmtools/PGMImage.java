package ee.landerex.hsp.pgmtools;

import ee.landerex.hsp.camera.CameraConfiguration;
import ee.landerex.hsp.main.Main;
import ee.landerex.hsp.member.Member;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Scanner;

import org.codehaus.janino.ExpressionEvaluator;

/**
 * Class to store and manipulate the PGM, PPM image
 */

public class PGMImage {
	private int data[][];
	
	private ExpressionEvaluator barrelFunction;
    private ExpressionEvaluator vigFunction;
	
	private int width, height,maxvalue;

	public int[][] getData() {
		return data;
	}
	
	public void setData(double tdata[][]) {
		// Values are truncated to ints at four decimal places, so 0.25 becomes 2500 and anything
		// below 0.0001 becomes 0.
		int multiplier=10000;		// convert real numbers to ints
		// Only the row count is used, so the input is treated as square and width equals height.
		data=new int[tdata.length][tdata.length];
		width=tdata.length;
		height=tdata.length;
		maxvalue=0;
		for (int i=0;i<tdata.length;i++)
			for (int j=0;j<tdata.length;j++) {
				data[i][j]=(int) (tdata[i][j]*multiplier);
				if (data[i][j]>maxvalue){
					maxvalue=data[i][j];
				}
			}
	}
	
	 
	
	public int getAveragedData(int x, int y, int matrixSize){
		int average=0;
		int count=0;
		// The window spans matrixSize cells per axis: 3 becomes 2, giving x-1..x+1. An even size 4
		// also gives 3 cells.
		matrixSize--;
		for (int i=x-matrixSize/2;i<=x+matrixSize/2;i++)
			for (int j=y-matrixSize/2;j<=y+matrixSize/2;j++) {
				// Only cells inside the image are summed, so windows near the edges average fewer
				// samples. If none pass, 0 is returned.
				if (i>=0 && i<width && j>=0 && j<height) {
					average+=data[i][j];
					count++;
				}
			}
		if (count>0) return (int) (((double) average)/count);
		return 0;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
	
	public int getMaxvalue() {
		return maxvalue;
	}


	
	
	/**
	 * Method to load the data and store it in memory. There are two possible byte orders.
	 */
	
	
	public void loadAndStorePGMData(File file, boolean littleEndian) throws FileNotFoundException,IOException{
		String filePath=file.getAbsolutePath();
		int numnewlines=3;
		int c;

		FileInputStream fileInputStream = new FileInputStream(filePath);
		Scanner scan = new Scanner(fileInputStream);
		// The Scanner reads the magic line, then width, height and maxval. The file is then
		// reopened because the Scanner buffers ahead of what it parsed.
		scan.nextLine();
		int picWidth=scan.nextInt();
		int picHeight=scan.nextInt();
		scan.nextInt();
		fileInputStream.close();

		fileInputStream = new FileInputStream(filePath);
		try (BufferedInputStream dis = new BufferedInputStream(fileInputStream)) {

			// Skips exactly three newline-terminated header lines, so a header laid out any other
			// way shifts the pixel data.
			while (numnewlines > 0) {
				do {
					c = dis.read();
				} while (c != '\n' && c != -1);
				numnewlines--;
			}

			data=new int[picWidth][picHeight];
			width=picWidth;
			height=picHeight;
		
			for (int i = 0; i < picWidth; i++) {
				for (int j = 0; j < picHeight; j++) {
					data[i][j] = 0;
				}
			}

			int low,high; 
			maxvalue=0;
			// Pixels are two bytes each, row by row, stored column-first as data[x][y].
			for (int y = 0; y < picHeight; ++y) {
				for (int x = 0; x < picWidth; ++x) {
					low = dis.read();
					high = dis.read();
					// With the flag set, the first byte is the high byte: bytes 0x01,0x02 give 258.
					// Otherwise they give 513.
					if (littleEndian)
						data[x][y]=((low & 0xff)<<8)|(high & 0xff);
					else
						data[x][y]=(low & 0xff)|((high & 0xff)<<8);
					if (data[x][y]>maxvalue)
						maxvalue=data[x][y];
				}

			}
			// Trailing bytes are only counted for the log message.
			int counter = 0;
			while (dis.read() != -1) {
				counter++;
			}
			if (counter != 0) Main.log("Found extra bytes in the pgm input");
		}
		
	
	
}
	
	public static int[] generateHistogram(BufferedImage original) {
		int[] result = new int[256];
		
		for(int x = 0; x < original.getWidth(); x++) {
			for(int y = 0; y < original.getHeight(); y++) {
				Point p = new Point(x, y);
				
				// Only pixels inside the circle of radius width/2 about the image centre are
				// counted.
				if(p.distance(original.getWidth()/2, original.getHeight()/2) < original.getWidth()/2) {
					// The low 8 bits of the RGB value are the blue channel, which equals the grey
					// level for grey images.
					int val = original.getRGB(x, y) & 0xff;
					
					result[val]++;
				}
			}
		}
		
		return(result);
	}

	public static BufferedImage loadPGMData(File file) throws FileNotFoundException,IOException{
		String filePath=file.getAbsolutePath();
		int picWidth, picHeight,maxval,numnewlines=3;
		int c;

		FileInputStream fileInputStream = new FileInputStream(filePath);
		Scanner scan = new Scanner(fileInputStream);
		scan.nextLine();
		picWidth=scan.nextInt();
		picHeight=scan.nextInt();
		maxval=scan.nextInt();
		fileInputStream.close();

		fileInputStream = new FileInputStream(filePath);
		int data[][]=new int[picWidth][picHeight];
		try (BufferedInputStream dis = new BufferedInputStream(fileInputStream)) {

			while (numnewlines > 0) {
				do {
					c = dis.read();
				} while (c != '\n' && c != -1);
				numnewlines--;
			}

			for (int i = 0; i < picWidth; i++) {
				for (int j = 0; j < picHeight; j++) {
					data[i][j] = 0;
				}
			}

			int low,high; 

			for (int y = 0; y < picHeight; ++y) {
				for (int x = 0; x < picWidth; ++x) {
					high = dis.read();
					low = dis.read();
					// The first byte is always taken as the high byte.
					data[x][y]=((high & 0xff)<<8)|(low & 0xff);
				}

			}
			int counter = 0;
			while (dis.read() != -1) {
				counter++;
			}
		}

		maxval = 0;
		BufferedImage img = new BufferedImage(picWidth, picHeight,BufferedImage.TYPE_INT_RGB);
		for (int row = 0; row < picWidth; row++) {
			for (int col = 0; col < picHeight; col++) {
				int g = data[row][col];
				if (g > maxval) {
					maxval = g;
				}
			}
		}
		int hist[] = new int[256];
		for (int row = 0; row < picWidth; row++) {
			for (int col = 0; col < picHeight; col++) {
				int g = data[row][col];
				// Maps 0..maxval onto 0..255, e.g. 500 of 1000 gives 127. 65535*255 still fits in
				// an int. An all-zero image gives 0/0.0 = NaN, which casts to 0.
				g = (int) ((double) (g * 255) / maxval);
				hist[g]++;
				img.setRGB(row, col, 0xFF000000 | (g << 16) | (g << 8) | g);
			}
		}
		int max = 0;
		int maxPos = 0;
		for (int i = 0; i < 256; i++) {
			if (hist[i] > max) {
				max = hist[i];
				maxPos = i;
			}
		}

		return img;
	}
	


	
	
	/**
	 * Method to start the calibration process: first it takes a substantial circle area with a center as specified in cameraConfig
	 * Then it loads the formulas for barrel and vignetting distortions for this camera (specified in cameraConfig)
	 * And, finally it loads the metadata about the current image and collect such parameters as Aperture, Focal length, Shutter speed.
	 * All these parameters are plugged into formulas to calculate the magnitude of distortion, which is then used to recover the original pixel intensity.
	 * If everything is fine, the magnification of the original image is performed to make it square.
	 */
	
	public void processImage(CameraConfiguration cameraConfig,Member member) throws Exception{
		barrelFunction=null;
		vigFunction=null;
		// The evaluate calls below must pass arguments in this r, z, Ap, Fl, Sh order.
		barrelFunction=new ExpressionEvaluator(cameraConfig.getBdistFunction(), 
	    		// Return type
	    		double.class,                  
	    		// Names of the parameters
	    		new String[] { "r","z","Ap","Fl","Sh" },                 
	    		// Types of the parameters
	    		new Class[] { double.class,double.class,double.class,double.class,double.class }          
			);
		vigFunction=new ExpressionEvaluator(cameraConfig.getVignFunction(), 
	    		// Return type
	    		double.class,                  
	    		// Names of the parameters
	    		new String[] { "r","z","Ap","Fl","Sh" },                 
	    		// Types of the parameters
	    		new Class[] { double.class,double.class,double.class,double.class,double.class }          
	    		
			);
		
		
		int centerX=cameraConfig.getCenterX();
		int centerY=cameraConfig.getCenterY();
		int radius=cameraConfig.getRadius();
		// The whole crop circle must lie inside the image.
		if (centerX-radius<0 || centerY-radius<0 || centerX+radius>width || centerY+radius>height) {
			throw new Exception("The camera configuration is not suitable for this image");
		}

		int dimentions=radius*2;
		int [][] blue=new int[dimentions/2][dimentions/2];
		for (int x=0;x<dimentions/2;x++)
			for (int y=0;y<dimentions/2;y++){
				// Samples every second pixel from (centerX-radius, centerY-radius). For centerX 40
				// and radius 20, x=0 reads column 21 and x=1 reads column 23.
				int xx=(centerX-radius)+x*2;
				if (xx%2==0) xx++;
				int yy=(centerY-radius)+y*2;
				if (yy%2==0) yy++;
				// take every second pixel, always at odd coordinates
				blue[x][y]=data[xx][yy];
			}
		// The full-resolution array is released before the radius-by-radius result is allocated.
		data=null;
		System.gc();
		data=new int[radius][radius];
		System.gc();
		// From here, radius is that of the half-resolution circle.
		radius=radius/2;
		
		double Ap=1,Fl=1,Sh=1;
		String temp=member.getExifData().getProperty("Aperture");
		if (temp!=null) {
			String[] filtered=temp.split("/");
			if (filtered.length!=2) throw new Exception("Error parsing exif data: Aperture in unknown format");
			// Uses the part after the slash, so "f/2.8" gives 2.8.
			Ap=Double.parseDouble(filtered[1]);
		} else throw new Exception("Error parsing exif data: Aperture not found");
		
		temp=member.getExifData().getProperty("Focal length");
		if (temp!=null) {
			String[] filtered=temp.split(" ");
			// Needs exactly three space-separated tokens and parses the middle one.
			if (filtered.length!=3) throw new Exception("Error parsing exif data: Focal length in unknown format");
			Fl=Double.parseDouble(filtered[1]);
		} else throw new Exception("Error parsing exif data: Focal length not found");
	
		temp=member.getExifData().getProperty("Shutter");
		if (temp!=null) {
			String[] filtered=temp.split(" ");
			filtered=filtered[1].split("/");
			if (filtered.length!=2) throw new Exception("Error parsing exif data: Shutter in unknown format");
			// The second token is read as a fraction, so "1/250" gives 0.004.
			Sh=Double.parseDouble(filtered[0])/Double.parseDouble(filtered[1]);
		} else throw new Exception("Error parsing exif data: Shutter not found");
	
		// degrees per pixel over the 90 degree radius
		double zRes=90.0/radius;
		maxvalue=0;
		
		for (int x=0;x<radius*2;x++)
			for (int y=0;y<radius*2;y++) {
				int px=x;
				int py=y;
				double dist = Math.sqrt((x-radius)*(x-radius)+(y-radius)*(y-radius));
				// Pixels outside the circle keep their initial 0.
				if (dist>radius) {
					continue; 
					//if needed we'll leave it blank, intensity=cut off
				}
				else {
					// r - radius, z - angle, ap - aperture, fl - focal length, sh - shutter speed
					
					double z=Math.toRadians(dist*zRes);
					double angle=Math.atan2(y-radius, x-radius);
					double multiplier=(Double)barrelFunction.evaluate(new Object[] { new Double(radius), new Double(z) , new Double(Ap), new Double(Fl), new Double(Sh)} );
					
					// The barrel result is a source distance along the same angle, clamped below
					// into the sampled array.
					px=(int)Math.round(Math.cos(angle)*multiplier+radius);
					py=(int)Math.round(Math.sin(angle)*multiplier+radius);
					
					if (px<0) px=0;
					if (py<0) py=0;
					px=Math.min(px, radius*2-1);
					py=Math.min(py, radius*2-1);
					
					double vigMultiplier=(Double)vigFunction.evaluate(new Object[] { new Double(radius), new Double(z) , new Double(Ap), new Double(Fl), new Double(Sh)} );
					data[x][y]=(int)Math.round((double)blue[px][py]/vigMultiplier);
					// maxvalue was reset above, so it becomes the maximum of the corrected values.
					if (data[x][y]>maxvalue)
					maxvalue=data[x][y];
				}
			}
		
		int [][] scaled=new int[cameraConfig.getOutputRadius()][cameraConfig.getOutputRadius()];
		int outRadius=cameraConfig.getOutputRadius();
		// For radius 250 and an output size of 1000, scale is 0.5. The check below covers rounding
		// past the edge.
		double scale=radius*2./outRadius;
		for (int x=0;x<outRadius;x++)
			for (int y=0;y<outRadius;y++){
				int sX=(int)Math.round(scale*x);
				int sY=(int)Math.round(scale*y);
				if (sX<radius*2 && sY<radius*2) scaled[x][y]=data[sX][sY];
			}
		data=scaled;
		width=data.length;
		height=data.length;
			
	}

	/**
	 * Method returning the pixels as a buffered image
	 */
	
	public BufferedImage getBufferedImageFromPGM(){
		double avg=0;
		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		int maxval = 0;
		for (int row = 0; row < width; row++) {
			for (int col = 0; col < height; col++) {
				int g = data[row][col];
				avg+=g;
				if (g > maxval) {
					maxval = g;
				}
			}
		}
		int hist[] = new int[256];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int g = data[col][row];
				// Pixels are normalised by the field maxvalue, and negative results are clamped to
				// 0.
				g = (int) ((double) (g ) / maxvalue*255);
				g=Math.max(g, 0);
				hist[g]++;
				img.setRGB(col, row, 0xFF000000 | (g << 16) | (g << 8) | g);
			}
		}

		
		
		return img;
	}
	
	/**
	 * Save calibrated image to PGM
	 * If image already exists in target location, a warning is logged and it is overwritten
	 * The data is written in big endian, P5 formats
	 */
	
	public void saveCalibratedPGM(File file) throws FileNotFoundException,IOException{
		if (file.exists()) {
           Main.log("PGM already exists, overwriting:"+file.getName());
           file.delete();
		}
		try (OutputStream output=new BufferedOutputStream(new FileOutputStream(file.getAbsoluteFile()))) {
			String header="P5 \n"+width+" "+height+"\n"+maxvalue+"\n";

			output.write(header.getBytes(Charset.forName("ASCII")));
		
			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					// OutputStream.write keeps only the low 8 bits, so this writes the high byte
					// and then the low byte: 258 gives 0x01,0x02. Bits above 16 are dropped.
					output.write(data[x][y]>>8);
					output.write(data[x][y]);
				}
			}
		}
	}


	
}
