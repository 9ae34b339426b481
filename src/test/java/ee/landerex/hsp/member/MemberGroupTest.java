/*
 * Tests member groups through the application controller on one project made from a single
 * imported image: the locked "No group" entry, name trimming and uniqueness, moving an image
 * between groups, and the order of the group file and list. The project and its first member are
 * set up once in start and shared by the first three tests, so groups made in one test remain for
 * the others; TestApp.unique keeps their names apart. The group helper finds a group by name in
 * the project's live group list and returns null when none matches.
 */
package ee.landerex.hsp.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ee.landerex.hsp.TestApp;
import ee.landerex.hsp.gui.GuiException;
import ee.landerex.hsp.main.Controller;
import ee.landerex.hsp.project.Project;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MemberGroupTest {

    private static Controller controller;
    private static Project project;
    private static Member member;

    @BeforeAll
    public static void start() throws Exception {
        TestApp.start();
        controller = TestApp.controller();
        project = TestApp.projectWith(TestApp.resource("sky.dng"));
        // The shared member is read again after a reload further down, so later checks use the
        // object the reloaded list holds.
        member = project.getMemberList().get(0);
    }

    @Test
    public void noGroupIsFirstLockedNeverSavedRenamedOrRemovedAndItsNameIsTaken() throws Exception {
        // The locked group is expected at index 0 of the group list.
        MemberGroup none = (MemberGroup) project.getMemberList().getGroupList().getElementAt(0);
        assertEquals("No group", none.getName());
        assertTrue(none.isLocked());
        assertFalse(new MemberGroup("Sky").isLocked());
        assertThrows(GuiException.class, () -> controller.removeMemberGroup(project, none));
        assertThrows(GuiException.class, () -> controller.renameMemberGroup(project, none, "x"));
        // The surrounding spaces are trimmed before the taken-name check, so " No group " clashes
        // with the locked group.
        assertThrows(GuiException.class, () -> controller.createMemberGroup(project, " No group "));
        controller.saveMemberGroups(project);
        // Saving writes one group name per line, and the locked group's name must not appear among
        // them.
        assertFalse(Files.readAllLines(project.getMemberGroupFile().toPath()).contains("No group"));
    }

    @Test
    public void namesAreTrimmedAndUniqueAndARefusedRenameKeepsTheGroupAndItsImages() throws Exception {
        String a = TestApp.unique("a");
        String b = TestApp.unique("b");
        // Creation trims " a  " to the name a.
        assertEquals(a, controller.createMemberGroup(project, " " + a + "  ").getName());
        assertThrows(GuiException.class, () -> controller.createMemberGroup(project, a));
        MemberGroup group = controller.createMemberGroup(project, b);
        controller.moveMembersToGroup(project, new Member[] {member}, group);
        // " a" trims to a, which is taken, so the rename is refused; the group is then looked up
        // again by the name b to show it was neither renamed nor removed.
        assertThrows(GuiException.class, () -> controller.renameMemberGroup(project, group(b), " " + a));
        assertEquals(b, member.getMemberInfo().getGroupName());
        assertTrue(group(b).contains(member));
        // Creating a group writes the group file, so both names are already lines in it without an
        // explicit save.
        assertTrue(Files.readAllLines(project.getMemberGroupFile().toPath()).containsAll(List.of(a, b)));
    }

    @Test
    public void imagesMovedToTheLockedGroupAreNotInAGroup() throws Exception {
        MemberGroup group = controller.createMemberGroup(project, TestApp.unique("c"));
        controller.moveMembersToGroup(project, new Member[] {member}, group);
        assertTrue(member.getMemberInfo().isInGroup());
        controller.moveMembersToGroup(project, new Member[] {member}, group("No group"));
        // Reloading reads membership back from disk, so the checks below show what was stored
        // rather than in-memory state.
        controller.reloadProjectMemberList(project);
        member = project.getMemberList().get(0);
        assertFalse(member.getMemberInfo().isInGroup());
        assertTrue(group("No group").contains(member));
    }

    @Test
    public void theGroupFileAndTheListKeepTheOrderTheGroupsWereMadeIn() throws Exception {
        // A fresh project, so its group file holds only the groups made in this test.
        Project empty = TestApp.newProject();
        controller.reloadProjectMemberList(empty);
        ArrayList<String> made = new ArrayList<String>(List.of("No group"));
        for (int i = 0; i < 3; i++) {
            made.add(controller.createMemberGroup(empty, TestApp.unique("d")).getName());
            // The list is rebuilt from the file after each creation, so the order checked below is
            // the order read back from disk.
            empty.getMemberList().reloadGroups();
        }
        // The file holds the three created names in creation order, without the locked group; the
        // list holds the locked group first and then the same three.
        assertEquals(made.subList(1, 4), Files.readAllLines(empty.getMemberGroupFile().toPath()));
        ArrayList<String> listed = new ArrayList<String>();
        MemberGroupList list = empty.getMemberList().getGroupList();
        for (int i = 0; i < list.getSize(); i++) {
            listed.add(((MemberGroup) list.getElementAt(i)).getName());
        }
        assertEquals(made, listed);
    }

    private static MemberGroup group(String name) {
        MemberGroupList list = project.getMemberList().getGroupList();
        for (int i = 0; i < list.getSize(); i++) {
            if (((MemberGroup) list.getElementAt(i)).getName().equals(name)) {
                return (MemberGroup) list.getElementAt(i);
            }
        }
        return null;
    }
}
