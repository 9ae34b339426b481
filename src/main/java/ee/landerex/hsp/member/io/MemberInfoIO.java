/*
 * Stores a member's info as a properties file under fixed keys and rebuilds a MemberInfo from it.
 * Saving converts each value to a string. Loading reads the file and then parses every key,
 * falling back to a default MemberInfo if any parse fails, while a file that cannot be read raises
 * MemberIOException.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.main.Main;
import ee.landerex.hsp.member.MemberInfo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class MemberInfoIO {

    /**
     * These key strings form the on-disk format; renaming one makes files saved with the old key
     * load with defaults.
     */
    private static final String PGM_WIDTH_PROP = "pgm_width";
    private static final String PGM_HEIGHT_PROP = "pgm_height";
    private static final String GROUP_NAME_PROP = "group_name";
    private static final String IN_GROUP_PROP = "in_group";
    private static final String PIPELINE_STATE_PROP = "pipeline_state";
    private static final String IS_MANIPULATED = "is_manipulated";
    private static final String DARK_FRAME_PATH = "dark_frame";
    private static final String USED_PROFILE = "used_profile";

    /**
     * save info to member file
     * @param file
     * @param info
     * @throws MemberIOException 
     */
    public static void saveInfo(File file, MemberInfo info) throws MemberIOException {
        Properties properties = new Properties();

        properties.setProperty(PGM_WIDTH_PROP, Integer.toString(info.getPgmWidth()));
        properties.setProperty(PGM_HEIGHT_PROP, Integer.toString(info.getPgmHeight()));
        // Properties rejects null values, so group name, dark frame and used profile must be
        // non-null here, or setProperty throws NullPointerException.
        properties.setProperty(GROUP_NAME_PROP, info.getGroupName());
        properties.setProperty(IN_GROUP_PROP, Boolean.toString(info.isInGroup()));
        properties.setProperty(PIPELINE_STATE_PROP, Integer.toString(info.getPipelineState()));
        properties.setProperty(IS_MANIPULATED, Boolean.toString(info.isManipulated()));
        properties.setProperty(DARK_FRAME_PATH, info.getDarkFrame());
        properties.setProperty(USED_PROFILE, info.getUsedProfile());

        try (FileWriter fw = new FileWriter(file)) {
            properties.store(fw, null);
        } catch (IOException ex) {
            throw new MemberIOException("unable to write info file", file);
        }
    }

    /**
     * load member info from member file
     * @param file
     * @return member info
     * @throws MemberIOException 
     */
    public static MemberInfo loadInfo(File file) throws MemberIOException {
        Properties properties = new Properties();
        try (FileReader fr = new FileReader(file)) {
            properties.load(fr);
        } catch (IOException ex) {
            throw new MemberIOException("unable to read info file", file);
        }

        MemberInfo memberInfo = new MemberInfo();
        try {
            // A missing numeric key gives parseInt(null), which throws NumberFormatException and
            // sends the whole load to the defaults branch, even if the other keys were fine.
            memberInfo.setPgmWidth(Integer.parseInt(properties.getProperty(PGM_WIDTH_PROP)));
            memberInfo.setPgmHeight(Integer.parseInt(properties.getProperty(PGM_HEIGHT_PROP)));
            memberInfo.setGroupName(properties.getProperty(GROUP_NAME_PROP));
            // Boolean.parseBoolean never throws, so a missing or misspelled value simply reads as
            // false.
            memberInfo.setInGroup(Boolean.parseBoolean(properties.getProperty(IN_GROUP_PROP)));
            memberInfo.setPipelineState(Integer.parseInt(properties.getProperty(PIPELINE_STATE_PROP)));
            memberInfo.setIsManipulated(Boolean.parseBoolean(properties.getProperty(IS_MANIPULATED)));
            // These two keys may be absent and then default to empty strings.
            memberInfo.setDarkFrame(properties.getProperty(DARK_FRAME_PATH, ""));
            memberInfo.setUsedProfile(properties.getProperty(USED_PROFILE, ""));
            return memberInfo;
        } catch (Exception ex) {
            Main.log("unable to parse member info, using defaults");
            return new MemberInfo();
        }
    }
}
