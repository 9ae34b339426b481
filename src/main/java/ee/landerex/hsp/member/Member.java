/*
 * Represents one raw image of a project together with everything saved about it on disk. The
 * constructor takes the raw file name without its extension as the key. From it the constructor
 * builds one path per saved artefact in the project's info, calibrate and manipulate folders, then
 * calls reload. reload resets each data field to a default and then replaces each field whose file
 * exists. Load errors are logged rather than thrown, so a new Member always exists but may hold
 * defaults. Pixel data and multipliers never come from disk here and are only set through setters.
 * getIconFromFile and loadAndScaleImage turn image files into scaled thumbnails.
 */
package ee.landerex.hsp.member;

import ee.landerex.hsp.main.Main;
import ee.landerex.hsp.member.io.ExifDataIO;
import ee.landerex.hsp.member.io.MemberIOException;
import ee.landerex.hsp.member.io.MemberInfoIO;
import ee.landerex.hsp.member.io.SkyModelSettingsIO;
import ee.landerex.hsp.member.io.SkyModelStatisticsIO;
import ee.landerex.hsp.member.io.SkyModelThumbIO;
import ee.landerex.hsp.member.io.SkyPointsIO;
import ee.landerex.hsp.member.io.SkyPolygonsIO;
import ee.landerex.hsp.member.io.SunLocationIO;
import ee.landerex.hsp.project.Project;
import ee.landerex.hsp.skymodel.SkyModelParameters;
import ee.landerex.hsp.skymodel.SkyModelParametersIO;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.io.FilenameUtils;

public class Member
{
    /**
     * Side length in pixels of the square box that getIconFromFile fills; both constants drive its
     * scaling steps and its centring offsets.
     */
    public static final int THUMB_WIDTH = 128;
    public static final int THUMB_HEIGHT = 128;
    /**
     * Image data and multipliers are never read from disk by this class; they stay null until
     * setPixels and setMultipliers are called, and reload leaves them alone.
     */
    private double[][] pixels;
    private int[][] multipliers;
    /**
     * Icons are set by reload only when their _icon.png file exists, and setDefaults does not
     * clear them, so a later reload keeps an icon whose file has since disappeared; exportIcon is
     * never loaded by reload at all.
     */
    private ImageIcon calibrateIcon;
    private ImageIcon manipulateIcon;
    private ImageIcon exportIcon;
    private SkyPoints skyPoints;
    private SkyPolygons skyPolygons;
    /**
     * Mask polygons use the same SkyPolygons type and loader as the sky polygons but come from the
     * _masks.conf file.
     */
    private SkyPolygons maskPolygons;
    private SunLocation sunLocation;
    private SkyModelParameters skyModelParameters;
    private SkyModelSettings skyModelSettings;
    private BufferedImage skyModelThumb;
    private SkyModelStatistics skyModelStatistics;
    private MemberInfo memberInfo;
    private ExifData exifData;
    /**
     * Every path below is derived once in the constructor from name; a setter changes a path
     * without touching name, and reload reads whatever path the field holds at the time it runs.
     */
    private File rawFile;
    private File infoFile;
    private File exifFile;
    private File pgmFile;
    private File skyPointsFile;
    private File skyPolygonsFile;
    private File maskPolygonsFile;
    private File sunLocationFile;
    private File manipulateThumbFile;
    private File calibrateThumbFile;
    private File manipulateIconFile;
    private File calibrateIconFile;
    private File skyModelParametersFile;
    private File skyModelSettingsFile;
    private File skyModelThumbFile;
    private File skyModelStatsFile;
    private File skyModelOptimizedParametersFile;
    /**
     * File name of rawFile with its last extension removed; setName does not rebuild the derived
     * paths.
     */
    private String name;
    private Project project;

