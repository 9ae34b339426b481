/*
 * Handles member files on disk: it copies a source file into the project's raw folder under its
 * own name, and it deletes every file a member points to. Failures are reported as
 * MemberIOException naming the file involved.
 */
package ee.landerex.hsp.member.io;

import ee.landerex.hsp.member.Member;
import ee.landerex.hsp.project.Project;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * memeber io class for common Member operations
 * 
 */
public class MemberIO {

    /**
     * import source file to raw folder
     * @param project
     * @param file
     * @return
     * @throws MemberIOException 
     */
    public static File importFile(Project project, File file) throws MemberIOException {
        try {
            // Only the file name is kept from the source path, so two sources with the same name
            // from different folders map to the same destination.
            File destination = new File(project.getRawFolder().getPath() + File.separator + file.getName());
            FileUtils.copyFile(file, destination);
            return destination;
        } catch (IOException ex) {
            throw new MemberIOException("unable to import", file);
        }
    }

    /**
     * delete all files belonging to member
     * @param member
     * @throws MemberIOException 
     */
    public static void remove(Member member) throws MemberIOException {
        File[] files = new File[]{
                    member.getCalibrateIconFile(),
                    member.getCalibrateThumbFile(),
                    member.getExifFile(),
                    member.getInfoFile(),
                    member.getManipulateIconFile(),
                    member.getManipulateThumbFile(),
                    member.getMaskPolygonsFile(),
                    member.getPgmFile(),
                    member.getRawFile(),
                    member.getSkyModelParametersFile(),
                    member.getSkyModelSettingsFile(),
                    member.getSkyModelThumbFile(),
                    member.getSkyModelStatsFile(),
                    member.getSkyModelOptimizedParametersFile(),
                    member.getSkyPointsFile(),
                    member.getSkyPolygonsFile(),
                    member.getSunLocationFile()
                };

        // Files that do not exist, or are not regular files, are skipped, so removing a partly
        // created member works. The first failed delete throws at once: files earlier in the array
        // are already gone and later ones are left in place.
        for (File f : files) {
            if (f.isFile()) {
                try {
                    FileUtils.forceDelete(f);
                } catch (IOException ex) {
                    throw new MemberIOException("Unable to remove", f);
                }
            }
        }
    }
}
