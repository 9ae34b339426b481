package ee.landerex.hsp.member.io;

import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.member.MemberGroup;
import ee.landerex.hsp.member.MemberGroupList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MemberGroupListIO {

    /**
     * save non-locked groups to file 
     * @param file
     * @param list
     */
    public static void saveList(File file, MemberGroupList list) {
        try (FileWriter fw = new FileWriter(file)) {
            BufferedWriter writer = new BufferedWriter(fw);
            // One line per group in list order, so loadList gives them back in the same order.
            // Locked groups are skipped.
            for (int i = 0; i < list.getSize(); i++) {
                MemberGroup group = (MemberGroup) list.getElementAt(i);
                if (!group.isLocked()) {
                    writer.write(group.getName());
                    writer.newLine();
                }
            }
            writer.close();
            fw.close();
        } catch (IOException ex) {
            // The exception shows its message when it reaches the event queue.
            throw new GuiException("unable to save groups to " + file.getPath());
        }
    }

    /**
     * load memeber group list from file
     * @param file
     * @return
     */
    public static MemberGroupList loadList(File file) {
        MemberGroupList list = new MemberGroupList();
        try (FileReader fr = new FileReader(file)) {
            BufferedReader reader = new BufferedReader(fr);
            String line;
            while ((line = reader.readLine()) != null) {
                list.addElement(new MemberGroup(line));
            }
            reader.close();
            fr.close();
        } catch (IOException ex) {
            // Any read failure, including a missing file, returns an empty list instead of the
            // groups read so far.
            return new MemberGroupList();
        }
        return list;
    }
}