    /**
     * Example: a raw file IMG_01.CR2 gives name IMG_01, an info file IMG_01.conf in the info
     * folder, and IMG_01.pgm and IMG_01_masks.conf in the manipulate folder.
     * FilenameUtils.removeExtension strips only the last extension, so a.b.CR2 becomes a.b.
     */
    public Member(Project project, File rawFile)
    {
        this.name = FilenameUtils.removeExtension(rawFile.getName());

        this.project = project;
        this.rawFile = rawFile;

        // Paths are joined with a literal '/' separator, which java.io.File also accepts on
        // Windows.
        infoFile = new File(
            project.getInfoFolder().getPath() + "/" + this.name + ".conf");

        exifFile = new File(
            project.getInfoFolder().getPath() + "/" + this.name + "_exif.conf");

        calibrateIconFile = new File(
            project.getCalibrateFolder().getPath() + "/" + this.name +
                "_icon.png");

        calibrateThumbFile = new File(
            project.getCalibrateFolder().getPath() + "/" + this.name +
                "_thumb.jpg");

        pgmFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name + ".pgm");

        manipulateIconFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_icon.png");

        manipulateThumbFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_thumb.jpg");

        skyPointsFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_points.conf");

        skyPolygonsFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_polygons.conf");

        maskPolygonsFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_masks.conf");

        sunLocationFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_sun.conf");

        skyModelParametersFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_parameters.conf");

        skyModelSettingsFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_settings.conf");

        skyModelThumbFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_model.png");

        skyModelStatsFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_statistics.conf");

        skyModelOptimizedParametersFile = new File(
            project.getManipulateFolder().getPath() + "/" + this.name +
                "_opt-parameters.conf");

