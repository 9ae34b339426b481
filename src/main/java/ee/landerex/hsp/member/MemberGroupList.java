/*
 * Swing combo-box model that MemberList fills with one MemberGroup per group name.
 */
package ee.landerex.hsp.member;

import javax.swing.DefaultComboBoxModel;

public class MemberGroupList extends DefaultComboBoxModel
{
}
