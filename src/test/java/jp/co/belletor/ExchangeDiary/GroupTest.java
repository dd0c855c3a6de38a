/*
 * Exercises the group screens under Robolectric through AppHost: the group menu, creating a group,
 * listing and editing it, inviting by user id or by mail, accepting invitations and managing
 * members. setUp signs Taro in at home and registers Hana. Tests that need a group create Book
 * club themselves and switch users to act as owner or invitee. Server failures are produced by
 * setting the server's maintenance flag around one step and clearing it before the next step.
 */
package jp.co.belletor.ExchangeDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.belletor.ExchangeDiary.Activity.CreateGroupActivity;
import jp.co.belletor.ExchangeDiary.Activity.GroupInfoActivity;
import jp.co.belletor.ExchangeDiary.Activity.GroupListActivity;
import jp.co.belletor.ExchangeDiary.Activity.GroupMenuActivity;
import jp.co.belletor.ExchangeDiary.Activity.InviteActivity;
import jp.co.belletor.ExchangeDiary.Activity.MemberListActivity;
import jp.co.belletor.ExchangeDiary.Activity.RecruitMemberActivity;
import jp.co.belletor.ExchangeDiary.Activity.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 15-21: group menu, create, my groups, group info, invite, members, recruiting. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.home("taro", "Taro");
        host.server.addUser("hana", "Hana", "secret2", null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String text(int id) {
        // Reads the view from the activity the host reports as current, so it must follow the
        // navigation that shows it.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    @Test
    public void groupMenuOpensEachGroupScreen() {
        Activity menu = host.click(host.current().findViewById(R.id.group_icon));
        assertTrue(menu instanceof GroupMenuActivity);
        // The two arrays are matched by index: each button is expected to open the screen class at
        // the same position.
        int[] buttons = { R.id.groupMenu_createGroup_button, R.id.groupMenu_groupList_button, R.id.groupMenu_recuruetment_button };
        Class<?>[] screens = { CreateGroupActivity.class, GroupListActivity.class, RecruitMemberActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], host.click(buttons[i]).getClass());
            // Closing each opened screen returns to the group menu, so the next button can be
            // found.
            host.current().finish();
            host.settle();
        }
    }

    @Test
    public void createGroupRefusesAnEmptyName() {
        host.click(host.current().findViewById(R.id.group_icon));
        Activity create = host.click(R.id.groupMenu_createGroup_button);
        // An empty name is refused with a toast and the create screen stays open. Once a name is
        // typed, the same button closes the screen.
        host.click(R.id.create_button);
        assertEquals(host.app().getString(R.string.no_group_name), AppHost.toast());
        assertFalse(create.isFinishing());
        host.type(R.id.create_group_name_edit_text, "Book club");
        host.click(R.id.create_button);
        assertTrue(create.isFinishing());
    }

    @Test
    public void myGroupsListsTheGroupAndOpensItsInfo() {
        host.createGroup("Book club");
        // The group-list button is clicked straight after createGroup, which relies on the group
        // menu being current.
        host.click(R.id.groupMenu_groupList_button);
        ListView list = host.current().findViewById(R.id.group_list_view);
        assertEquals(1, list.getCount());
        Activity info = host.clickRow(R.id.group_list_view, 0);
        assertTrue(info instanceof GroupInfoActivity);
        assertEquals("Book club", text(R.id.groupInfo_groupName_textView));
        assertEquals("Taro", text(R.id.groupInfo_ownerName_textView));
    }

    @Test
    public void ownerEditsTheGroupAndTheNewDetailShows() {
        host.createGroup("Book club");
        host.click(R.id.groupMenu_groupList_button);
        host.clickRow(R.id.group_list_view, 0);
        // On Book club's info screen, Menu.FIRST is the owner's edit entry. The detail typed there
        // must appear on the info screen after the edit is finished.
        host.menu(Menu.FIRST);
        host.type(R.id.groupInfo_groupDetail_editText, "Now weekly");
        host.click(R.id.editFinish_button);
        assertEquals("Now weekly", text(R.id.groupInfo_groupDetail_textView));
    }

    @Test
    public void invitedUserAcceptsFromTheGroupList() {
        host.createGroup("Book club");
        host.invite("hana");
        host.signIn("hana", "Hana", "secret2");
        host.click(R.id.groupMenu_groupList_button);
        Activity info = host.clickRow(R.id.group_list_view, 0);
        // For an invited user the join bar is visible. Accepting raises the count to 2, owner plus
        // Hana, shown as "2" followed by the counter suffix.
        assertEquals(View.VISIBLE, info.findViewById(R.id.groupInfo_joinBar_linearLayout).getVisibility());
        host.clickText(host.app().getString(R.string.accept_invite));
        assertEquals("2" + host.app().getString(R.string.people_counter), text(R.id.groupInfo_memberCount_textView));
    }

    @Test
    public void inviteByUnknownIdShowsItsErrorAndByMailSharesTheCode() {
        host.createGroup("Book club");
        // With maintenance on, the first send from the invite screen ends in the
        // get_group_list_error toast. The screen is then closed and reopened with the flag off.
        host.server.maintenance = true;
        host.click(R.id.groupMenu_invite_button);
        host.clickText(host.app().getString(R.string.send));
        assertEquals(host.app().getString(R.string.get_group_list_error), AppHost.toast());
        host.server.maintenance = false;
        host.current().finish();
        host.settle();

        Activity invite = host.click(R.id.groupMenu_invite_button);
        assertTrue(invite instanceof InviteActivity);
        host.click(R.id.invite_userId_radioButton);
        host.type(R.id.invite_userId_editText, "nobody");
        // An unknown user id is refused with the does-not-exist toast.
        host.clickText(host.app().getString(R.string.send));
        assertEquals(host.app().getString(R.string.error_user_does_not_exist), AppHost.toast());

        host.click(R.id.invite_mail_radioButton);
        host.clickText(host.app().getString(R.string.send));
        // Choosing mail produces an external intent whose EXTRA_INTENT holds the share intent.
        // That intent's text must contain the group name, so the invitation identifies Book club.
        Intent share = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Book club"));
    }

    @Test
    public void ownerRemovesAMemberAndOpensAProfile() {
        host.server.addUser("jiro", "Jiro", "secret3", null);
        host.createGroup("Book club");
        host.invite("hana");
        host.invite("jiro");
        host.acceptInvite("hana", "Hana", "secret2");
        host.signIn("jiro", "Jiro", "secret3");
        // Closing the screen shown after Jiro signs in brings up his group list, where row 0 is
        // the invitation he accepts.
        host.current().finish();
        host.settle();
        host.clickRow(R.id.group_list_view, 0);
        host.clickText(host.app().getString(R.string.accept_invite));
        host.signIn("taro", "Taro", "secret1");
        host.current().finish();
        host.settle();
        host.clickRow(R.id.group_list_view, 0);

        // The member list and its first menu item are tried once while the server is in
        // maintenance, then closed, so the checks below start from a fresh member list.
        host.server.maintenance = true;
        host.click(R.id.groupInfo_memberList_Button);
        host.menu(Menu.FIRST);
        host.server.maintenance = false;
        host.current().finish();
        host.settle();

        Activity members = host.click(R.id.groupInfo_memberList_Button);
        host.settle();
        assertTrue(members instanceof MemberListActivity);
        ListView list = members.findViewById(R.id.memberList_listView);
        // Three members are listed: Taro, Hana and Jiro, with Hana at row 1.
        assertEquals(3, list.getCount());
        Activity profile = host.clickRow(R.id.memberList_listView, 1);
        assertTrue(profile instanceof UserInfoActivity);
        assertEquals("Hana", text(R.id.name_field));
        // Opening a profile must leave no dialog showing and must hide the Menu.FIRST item on the
        // profile screen.
        assertFalse(AppHost.dialog().isShowing());
        assertFalse(host.menu(null).findItem(Menu.FIRST).isVisible());
        profile.finish();
        host.settle();

        // Menu.FIRST is chosen before the delete buttons are used. Removing Hana at row 1 and
        // confirming leaves two members.
        host.menu(Menu.FIRST);
        View row = list.getAdapter().getView(1, null, list);
        host.click(row.findViewById(R.id.delete_button));
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getCount());
        // Row 1 is rebuilt from the adapter after the removal and now belongs to Jiro. His delete
        // button is still shown, and his name appears in the confirmation message.
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_button).getVisibility());
        host.click(row.findViewById(R.id.delete_button));
        assertTrue(org.robolectric.Shadows.shadowOf(AppHost.dialog()).getMessage().toString().contains("Jiro"));
    }
}
