/*
 * Controller carries out GUI actions on projects, camera configurations, palettes, sky model
 * presets and project members, each kept as a file or folder under a folder taken from the model's
 * configuration. Most of its methods are synchronized on the controller, so those calls run one at
 * a time. Create and rename methods first check whether the target file or folder exists; on a
 * clash they show an error through Window.GUI.window and return null or do nothing, instead of
 * throwing. Reload methods build a new list from disk and store it in the model. Members move
 * between the calibrate, manipulate and export pipeline states, and each piece of member data is
 * saved to its own file through a matching IO class.
 */
package ee.landerex.hsp.main;

import ee.landerex.hsp.camera.CameraConfiguration;
import ee.landerex.hsp.camera.CameraConfigurationIO;
import ee.landerex.hsp.camera.CameraConfigurationList;
import ee.landerex.hsp.config.Configuration;
import ee.landerex.hsp.config.ConfigurationIO;
import ee.landerex.hsp.console.ConsoleTool;
import ee.landerex.hsp.export.AverageTransparency;
import ee.landerex.hsp.export.ExportConfiguration;
import ee.landerex.hsp.export.ExportTool;
import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.member.MemberGroup;
import ee.landerex.hsp.member.MemberGroupList;
import ee.landerex.hsp.member.MemberInfo;
import ee.landerex.hsp.member.MemberList;
import ee.landerex.hsp.member.SkyModelSettings;
import ee.landerex.hsp.member.SkyModelStatistics;
import ee.landerex.hsp.member.SkyPoints;
import ee.landerex.hsp.member.SkyPolygons;
import ee.landerex.hsp.member.SunLocation;
import ee.landerex.hsp.member.io.ExifDataIO;
import ee.landerex.hsp.member.io.MemberGroupListIO;
import ee.landerex.hsp.member.io.MemberIO;
import ee.landerex.hsp.member.io.MemberIOException;
import ee.landerex.hsp.member.io.MemberInfoIO;
import ee.landerex.hsp.member.io.SkyModelSettingsIO;
import ee.landerex.hsp.member.io.SkyModelStatisticsIO;
import ee.landerex.hsp.member.io.SkyModelThumbIO;
import ee.landerex.hsp.member.io.SkyPointsIO;
import ee.landerex.hsp.member.io.SkyPolygonsIO;
import ee.landerex.hsp.member.io.SunLocationIO;
import ee.landerex.hsp.palette.Palette;
import ee.landerex.hsp.palette.PaletteIO;
import ee.landerex.hsp.palette.PaletteList;
import ee.landerex.hsp.pgmtools.PGMImage;
import ee.landerex.hsp.project.Project;
import ee.landerex.hsp.project.ProjectIO;
import ee.landerex.hsp.project.ProjectList;
import ee.landerex.hsp.skymodel.SkyModel;
import ee.landerex.hsp.skymodel.SkyModelParameters;
import ee.landerex.hsp.skymodel.SkyModelParametersIO;
import ee.landerex.hsp.skymodel.SkyModelPreset;
import ee.landerex.hsp.skymodel.SkyModelPresetIO;
import ee.landerex.hsp.skymodel.SkyModelPresetList;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

public class Controller {

    /**
     * Supplies the configuration folders and holds the project, camera, palette and preset lists.
     * It must be set through setModel before any method that reads a folder or a list.
     */
    private Model model;
    /**
     * Console helper used by importToProject to detect raw files and extract thumbnails and EXIF
     * data, and by calibrate to extract the PGM. It must be set through setCtool before either is
     * called.
     */
    private ConsoleTool ctool;

    public synchronized void saveConfiguration(Configuration configuration) throws IOException {
        ConfigurationIO.saveConfiguration(configuration);
    }

