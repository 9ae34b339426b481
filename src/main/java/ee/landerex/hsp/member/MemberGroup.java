package ee.landerex.hsp.member;

import javax.swing.DefaultListModel;

/**
 * A named group of members. The group "No group" is the locked one: it is never saved, renamed or
 * removed, and members moved there are not in a group.
 */
public class MemberGroup extends DefaultListModel
{
    private String name;

    public MemberGroup(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean isLocked()
    {
        return name.equals("No group");
    }

    @Override
    public String toString()
    {
        return name;
    }
}
