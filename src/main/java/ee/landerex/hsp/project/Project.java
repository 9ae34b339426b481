package ee.landerex.hsp.project;

import ee.landerex.hsp.member.MemberList;

import java.io.File;
import java.io.IOException;

/**
 * Entity class that holds all of the information about the given project.
 */
public class Project {

    /**
     * The name of the project. Doubles as folder names and folder location/path.
     */
    private String name;
    /**
     * The comments for the project.
     */
    private String comments;
    /**
     * List of all the members in this project.
     */
    private MemberList memberList;
    /**
     * File for the main project folder.
     */
    private File projectFolder;
    /**
     * File for the raw image folder.
     */
    private File rawFolder;
    /**
     * File for the calibrated image folder.
     */
    private File calibrateFolder;
    /**
     * File for the manipulated image folder.
     */
    private File manipulateFolder;

    /**
     * Info folder, built in the constructor as the project path plus "/info".
     */
    private File infoFolder;

    /**
     * Group configuration file "groups.conf", kept directly inside the project folder rather than
     * in a sub-folder.
     */
    private File memberGroupFile;

    /**
     * The constructor for the Project instance.
     * @param projectFolder the folder where the project files are saved.
     * @param name the name of the project (and folder since they are the same).
     */
    public Project(File projectFolder, String name) {
        this.projectFolder = projectFolder;
        this.name = name;
        // Comments start empty rather than null, because Properties rejects null values when
        // saveProject stores them.
        this.comments = "";
        // All sub-paths are fixed here from the folder given now. For example, "projects/Sky"
        // gives "projects/Sky/raw". Forward slashes work with java.io.File on every platform.
        String path = projectFolder.getPath();
        this.rawFolder = new File(path + "/raw");
        this.calibrateFolder = new File(path + "/calibrate");
        this.manipulateFolder = new File(path + "/manipulate");
        this.infoFolder = new File(path + "/info");
        this.memberGroupFile = new File(path + "/groups.conf");
    }

    public File getMemberGroupFile() {
        return memberGroupFile;
    }

    public void setMemberGroupFile(File memberGroupFile) {
        this.memberGroupFile = memberGroupFile;
    }


    public File getInfoFolder() {
        return infoFolder;
    }

    public void setInfoFolder(File infoFolder) {
        this.infoFolder = infoFolder;
    }

    /**
     * Opens/enables the project. Also loads all the project members.
     */
    public void open() throws IOException {
        // Each call builds a new MemberList and replaces any list loaded before.
        setMemberList(new MemberList(this));
    }

    /**
     * Closes/disables the project. Also unloads all the project members.
     */
    public void close() {
        // After close, getMemberList returns null until open is called again.
        setMemberList(null);
    }

    /**
     * Gets the list of all the members in this project.
     * @return the list of all the members in this project.
     */
    public synchronized MemberList getMemberList() {
        // Synchronized with setMemberList, so other threads see the list that open and close swap
        // in.
        return memberList;
    }

    /**
     * Sets the list of all the members in this project.
     * @param memberList the list of all the members in this project.
     */
    public synchronized void setMemberList(MemberList memberList) {
        this.memberList = memberList;
    }

    /**
     * Gets the name of the project.
     * @return the name of the project.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the project.
     * @param name the name of the project (name cannot be empty or less than 1 character long).
     * @exception IllegalArgumentException
     */
    public void setName(String name) throws IllegalArgumentException {
        // Only the length is checked, so a name of spaces passes. A null name throws
        // NullPointerException here, not IllegalArgumentException.
        if (name.length() < 1) {
            throw new IllegalArgumentException("Name must be at least 1 character long");
        } else
        this.name = name;
    }

    /**
     * Gets the comments of the project.
     * @return the comments of the project.
     */
    public String getComments() {
        return comments;
    }

    /**
     * Sets the comments of the project.
     * @param comments the comments of the project.
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Gets the main project folder.
     * @return the main project folder.
     */
    public File getProjectFolder() {
        return projectFolder;
    }

    /**
     * Sets the main project folder.
     * @param projectFolder the main project folder.
     */
    public void setProjectFolder(File projectFolder) {
        // Only this field changes. The raw, calibrate, manipulate and info folders and the group
        // file keep the paths set in the constructor.
        this.projectFolder = projectFolder;
    }

    /**
     * Gets the folder that holds all the uncalibrated (raw) images.
     * @return the folder that holds all the uncalibrated (raw) images.
     */
    public File getRawFolder() {
        return rawFolder;
    }

    /**
     * Sets the folder that holds all the uncalibrated (raw) images.
     * @param rawFolder the folder that holds all the uncalibrated (raw) images.
     */
    public void setRawFolder(File rawFolder) {
        this.rawFolder = rawFolder;
    }

    /**
     * Gets the folder that holds all the calibrated images.
     * @return the folder that holds all the calibrated images.
     */
    public File getCalibrateFolder() {
        return calibrateFolder;
    }

    /**
     * Sets the folder that holds all the calibrated images.
     * @param calibrateFolder the folder that holds all the calibrated images.
     */
    public void setCalibrateFolder(File calibrateFolder) {
        this.calibrateFolder = calibrateFolder;
    }

    /**
     * Gets the folder that holds all the manipulated images.
     * @return the folder that holds all the manipulated images.
     */
    public File getManipulateFolder() {
        return manipulateFolder;
    }

    /**
     * Sets the folder that holds all the manipulated images.
     * @param manipulateFolder the folder that holds all the manipulated images.
     */
    public void setManipulateFolder(File manipulateFolder) {
        this.manipulateFolder = manipulateFolder;
    }

    /**
     * Override the default toString implementation to only return the name of the project.
     * @return the name of the project for this object.
     */
    @Override
    public String toString() {
        // Project lists show this text, so the name is what users see there.
        return getName();
    }

}