    public synchronized Project createProject(String name) throws IOException {
        // The folder name is the project name URL-encoded as UTF-8, so "My sky/1" becomes
        // "My+sky%2F1" on disk, while the Project object keeps the plain name.
        File projectFolder = new File(getModel().getConfig().getProjectsFolder().getPath() + File.separator + URLEncoder.encode(name, "UTF-8"));
        // If the folder already exists, nothing is created and null is returned, so callers must
        // check for null.
        if (projectFolder.exists()) {
            Window.GUI.window.displayError("Unable to create project: name already exists");
            return null;
        }
        ProjectIO.createProjectFolders(projectFolder);
        Project project = new Project(projectFolder, name);
        Main.log("Created project " + name);
        // The project is saved before it is added to the list. If saving throws, its folders stay
        // on disk but the list has no entry for them.
        saveProject(project);
        model.getProjectList().addElement(project);
        return project;
    }

    public synchronized void saveProject(Project project) throws IOException {
        ProjectIO.saveProject(project);
        Main.log("Saved project " + project.getName());
    }

    /**
     * After the rename on disk, the whole list is reloaded, so the Project that was passed in is
     * no longer in the list. The method returns the newly loaded project whose name equals the new
     * name, or null if the reload found none.
     */
    public synchronized Project renameProject(Project project, String name) throws IOException {
        ProjectIO.renameProject(project, name);
        reloadProjectList();
        for (int i = 0; i < model.getProjectList().getSize(); i++) {
            Project p = (Project) model.getProjectList().getElementAt(i);
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public synchronized void deleteProject(Project project) throws IOException {
        // The folders are deleted first. If that throws, the project stays in the list.
        ProjectIO.deleteProjectFolders(project.getProjectFolder());
        model.getProjectList().removeElement(project);
        Main.log("Deleted project " + project.getName());
    }

    /**
     * A fresh list is loaded from the projects folder and swapped into the model. The previous
     * list object is left unchanged.
     */
    public synchronized void reloadProjectList() throws IOException {
        ProjectList projectList = new ProjectList();
        projectList.loadProjects(model.getConfig().getProjectsFolder());
        model.setProjectList(projectList);
    }

    public synchronized void importToProject(Project project, File file) throws MemberIOException, IOException {
        // Only files the console tool reports as raw are accepted. Anything else throws
        // IOException before any file is copied.
        if(ctool.isRawFile(file)){
            File destination = MemberIO.importFile(project, file);
            // The member is built on the copy returned by importFile, not on the source file. It
            // is not added to the project's member list here.
            Member member = new Member(project, destination);        
            ctool.extractThumbnail(member);
            // EXIF data is read from the original source file. Member info and EXIF are then saved
            // as separate files.
            member.setExifData(ctool.getExifData(file));
            System.out.println(ctool.getExifData(file));
            saveMemberInfo(member);
            saveExifData(member);
            Main.log("Imported " + file.getName() + " to " + project.getName());
        }else{
            throw new IOException("Not supported file format: "+file.getAbsolutePath());
        }
    }

    public synchronized void removeFromProject(Project project, Member member) throws MemberIOException {
        // The files are removed before the list entry. A MemberIOException leaves the member in
        // the list.
        MemberIO.remove(member);
        project.getMemberList().remove(member);
        Main.log("Removed " + member.getRawFile().getName() + " from " + project.getName());
    }

    public synchronized void reloadProjectMemberList(Project project) {
        // Replaces the member list with a new MemberList built for the project.
        project.setMemberList(new MemberList(project));
    }

    public synchronized void saveMemberGroups(Project project) {
        // Writes the project's whole group list to its group file. Every group change below ends
        // with this call.
        MemberGroupListIO.saveList(project.getMemberGroupFile(), project.getMemberList().getGroupList());
    }

    public synchronized MemberGroup createMemberGroup(Project project, String name) {
        // The name is trimmed before the duplicate check, so " Sky " clashes with "Sky". The
        // comparison uses equals, so "sky" and "Sky" are different groups.
        name = name.trim();
        MemberGroupList list = project.getMemberList().getGroupList();
        for (int i = 0; i < list.getSize(); i++) {
            if (((MemberGroup) list.getElementAt(i)).getName().equals(name)) {
                // GuiException is thrown before anything is added or saved.
                throw new GuiException("Group already exists");
            }
        }
        MemberGroup group = new MemberGroup(name);
        list.addElement(group);
        saveMemberGroups(project);
        return group;
    }

    public synchronized void removeMemberGroup(Project project, MemberGroup memberGroup) throws MemberIOException {
        // Locked groups cannot be removed. The check comes before any member is moved.
        if (memberGroup.isLocked()) {
            throw new GuiException("Group is locked");
        }
        // The members are copied out of the group first, so the loop below does not read the group
        // while moveMembersToGroup rewrites member info and reloads the groups.
        ArrayList<Member> list = new ArrayList<Member>();
        for (int i = 0; i < memberGroup.size(); i++) {
            list.add((Member) memberGroup.getElementAt(i));
        }
        Object[] members = list.toArray();
        MemberGroupList glist = project.getMemberList().getGroupList();
        // Members go to the first group named "No group". If there is no such group they are not
        // moved, and their saved info keeps the old group name.
        for (int i = 0; i < glist.getSize(); i++) {
            if (((MemberGroup) glist.getElementAt(i)).getName().equals("No group")) {
                // Arrays.copyOf with Member[].class turns the Object[] from toArray into a
                // Member[]. A plain cast of that array would throw ClassCastException.
                moveMembersToGroup(project, Arrays.copyOf(members, members.length, Member[].class), (MemberGroup) glist.getElementAt(i));
                break;
            }
        }
        String name = memberGroup.getName();
        // The group list is fetched again after the move, so the removal acts on whatever list the
        // member list holds after reloadGroups. Only the first group with a matching name is
        // removed.
        glist = project.getMemberList().getGroupList();
        for (int i = 0; i < glist.getSize(); i++) {
            MemberGroup tgroup = (MemberGroup) glist.getElementAt(i);
            if (tgroup.getName().equals(name)) {
                glist.removeElement(tgroup);
                break;
            }
        }
        saveMemberGroups(project);
    }

    /**
     * Renaming means creating a new group, removing the old one and moving the members into the
     * new one. The members are copied first because the removal moves them all to "No group". If
     * the new name is already taken, createMemberGroup throws before anything has changed.
     */
    public synchronized void renameMemberGroup(Project project, MemberGroup memberGroup, String name) throws MemberIOException {
        // Checking the lock here, before createMemberGroup, means a locked group leaves no new
        // group behind.
        if (memberGroup.isLocked()) {
            throw new GuiException("Group is locked");
        }
        ArrayList<Member> members = new ArrayList<Member>();
        for (int i = 0; i < memberGroup.getSize(); i++) {
            members.add((Member) memberGroup.getElementAt(i));
        }
        MemberGroup group = createMemberGroup(project, name);
        removeMemberGroup(project, memberGroup);
        moveMembersToGroup(project, Arrays.copyOf(members.toArray(), members.size(), Member[].class), group);
    }

    public synchronized void moveMembersToGroup(Project project, Member[] members, MemberGroup memberGroup) throws MemberIOException {
        String name = memberGroup.getName();
        // Each member's info is saved as soon as it is changed. If a save fails part-way, earlier
        // members keep the new group name on disk, and reloadGroups is not reached.
        for (Member member : members) {
            MemberInfo info = member.getMemberInfo();
            info.setGroupName(name);
            // The in-group flag is the inverse of the target's lock. Members moved into a locked
            // group are therefore marked as not in a group.
            info.setInGroup(!memberGroup.isLocked());
            saveMemberInfo(member);
        }
        project.getMemberList().reloadGroups();
    }

    public synchronized void createCameraConfiguration(String name) throws IOException {
        CameraConfiguration cameraConfiguration = new CameraConfiguration();
        // The configuration file is name plus ".conf" in the cameras folder, with the name used as
        // given and not encoded.
        File f = new File(model.getConfig().getCamerasFolder() + File.separator + name + ".conf");
        if (f.exists()) {
            // On a clash only the error is shown. Nothing is saved or added to the list.
            Window.GUI.window.displayError("Unable to create configuration: name already exists");
        } else {
            cameraConfiguration.setName(name);
            cameraConfiguration.setFile(new File(model.getConfig().getCamerasFolder() + File.separator + name + ".conf"));
            saveCameraConfiguration(cameraConfiguration);
            model.getCameraConfigurationList().addElement(cameraConfiguration);
        }
    }

    public synchronized void saveCameraConfiguration(CameraConfiguration cameraConfiguration) throws IOException {
        CameraConfigurationIO.saveCameraConfiguration(cameraConfiguration);
    }

    public synchronized void deleteCameraConfiguration(CameraConfiguration cameraConfiguration) throws IOException {
        // The file is deleted before the list entry is removed. A failed delete leaves the list
        // unchanged.
        CameraConfigurationIO.deleteCameraConfiguration(cameraConfiguration);
        model.getCameraConfigurationList().removeElement(cameraConfiguration);
    }

    public synchronized void renameCameraConfiguration(CameraConfiguration cameraConfiguration, String name) throws IOException {
        File destination = new File(model.getConfig().getCamerasFolder().getPath() + File.separator + name + ".conf");
        if (destination.exists()) {
            Window.GUI.window.displayError("Unable to rename configuration: name already exists");
        } else {
            // The name is set before the file is moved on disk, and the file reference is updated
            // afterwards. The following save therefore writes to the destination path.
            cameraConfiguration.setName(name);
            CameraConfigurationIO.renameCameraConfiguration(cameraConfiguration, destination);
            cameraConfiguration.setFile(destination);
            saveCameraConfiguration(cameraConfiguration);
        }
    }

    public synchronized void reloadCameraConfigurationList() throws IOException {
        CameraConfigurationList cameraConfigurationList = new CameraConfigurationList();
        cameraConfigurationList.loadCameraConfigurations(model.getConfig().getCamerasFolder());
        model.setCameraConfigurationList(cameraConfigurationList);
        // After reloading, the configuration whose name equals the last name remembered by the
        // calibration tools' camera profiles is selected. If several match, the last one wins. If
        // no name is remembered, nothing is selected.
        for (int i = 0; i < cameraConfigurationList.getSize(); i++) {
            CameraConfiguration c = (CameraConfiguration) cameraConfigurationList.getElementAt(i);
            if (Window.GUI.calibrationTools.getCameraProfiles().getLastName() != null && c.getName().compareTo(Window.GUI.calibrationTools.getCameraProfiles().getLastName()) == 0) {
                cameraConfigurationList.setSelectedItem(c);
            }
        }
    }

    public synchronized Palette createPalette(String name) throws MemberIOException {
        // Palette files take the bare name with no ".conf" suffix, unlike camera configurations
        // and presets.
        File f = new File(model.getConfig().getPalettesFolder().getPath() + File.separator + name);
        if (f.exists()) {
            Window.GUI.window.displayError("Unable to create palette: name already exists");
            return null;
        }
        Palette palette = new Palette();
        palette.setName(name);
        palette.setFile(new File(model.getConfig().getPalettesFolder().getPath() + File.separator + name));
        savePalette(palette);
        model.getPaletteList().addElement(palette);
        return palette;
    }

    public synchronized void savePalette(Palette palette) throws MemberIOException {
        PaletteIO.savePalette(palette.getFile(), palette);
    }

    public synchronized void reloadPaletteList() throws IOException {
        PaletteList paletteList = new PaletteList();
        paletteList.loadPalettes(model.getConfig().getPalettesFolder());
        model.setPaletteList(paletteList);
    }

    public synchronized void deletePallete(Palette palette) throws IOException {
        // The file is removed first, so a failed delete keeps the palette in the list.
        PaletteIO.deletePalette(palette);
        model.getPaletteList().removeElement(palette);
    }

    public synchronized void deleteSkyModelPreset(SkyModelPreset skyModelPreset) throws IOException {
        SkyModelPresetIO.deletePreset(skyModelPreset);
        model.getSkyModelPresetList().removeElement(skyModelPreset);
    }

    public synchronized SkyModelPreset createSkyModelPreset(String name) throws IOException {
        // The preset object is built before the clash check. On a clash it is dropped and null is
        // returned.
        SkyModelPreset skyModelPreset = new SkyModelPreset();
        skyModelPreset.setName(name);
        File f = new File(model.getConfig().getSkyModelPresetsFolder().getPath() + File.separator + name + ".conf");
        if (f.exists()) {
            Window.GUI.window.displayError("Unable to create preset: name already exists");
            return null;
        }
        skyModelPreset.setFile(new File(model.getConfig().getSkyModelPresetsFolder().getPath() + File.separator + name + ".conf"));
        saveSkyModelPreset(skyModelPreset);
        model.getSkyModelPresetList().addElement(skyModelPreset);
        return skyModelPreset;
    }

    public synchronized void saveSkyModelPreset(SkyModelPreset skyModelPreset) throws IOException {
        SkyModelPresetIO.savePreset(skyModelPreset);
    }

    public synchronized void reloadSkyModelPresetList() throws IOException {
        SkyModelPresetList skyModelPresetList = new SkyModelPresetList();
        skyModelPresetList.loadModelPresets(model.getConfig().getSkyModelPresetsFolder());
        model.setSkyModelPresetList(skyModelPresetList);
    }

    public synchronized void calibrate(Project project, Member member, CameraConfiguration configuration, String darkFrame) throws IOException, Exception {
        // The console tool writes the extracted PGM, built from the raw file, the camera
        // configuration and the dark frame, to the member's PGM file path.
        ctool.extractPGMfromRaw(member, configuration, darkFrame);
        PGMImage pgm = new PGMImage();
        // Only BIG_ENDIAN is read as big-endian. Every other value is treated as little-endian.
        boolean littleEndian = true;
        if (configuration.getByteOrder() == CameraConfiguration.BIG_ENDIAN) {
            littleEndian = false;
        }
        pgm.loadAndStorePGMData(member.getPgmFile(), littleEndian);
        // Data is now in memory; remove the extracted file before the calibrated one is written
        member.getPgmFile().delete();
        // Calibration happens in memory, using the camera configuration and the member.
        pgm.processImage(configuration, member);
        // The calibrated image is written to the same path the extracted one used. From here on,
        // that file holds calibrated data.
        pgm.saveCalibratedPGM(member.getPgmFile());
        // Width, height and the manipulate state are set in memory only. They reach disk through
        // saveMemberInfo in the try block.
        member.getMemberInfo().setPgmWidth(pgm.getWidth());
        member.getMemberInfo().setPgmHeight(pgm.getHeight());
        member.getMemberInfo().setPipelineState(MemberInfo.PIPELINE_MANIPULATE);

        // A failure while writing the preview is passed on to the caller. In that case the
        // calibrated PGM stays on disk, but the new width, height and state are not saved.
        try {
            BufferedImage image = pgm.getBufferedImageFromPGM();
            // The JPEG thumbnail is written first, because the PNG icon on the next line is made
            // by reading that thumbnail file back.
            ImageIO.write(image, "jpg", member.getManipulateThumbFile());
            ImageIO.write(member.getIconFromFile(member.getManipulateThumbFile()), "png", member.getManipulateIconFile());
            saveMemberInfo(member);
            // The member is reloaded only after its info has been saved.
            member.reload();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public synchronized void sendToCalibrate(Member member) throws MemberIOException {
        // These are the files derived from calibration and sky modelling. The raw file, member
        // info and EXIF files are not in this set and survive a return to calibration.
        File[] files = {
            member.getManipulateIconFile(),
            member.getManipulateThumbFile(),
            member.getMaskPolygonsFile(),
            member.getSkyModelParametersFile(),
            member.getSkyModelSettingsFile(),
            member.getSkyModelThumbFile(),
            member.getSkyPointsFile(),
            member.getSkyPolygonsFile(),
            member.getSunLocationFile(),
            member.getSkyModelStatsFile(),
            member.getPgmFile(),
            member.getSkyModelOptimizedParametersFile()
        };
        for (File file : files) {
            // Only existing regular files are deleted. The first failure throws MemberIOException,
            // leaving earlier files deleted and the pipeline state unchanged.
            if (file.isFile()) {
                try {
                    FileUtils.forceDelete(file);
                } catch (IOException ex) {
                    throw new MemberIOException("Unable to remove ", file);
                }
            }
        }
        member.getMemberInfo().setPipelineState(MemberInfo.PIPELINE_CALIBRATE);
        // The in-memory manipulate icon is cleared, since its file has just been deleted.
        member.setManipulateIcon(null);
        saveMemberInfo(member);
        // An IOException from reload is only logged, because the new state has already been saved.
        try {
            member.reload();
        } catch (IOException ex) {
            Main.log(ex.getMessage());
        }

    }

    public synchronized void sendToExport(Member member) throws MemberIOException {
        // Only the pipeline state changes and is saved. No data files are touched.
        member.getMemberInfo().setPipelineState(MemberInfo.PIPELINE_EXPORT);
        saveMemberInfo(member);
    }

    public synchronized void sendToManipulate(Member member) throws MemberIOException {
        // Same as sendToExport, but sets the manipulate state.
        member.getMemberInfo().setPipelineState(MemberInfo.PIPELINE_MANIPULATE);
        saveMemberInfo(member);
    }

    /**
     * Each export method prints a console line and hands the work to the given ExportTool. Because
     * the methods are synchronized, an export does not overlap with other synchronized controller
     * calls.
     */
    public synchronized void exportRawStatistics(ExportTool ex) throws Exception{
        System.out.println("export raw stat");
        ex.exportRawData();
    }

    public synchronized void exportBMPs(ExportTool ex) throws Exception {
        System.out.println("export bmps");
        ex.exportBMPs();
    }

    public synchronized void exportTrancparencyPGMs(ExportTool ex) throws Exception {
        System.out.println("Export transparency pgm");
        ex.exportTransparencyPGMs();
    }

    public synchronized void exportAvaragedBMP(ExportTool ex) throws Exception {
        System.out.println("export avaraged bmp");
        ex.exportAveragedBMP();
    }

    public synchronized void exportAvaragedRawStatistics(ExportTool ex) throws Exception{
        System.out.println("export averaged stat");
        ex.exportAveragedRawData();
    }

    public synchronized void exportBinaryBMPs(ExportTool ex) throws IOException, Exception {
        System.out.println("export bin bmps");
        ex.exportBinaryBMPs();
    }

    public synchronized void exportAvaragedBinaryBMP(ExportTool ex) throws Exception {
        System.out.println("export avaraged bin bmp");
        ex.exportAveragedBinaryBMP();
    }

    public synchronized void exportCanEyePackage(ExportTool ex) throws Exception {
        System.out.println("export can eye package");
        ex.exportCanEyePackage();
    }
    
    public synchronized void sendToExportTemp(ArrayList<Member> members) throws Exception{
        // Averages transparency over the given members using a single segment.
        ExportConfiguration config = new ExportConfiguration();
        config.setSegments(1);
        AverageTransparency trans = new AverageTransparency(config);
        trans.setInputImages(members);
        double[][] transparencyData = trans.getAveragedTransparencyData();
        // An empty result writes nothing. The image width is the first array dimension and the
        // height is the length of the first row, so the data is indexed [x][y].
        if(transparencyData.length > 0){
            BufferedImage transparent = new BufferedImage(transparencyData.length,transparencyData[0].length,BufferedImage.TYPE_INT_RGB);
            for(int x = 0;x<transparencyData.length;x++){
                for(int y = 0;y<transparencyData[0].length;y++){
                    double value = transparencyData[x][y];
                    int rgb = 0;
                    // Values are scaled from 0..1 to 0..255, truncated and clamped. For example,
                    // 0.5 gives 127, 1.2 gives 306 and is clamped to 255, and -0.1 gives 0.
                    int v = (int)(value*255.0);
                    if(v>255){
                        v=255;
                    }
                    if(v<0){
                        v=0;
                    }
                    // The same level goes into red, green and blue, giving grey; v = 127 gives
                    // 0xFF7F7F7F. TYPE_INT_RGB ignores the alpha byte.
                    rgb=(255<<24)|(v<<16)|(v<<8)|(v);
                    transparent.setRGB(x, y, rgb);
                }
            }
            // Written as transparency.png, relative to the process working directory.
            ImageIO.write(transparent, "PNG", new File("transparency.png"));
        }
    }

    public synchronized void saveSkyModelStats(Member member) throws MemberIOException {
        // Statistics are split across two files: the stats file and the optimized parameters file.
        // loadSkyModelStats reads the same pair.
        SkyModelStatisticsIO.saveStats(member.getSkyModelStatsFile(), member.getSkyModelOptimizedParametersFile(), member.getSkyModelStatistics());
    }

    public synchronized SkyModelStatistics loadSkyModelStats(Member member) throws MemberIOException {
        return SkyModelStatisticsIO.loadStats(member.getSkyModelStatsFile(), member.getSkyModelOptimizedParametersFile());
    }

    public synchronized void saveSkyPoints(Member member) throws MemberIOException {
        SkyPointsIO.saveSkyPoints(member.getSkyPointsFile(), member.getSkyPoints());
    }

    public synchronized void loadSkyPoints(Member m) throws MemberIOException {
        m.setSkyPoints(SkyPointsIO.loadSkyPoints(m.getSkyPointsFile()));
    }

    public synchronized void saveSkyPolygons(Member m) throws MemberIOException {
        SkyPolygonsIO.saveSkyPolygons(m.getSkyPolygonsFile(), m.getSkyPolygons());
    }

    public synchronized void loadSkyPolygons(Member m) throws MemberIOException {
        m.setSkyPolygons(SkyPolygonsIO.loadSkyPolygons(m.getSkyPolygonsFile()));
        System.out.println("Controller: "+m.getSkyPolygons());
    }

    /**
     * Mask polygons use the same polygon IO as sky polygons, but their own file.
     */
    public synchronized void saveMaskPolygons(Member m) throws MemberIOException {
        System.out.println("Saving mask polys");
        SkyPolygonsIO.saveSkyPolygons(m.getMaskPolygonsFile(), m.getMaskPolygons());
    }

    public synchronized void loadMaskPolygons(Member m) throws MemberIOException {
        System.out.println("Loading mask polys");
        m.setMaskPolygons(SkyPolygonsIO.loadSkyPolygons(m.getMaskPolygonsFile()));
    }

    public synchronized void saveSunLocation(Member member) throws MemberIOException {
        SunLocationIO.saveSunLocation(member.getSunLocationFile(), member.getSunLocation());
    }

    public synchronized void loadSunLocation(Member m) throws MemberIOException {
        m.setSunLocation(SunLocationIO.loadSunLocation(m.getSunLocationFile()));
    }

    public synchronized BufferedImage generateOptimizedSkyModelThumb(Dimension modelSize, Member member, SkyModelParameters modelParameters, PGMImage original) throws Exception {
        // The model is square, with its side the smaller of the requested width and height. An 800
        // by 600 request gives a 600 by 600 model.
        SkyModel m = new SkyModel(modelParameters, Math.min((int) modelSize.getWidth(), (int) modelSize.getHeight()), Math.min((int) modelSize.getWidth(), (int) modelSize.getHeight()));
        // Weight, maximum points and point radius come from the member's saved settings, and null
        // is passed for the last argument.
        return m.generateSkyModel(member, original, member.getSkyModelSettings().getWeight(), member.getSkyModelSettings().getMaxPoints(), member.getSkyModelSettings().getPointRadius(), null);
    }

    public synchronized BufferedImage generateMathSkyModelThumb(Dimension modelSize, Member member, SkyModelParameters modelParameters, PGMImage original) throws Exception {
        SkyModel m = new SkyModel(modelParameters, Math.min((int) modelSize.getWidth(), (int) modelSize.getHeight()), Math.min((int) modelSize.getWidth(), (int) modelSize.getHeight()));
        // The member's statistics are replaced with an empty object before generation.
        member.setSkyModelStatistics(new SkyModelStatistics());
        // Fixed arguments 100, 0 and 0 are passed in place of the member's settings, together with
        // the parameters' own array.
        return m.generateSkyModel(member, original, 100, 0, 0, modelParameters.getParams());
    }

    public synchronized void saveSkyModelParameters(Member member) throws MemberIOException {
        SkyModelParametersIO.saveParameters(member.getSkyModelParametersFile(), member.getSkyModelParameters());
    }

    public synchronized void loadSkyModelParameters(Member member) throws MemberIOException {
        member.setSkyModelParameters(SkyModelParametersIO.loadParameters(member.getSkyModelParametersFile()));
    }

    public synchronized void saveSkyModelSettings(Member member) throws MemberIOException {
        SkyModelSettingsIO.saveSettings(member.getSkyModelSettingsFile(), member.getSkyModelSettings());
    }

    public synchronized void loadSkyModelSettings(Member member) throws MemberIOException {
        member.setSkyModelSettings(SkyModelSettingsIO.loadSettings(member.getSkyModelSettingsFile()));
    }

    public synchronized void saveSkyModelThumb(Member member) throws MemberIOException {
        SkyModelThumbIO.saveThumb(member.getSkyModelThumbFile(), member.getSkyModelThumb());
    }

    public synchronized void loadSkyModelThumb(Member member) throws MemberIOException {
        member.setSkyModelThumb(SkyModelThumbIO.loadThumb(member.getSkyModelThumbFile()));
    }

    public synchronized void loadMemberInfo(Member member) throws MemberIOException {
        member.setMemberInfo(MemberInfoIO.loadInfo(member.getInfoFile()));
    }

    public synchronized void saveMemberInfo(Member member) throws MemberIOException {
        MemberInfoIO.saveInfo(member.getInfoFile(), member.getMemberInfo());
    }

    public synchronized void saveExifData(Member member) throws MemberIOException {
        ExifDataIO.saveData(member.getExifFile(), member.getExifData());
    }

    public synchronized void loadExifData(Member member) throws MemberIOException {
        member.setExifData(ExifDataIO.loadData(member.getExifFile()));
    }

    /**
     * Every part of the member is written in turn, then the member is reloaded. A failure stops
     * the sequence, leaving earlier parts written and later ones unchanged.
     */
    public synchronized void saveMember(Member member) throws MemberIOException {
        saveSkyPoints(member);
        saveSkyPolygons(member);
        saveMaskPolygons(member);
        saveSunLocation(member);
        saveSkyModelParameters(member);
        saveSkyModelSettings(member);
        saveMemberInfo(member);
        // With no thumbnail in memory, an existing thumbnail file is deleted, so a later load does
        // not bring back an old image.
        if (member.getSkyModelThumb() == null) {
            if (member.getSkyModelThumbFile().isFile()) {
                member.getSkyModelThumbFile().delete();
            }
        } else {
            saveSkyModelThumb(member);
        }
        saveSkyModelStats(member);
        reloadMember(member);
    }

    public synchronized void reloadMember(Member member) throws MemberIOException {
        try {
            // An IOException from reload is logged and not thrown.
            member.reload();
        } catch (IOException ex) {
            Main.log(ex.getMessage());
        }
    }

    /**
     * Replaces the sky data, mask, sun location, parameters, settings and statistics with new
     * objects in memory only. Member info and the thumbnail are untouched, and a later saveMember
     * overwrites the files with these fresh objects.
     */
    public synchronized void clearMember(Member member) {
        member.setSkyPoints(new SkyPoints());
        member.setSkyPolygons(new SkyPolygons());
        member.setMaskPolygons(new SkyPolygons());
        member.setSunLocation(new SunLocation());
        member.setSkyModelParameters(new SkyModelParameters());
        member.setSkyModelSettings(new SkyModelSettings());
        member.setSkyModelStatistics(new SkyModelStatistics());
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public ConsoleTool getCtool() {
        return ctool;
    }

    public void setCtool(ConsoleTool ctool) {
        this.ctool = ctool;
    }

    public void renameSkyModelPreset(SkyModelPreset skyModelPreset, String name) throws IOException {
        // Follows the same steps as renameCameraConfiguration, using the presets folder and a
        // ".conf" suffix.
        File destination = new File(model.getConfig().getSkyModelPresetsFolder().getPath() + File.separator + name + ".conf");
        if(destination.exists()){
            Window.GUI.window.displayError("Unable to rename preset: name already exists");
        }else{
            skyModelPreset.setName(name);
            SkyModelPresetIO.renameSkyModelPreset(skyModelPreset, destination);
            skyModelPreset.setFile(destination);
            saveSkyModelPreset(skyModelPreset);
        }
    }
}
