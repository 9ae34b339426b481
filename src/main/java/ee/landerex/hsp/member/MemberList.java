/*
 * Collects one Member per raw image in the project's raw folder and sorts them into groups and
 * pipeline stages. The constructor lists the regular files and keeps those the console tool
 * reports as raw. It creates a Member for each, which loads that member's saved state, and then
 * calls reloadGroups. reloadGroups merges the saved group list with the group names in each
 * member's info. It produces groupList with every group, plus three lists holding, per stage, only
 * the groups with members in that stage. All four are rebuilt as new objects on each call, so
 * references taken earlier keep the old grouping.
 */
package ee.landerex.hsp.member;

import ee.landerex.hsp.console.ConsoleTool;
import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.gui.Window;
import ee.landerex.hsp.member.io.MemberGroupListIO;
import ee.landerex.hsp.project.Project;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MemberList extends ArrayList<Member>
{
    private Project project;
    private ArrayList<MemberGroup> calibrateList;
    private ArrayList<MemberGroup> manipulateList;
    private ArrayList<MemberGroup> exportList;
    private MemberGroupList groupList;

    public MemberList(Project project) throws GuiException
    {
        // Window.GUI must already have a controller; its console tool decides which files count as
        // raw images.
        ConsoleTool ctool = Window.GUI.getController().getCtool();
        this.project = project;

        // Only regular files directly in the raw folder are considered; subfolders are not
        // searched. listFiles returns null when the folder cannot be read as a directory, which
        // becomes a GuiException.
        File[] files = project.getRawFolder().listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return file.isFile();
            }
        });

        if (files == null)
        {
            throw new GuiException("unable to read images");
        }

        // Members are added in listFiles order, which java.io.File does not specify.
        for (File file : files)
        {
            Member member;

            try
            {
                // One failed raw check aborts the whole list with a GuiException naming the file;
                // nothing partly built is kept, since the constructor throws.
                if (ctool.isRawFile(file))
                {
                    member = new Member(this.project, file);
                    add(member);
                }
            }
            catch (IOException ex)
            {
                throw new GuiException(
                    "unable to check " + file.getName() + " with dcraw: " + ex.getMessage());
            }
        }

        reloadGroups();
    }

    /**
     * LinkedHashMap keeps insertion order: "No group" first, then saved groups in file order, then
     * group names found only on members, in member order. A saved group that is itself named "No
     * group" replaces the placeholder but keeps the first position, and a duplicate saved name
     * keeps the later node at the earlier position.
     */
    public void reloadGroups()
    {
        LinkedHashMap<String, MemberGroup> hash = new LinkedHashMap<>();
        hash.put("No group", new MemberGroup("No group"));
        MemberGroupList list = MemberGroupListIO.loadList(project.getMemberGroupFile());

        for (int index = 0; index < list.getSize(); index++)
        {
            MemberGroup node = (MemberGroup) list.getElementAt(index);
            // Saved group nodes are reused as they are, so members are added straight into the
            // loaded objects.
            hash.put(node.getName(), node);
        }

        for (Member member : this)
        {
            MemberInfo info = member.getMemberInfo();

            // A member whose inGroup flag is false goes to "No group" even when its groupName is
            // set.
            String group = info.isInGroup() ? info.getGroupName() : "No group";

            if (!hash.containsKey(group))
            {
                hash.put(group, new MemberGroup(group));
            }

            hash.get(group).addElement(member);
        }

        // groupList includes empty saved groups. Example: group A with two calibrate members and
        // one export member appears in groupList with all three. calibrateList gets an A with two
        // members and exportList an A with one, while manipulateList gets no A.
        groupList = new MemberGroupList();
        this.calibrateList = new ArrayList<>();
        this.manipulateList = new ArrayList<>();
        this.exportList = new ArrayList<>();

        for (MemberGroup memberGroup : hash.values())
        {
            groupList.addElement(memberGroup);

            // Each stage gets its own MemberGroup with the same name, so the stage lists never
            // share group objects with groupList.
            MemberGroup calibrateGroup = new MemberGroup(memberGroup.getName());
            MemberGroup manipulateGroup = new MemberGroup(memberGroup.getName());
            MemberGroup exportGroup = new MemberGroup(memberGroup.getName());

            for (int index = 0; index < memberGroup.size(); index++)
            {
                Member member = (Member) memberGroup.get(index);

                switch (member.getMemberInfo().getPipelineState())
                {
                    case MemberInfo.PIPELINE_CALIBRATE:
                        calibrateGroup.addElement(member);
                        break;
                    case MemberInfo.PIPELINE_MANIPULATE:
                        manipulateGroup.addElement(member);
                        break;
                    case MemberInfo.PIPELINE_EXPORT:
                        exportGroup.addElement(member);
                        break;
                }
            }

            if (!calibrateGroup.isEmpty())
            {
                this.calibrateList.add(calibrateGroup);
            }
            if (!manipulateGroup.isEmpty())
            {
                this.manipulateList.add(manipulateGroup);
            }
            if (!exportGroup.isEmpty())
            {
                this.exportList.add(exportGroup);
            }
        }
    }

    public MemberGroupList getGroupList()
    {
        return groupList;
    }

    public void setGroupList(MemberGroupList groupList)
    {
        this.groupList = groupList;
    }

    public Project getProject()
    {
        return project;
    }

    public void setProject(Project project)
    {
        this.project = project;
    }

    public synchronized ArrayList<MemberGroup> getCalibrateList()
    {
        return calibrateList;
    }

    public synchronized void setCalibrateList(ArrayList<MemberGroup> calibrateList)
    {
        this.calibrateList = calibrateList;
    }

    public synchronized ArrayList<MemberGroup> getManipulateList()
    {
        return manipulateList;
    }

    public synchronized void setManipulateList(ArrayList<MemberGroup> manipulateList)
    {
        this.manipulateList = manipulateList;
    }

    public synchronized ArrayList<MemberGroup> getExportList()
    {
        return exportList;
    }

    public synchronized void setExportList(ArrayList<MemberGroup> exportList)
    {
        this.exportList = exportList;
    }
}
