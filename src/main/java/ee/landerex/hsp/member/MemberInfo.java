/*
 * Holds the per-image record saved in a member's info file: pgm size, current pipeline stage,
 * group membership, a manipulated flag, and the dark frame and profile names. The constructor sets
 * zero size, the calibrate stage, no group and empty strings. No setter checks its input, so any
 * int can become the pipeline state.
 */
package ee.landerex.hsp.member;

public class MemberInfo
{
    /**
     * Stages are the single bits 2, 4 and 8. MemberList.reloadGroups matches them by exact value,
     * so a state that is none of the three, or a mix of bits, puts the member in no stage list.
     */
    public static final int PIPELINE_CALIBRATE = 2;
    public static final int PIPELINE_MANIPULATE = PIPELINE_CALIBRATE << 1;
    public static final int PIPELINE_EXPORT = PIPELINE_MANIPULATE << 1;
    private int pgmWidth;
    private int pgmHeight;
    private int pipelineState;
    private String groupName;
    /**
     * groupName counts only while inGroup is true; otherwise MemberList files the member under "No
     * group" whatever groupName holds.
     */
    private boolean inGroup;
    private boolean manipulated;
    private String darkFrame;
    private String usedProfile;

    public MemberInfo()
    {
        setPgmWidth(0);
        setPgmHeight(0);
        setPipelineState(PIPELINE_CALIBRATE);
        setGroupName("");
        setInGroup(false);
        setIsManipulated(false);
        setDarkFrame("");
        setUsedProfile("");
    }

    public String getDarkFrame()
    {
        return darkFrame;
    }

    public void setDarkFrame(String darkFrame)
    {
        this.darkFrame = darkFrame;
    }

    public boolean isInGroup()
    {
        return inGroup;
    }

    public void setInGroup(boolean inGroup)
    {
        this.inGroup = inGroup;
    }

    public int getPgmWidth()
    {
        return pgmWidth;
    }

    public void setPgmWidth(int pgmWidth)
    {
        this.pgmWidth = pgmWidth;
    }

    public int getPgmHeight()
    {
        return pgmHeight;
    }

    public void setPgmHeight(int pgmHeight)
    {
        this.pgmHeight = pgmHeight;
    }

    public int getPipelineState()
    {
        return pipelineState;
    }

    public void setPipelineState(int pipelineState)
    {
        this.pipelineState = pipelineState;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public void setIsManipulated(boolean manipulated)
    {
        this.manipulated = manipulated;
    }

    public boolean isManipulated()
    {
        return manipulated;
    }

    public String getUsedProfile()
    {
        return usedProfile;
    }

    public void setUsedProfile(String usedProfile)
    {
        this.usedProfile = usedProfile;
    }

}