        // Construction never fails on load errors. Whatever reload throws, an IOException or a
        // runtime exception from a loader, is logged by its message. The member keeps the defaults
        // and any fields loaded before the throw.
        try
        {
            reload();
        }
        catch (Exception ex)
        {
            Main.log(ex.getMessage());
        }
    }

    /**
     * Replaces each loaded data field with a fresh default object, except skyModelThumb, which
     * becomes null to mean there is no model thumbnail. Icons, pixels, multipliers and file paths
     * are untouched.
     */
    public void setDefaults()
    {
        this.skyPoints = new SkyPoints();
        this.skyPolygons = new SkyPolygons();
        this.maskPolygons = new SkyPolygons();
        this.sunLocation = new SunLocation();
        this.skyModelParameters = new SkyModelParameters();
        this.skyModelSettings = new SkyModelSettings();
        this.skyModelThumb = null;
        this.memberInfo = new MemberInfo();
        this.skyModelStatistics = new SkyModelStatistics();
        this.exifData = new ExifData();
    }

    /**
     * Resolves the path on the classpath relative to this class, so a path without a leading slash
     * is looked up inside this package's folder. When the resource is absent it prints to standard
     * error and returns null.
     */
    private ImageIcon createImageIcon(String path, String description)
    {
        URL imgURL = getClass().getResource(path);
        if (imgURL != null)
        {
            return new ImageIcon(imgURL, description);
        }
        else
        {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Defaults come first, so each absent file leaves its default in place and each load replaces
     * only its own field. All loads share one try block, so a MemberIOException from one is logged
     * and every later load in the sequence is skipped. An IOException from a loader is not caught
     * here and reaches the caller.
     */
    public void reload() throws MemberIOException, IOException
    {
        setDefaults();

        try
        {
            // isFile is false both for a missing path and for a directory, so either case keeps
            // the default.
            if (skyPointsFile.isFile())
            {
                this.skyPoints = SkyPointsIO.loadSkyPoints(
                    skyPointsFile);
            }

            if (skyPolygonsFile.isFile())
            {
                this.skyPolygons = SkyPolygonsIO.loadSkyPolygons(
                    skyPolygonsFile);
            }

            if (maskPolygonsFile.isFile())
            {
                System.out.println("Loading mask poly file");
                this.maskPolygons = SkyPolygonsIO.loadSkyPolygons(
                    maskPolygonsFile);
            }

            if (sunLocationFile.isFile())
            {
                this.sunLocation = SunLocationIO.loadSunLocation(
                    sunLocationFile);
            }

            if (skyModelParametersFile.isFile())
            {
                this.skyModelParameters = SkyModelParametersIO.loadParameters(
                    skyModelParametersFile);
            }

            if (skyModelSettingsFile.isFile())
            {
                this.skyModelSettings = SkyModelSettingsIO.loadSettings(
                    skyModelSettingsFile);
            }

            if (skyModelThumbFile.isFile())
            {
                this.skyModelThumb = SkyModelThumbIO.loadThumb(
                    skyModelThumbFile);
            }

            // The centre fallback runs only inside this branch because it needs the pgm size from
            // the loaded info. Without an info file, a member with no sun file keeps the default
            // SunLocation.
            if (infoFile.isFile())
            {
                this.memberInfo = MemberInfoIO.loadInfo(infoFile);

                // Without a sun file the sun is put at the image centre. For example, a 4001x3000
                // pgm gives (2000, 1500).
                if (!sunLocationFile.isFile())
                {
                    this.sunLocation = new SunLocation();
                    this.sunLocation.x = memberInfo.getPgmWidth() >> 1;
                    this.sunLocation.y = memberInfo.getPgmHeight() >> 1;
                }
            }

            // Statistics load from two files at once: only the statistics file's presence is
            // checked, and the optimized-parameters path is passed whether or not that file
            // exists.
            if (skyModelStatsFile.isFile())
            {
                this.skyModelStatistics = SkyModelStatisticsIO.loadStats(
                    skyModelStatsFile,
                    skyModelOptimizedParametersFile
                );
            }

            if (exifFile.isFile())
            {
                this.exifData = ExifDataIO.loadData(exifFile);
            }

            if (calibrateIconFile.isFile())
            {
                // The icon object is created before the read, so a failed read leaves an empty
                // ImageIcon rather than null, and the error is only logged.
                this.setCalibrateIcon(new ImageIcon());

                try
                {
                    this.getCalibrateIcon().setImage(ImageIO.read(calibrateIconFile));
                }
                catch (IOException ex)
                {
                    Main.log(ex.getMessage());
                }
            }

            if (manipulateIconFile.isFile())
            {
                this.setManipulateIcon(new ImageIcon());

                try
                {
                    this.getManipulateIcon().setImage(ImageIO.read(manipulateIconFile));
                }
                catch (IOException ex)
                {
                    Main.log(ex.getMessage());
                }
            }
        }
        catch (MemberIOException ex)
        {
            Main.log("problem while loading member: " + ex.getMessage());
        }
    }

    public ExifData getExifData()
    {
        return exifData;
    }

    /**
     * Returns the same ExifData object as getExifData, typed as Properties, which requires
     * ExifData to extend Properties.
     */
    public Properties getProperties()
    {
        return exifData;
    }

    public void setExifData(ExifData exifData)
    {
        this.exifData = exifData;
    }

    public File getSkyModelStatsFile()
    {
        return skyModelStatsFile;
    }

    public void setSkyModelStatsFile(File skyModelStatsFile)
    {
        this.skyModelStatsFile = skyModelStatsFile;
    }

    public File getSkyModelOptimizedParametersFile()
    {
        return skyModelOptimizedParametersFile;
    }

    public void setSkyModelOptimizedParametersFile(File skyModelOptimizedParametersFile)
    {
        this.skyModelOptimizedParametersFile = skyModelOptimizedParametersFile;
    }

    public MemberInfo getMemberInfo()
    {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo)
    {
        this.memberInfo = memberInfo;
    }

    public File getInfoFile()
    {
        return infoFile;
    }

    public void setInfoFile(File infoFile)
    {
        this.infoFile = infoFile;
    }

    public BufferedImage getSkyModelThumb()
    {
        return skyModelThumb;
    }

    public void setSkyModelThumb(BufferedImage skyModelThumb)
    {
        this.skyModelThumb = skyModelThumb;
    }

    public File getSkyModelThumbFile()
    {
        return skyModelThumbFile;
    }

    public void setSkyModelThumbFile(File skyModelThumbFile)
    {
        this.skyModelThumbFile = skyModelThumbFile;
    }

    public SkyModelSettings getSkyModelSettings()
    {
        return skyModelSettings;
    }

    public void setSkyModelSettings(SkyModelSettings settings)
    {
        this.skyModelSettings = settings;
    }

    public SkyModelParameters getSkyModelParameters()
    {
        return skyModelParameters;
    }

    public void setSkyModelParameters(
        SkyModelParameters skyModelParameters)
    {
        this.skyModelParameters = skyModelParameters;
    }

    public File getSkyModelSettingsFile()
    {
        return skyModelSettingsFile;
    }

    public void setSkyModelSettingsFile(File skyModelSettingsFile)
    {
        this.skyModelSettingsFile = skyModelSettingsFile;
    }

    public File getSkyModelParametersFile()
    {
        return skyModelParametersFile;
    }

    public void setSkyModelParametersFile(File skyModelParametersFile)
    {
        this.skyModelParametersFile = skyModelParametersFile;
    }

    /**
     * Scales the image to fill the whole square, keeps its aspect ratio, centres it and crops the
     * overflow. For a 400x300 source the ratio is 1.333 and width 400 > 128 gives 128x96. Height
     * 96 < 128 then gives height 128 and width (int)(128*1.333) = 170. The image is drawn at x =
     * (128-170)>>1 = -21, y = 0, cutting 21 pixels from each side. Sources smaller than 128 are
     * enlarged by the same steps.
     */
    public BufferedImage getIconFromFile(File file) throws IOException
    {
        // ImageIO.read returns null when no installed reader handles the format, so the file must
        // be an image ImageIO can decode.
        BufferedImage source = ImageIO.read(file);
        BufferedImage destination = new BufferedImage(
            THUMB_WIDTH, THUMB_HEIGHT, BufferedImage.TYPE_INT_RGB);

        int width = source.getWidth();
        int height = source.getHeight();
        double ratio = (double) width / height;

        // The first two checks shrink the size to fit inside the box; the last two grow it until
        // the shorter side reaches 128, so for a non-square source the longer side overshoots and
        // is cropped.
        if (width > THUMB_WIDTH)
        {
            width = THUMB_WIDTH;
            height = (int) (width / ratio);
        }

        if (height > THUMB_HEIGHT)
        {
            height = THUMB_HEIGHT;
            width = (int) (height * ratio);
        }

        if (width < THUMB_WIDTH)
        {
            width = THUMB_WIDTH;
            height = (int) (width / ratio);
        }

        if (height < THUMB_HEIGHT)
        {
            height = THUMB_HEIGHT;
            width = (int) (height * ratio);
        }

        Graphics2D g = destination.createGraphics();
        g.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(
            RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
        // >> 1 on a negative difference is an arithmetic shift, so the offset stays negative and
        // the overflow is cut equally from both edges.
        g.drawImage(
            source,
            (THUMB_WIDTH - width) >> 1, (THUMB_HEIGHT - height) >> 1,
            width, height, null);
        // dispose releases the Graphics2D resources; the destination image stays usable.
        g.dispose();

        return destination;
    }

    public SunLocation getSunLocation()
    {
        return sunLocation;
    }

    public void setSunLocation(SunLocation sunLocation)
    {
        this.sunLocation = sunLocation;
    }

    public File getSunLocationFile()
    {
        return sunLocationFile;
    }

    public void setSunLocationFile(File sunLocationFile)
    {
        this.sunLocationFile = sunLocationFile;
    }

    public File getSkyPolygonsFile()
    {
        return skyPolygonsFile;
    }

    public void setSkyPolygonsFile(File skyPolygonsFile)
    {
        this.skyPolygonsFile = skyPolygonsFile;
    }

    public File getMaskPolygonsFile()
    {
        return maskPolygonsFile;
    }

    public void setMaskPolygonsFile(File maskPolygonsFile)
    {
        this.maskPolygonsFile = maskPolygonsFile;
    }

    /**
     * The ImageIcon path constructor loads the file from disk. getScaledInstance then stretches it
     * to exactly width x height, so the caller must keep the aspect ratio itself. The exception is
     * a negative value for one side, which Image derives from the other.
     */
    public ImageIcon loadAndScaleImage(File imageFile, int width, int height)
    {
        ImageIcon icon = new ImageIcon(imageFile.getAbsolutePath());
        icon.setImage(
            icon.getImage().getScaledInstance(
                width, height, Image.SCALE_SMOOTH));
        return icon;
    }

    public File getManipulateIconFile()
    {
        return manipulateIconFile;
    }

    public void setManipulateIconFile(File manipulateIconFile)
    {
        this.manipulateIconFile = manipulateIconFile;
    }

    public File getCalibrateIconFile()
    {
        return calibrateIconFile;
    }

    public void setCalibrateIconFile(File calibrateIconFile)
    {
        this.calibrateIconFile = calibrateIconFile;
    }

    public ImageIcon getCalibrateIcon()
    {
        return calibrateIcon;
    }

    public void setCalibrateIcon(ImageIcon calibrateIcon)
    {
        this.calibrateIcon = calibrateIcon;
    }

    public ImageIcon getManipulateIcon()
    {
        return manipulateIcon;
    }

    public void setManipulateIcon(ImageIcon manipulateIcon)
    {
        this.manipulateIcon = manipulateIcon;
    }

    public ImageIcon getExportIcon()
    {
        return exportIcon;
    }

    public void setExportIcon(ImageIcon exportIcon)
    {
        this.exportIcon = exportIcon;
    }

    public File getManipulateThumbFile()
    {
        return manipulateThumbFile;
    }

    public void setManipulateThumbFile(File manipulateThumbFile)
    {
        this.manipulateThumbFile = manipulateThumbFile;
    }

    public File getCalibrateThumbFile()
    {
        return calibrateThumbFile;
    }

    public void setCalibrateThumbFile(File calibrateThumbFile)
    {
        this.calibrateThumbFile = calibrateThumbFile;
    }

    public File getPgmFile()
    {
        return pgmFile;
    }

    public void setPgmFile(File pgmFile)
    {
        this.pgmFile = pgmFile;
    }

    public SkyPolygons getMaskPolygons()
    {
        return maskPolygons;
    }

    public void setMaskPolygons(SkyPolygons maskPolygons)
    {
        this.maskPolygons = maskPolygons;
    }

    public Project getProject()
    {
        return project;
    }

    public void setProject(Project project)
    {
        this.project = project;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public SkyPolygons getSkyPolygons()
    {
        return skyPolygons;
    }

    public void setSkyPolygons(SkyPolygons skyPolygons)
    {
        this.skyPolygons = skyPolygons;
    }

    public File getSkyPointsFile()
    {
        return skyPointsFile;
    }

    public void setSkyPointsFile(File skyPointsFile)
    {
        this.skyPointsFile = skyPointsFile;
    }

    public File getExifFile()
    {
        return exifFile;
    }

    public void setExifFile(File exifFile)
    {
        this.exifFile = exifFile;
    }

    public File getRawFile()
    {
        return rawFile;
    }

    public void setRawFile(File rawFile)
    {
        this.rawFile = rawFile;
    }

    public SkyPoints getSkyPoints()
    {
        return skyPoints;
    }

    public void setSkyPoints(SkyPoints skyPoints)
    {
        this.skyPoints = skyPoints;
    }

    public SkyModelStatistics getSkyModelStatistics()
    {
        return skyModelStatistics;
    }

    public void setSkyModelStatistics(SkyModelStatistics skyModelStatistics)
    {
        this.skyModelStatistics = skyModelStatistics;
    }

    /**
     * Returns the array itself, so a caller's changes to it are seen by this member.
     */
    public double[][] getPixels()
    {
        return pixels;
    }

    public void setPixels(double[][] pixels)
    {
        this.pixels = pixels;
    }

    public int[][] getMultipliers()
    {
        return multipliers;
    }

    public void setMultipliers(int[][] multipliers)
    {
        this.multipliers = multipliers;
    }

    /**
     * Swing's default list and combo-box renderers call toString, so a Member shown in one appears
     * under its name.
     */
    @Override
    public String toString()
    {
        return getName();
    }
}
