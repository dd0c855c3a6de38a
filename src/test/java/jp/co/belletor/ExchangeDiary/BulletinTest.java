/*
 * Drives the bulletin-board flows end to end through AppHost under Robolectric: posting a
 * recruiting bulletin, paging through a category's ads, applying as another user and approving as
 * the owner. Every test starts from the state setUp builds: Taro signed in at home, user Hana
 * registered and the group Book club created. AppHost is closed after each test. The tests act
 * only through the host's click, type and press calls, and read results back from the current
 * screen's views, the latest toast and the coin count held by SharedApplication's usage object.
 */
package jp.co.belletor.ExchangeDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.belletor.ExchangeDiary.Activity.BulletinInfoActivity;
import jp.co.belletor.ExchangeDiary.Activity.CategoryActivity;
import jp.co.belletor.ExchangeDiary.Activity.PendingMemberListActivity;
import jp.co.belletor.ExchangeDiary.Activity.RecruitMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 21-24: recruiting, browsing the board, reading and applying, posting. */
@RunWith(RobolectricTestRunner.class)
public class BulletinTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.home("taro", "Taro");
        host.server.addUser("hana", "Hana", "secret2", null);
        host.createGroup("Book club");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Looks the view up on whichever activity the host reports as current, so it only works after
     * the navigation that puts that view on screen.
     */
    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Taro posts a bulletin for Book club from the recruit screen. */
    private Activity post(String title, String detail) {
        // The recruit button is clicked only when the recruit screen is not already on top, so a
        // test that closed a failed form can call this again without stacking a second recruit
        // screen. The post-ad label is clicked twice: the first click opens the form and the
        // second, after both fields are typed, submits it. The form is returned so callers can
        // check whether it finished.
        if (!(host.current() instanceof RecruitMemberActivity)) {
            host.click(R.id.groupMenu_recuruetment_button);
        }
        Activity post = host.clickText(host.app().getString(R.string.recruit_member_post_ad));
        host.type(R.id.postBulletin_title_editText, title);
        host.type(R.id.postBulletin_detail_editText, detail);
        host.clickText(host.app().getString(R.string.recruit_member_post_ad));
        return post;
    }

    @Test
    public void postingNeedsTitleDetailAndCoins() {
        // With 2 coins the post-ad button keeps the recruit screen current and the toast asks for
        // 3 coins, the same price this test sees later when one post takes 5 coins down to 2.
        SharedApplication.getInstance().getUsage().setFundage(2);
        host.click(R.id.groupMenu_recuruetment_button);
        assertTrue(host.clickText(host.app().getString(R.string.recruit_member_post_ad)) instanceof RecruitMemberActivity);
        assertEquals(String.format(host.app().getString(R.string.post_bulletin_scarcity_coin_message), 3), AppHost.toast());

        SharedApplication.getInstance().getUsage().setFundage(5);
        // While the server's maintenance flag is on, a second submit is expected to end in the
        // get_group_list_error toast instead of a post.
        host.server.maintenance = true;
        Activity failed = post("Join us", "We read");
        // Clears earlier toasts so the toast read next can only come from this second submit.
        org.robolectric.shadows.ShadowToast.reset();
        host.clickText(host.app().getString(R.string.recruit_member_post_ad));
        assertEquals(host.app().getString(R.string.get_group_list_error), AppHost.toast());
        host.server.maintenance = false;
        // Closing the failed form brings the recruit screen back on top, so post() skips the
        // recruit button.
        failed.finish();
        host.settle();
        // An empty title is refused with a toast and the form stays open, so the title can be
        // typed into the same form and submitted again.
        Activity post = post("", "We read");
        assertEquals(host.app().getString(R.string.not_entered_title), AppHost.toast());
        host.type(R.id.postBulletin_title_editText, "Join us");
        host.clickText(host.app().getString(R.string.recruit_member_post_ad));
        // The post completes only when the dialog is confirmed; the form then finishes and the
        // coins drop from 5 to 2.
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(post.isFinishing());
        assertEquals(Integer.valueOf(2), SharedApplication.getInstance().getUsage().getFundage());
    }

    @Test
    public void browsingACategoryPagesWithTheMoreRow() {
        // 27 bulletins are more than the first page shows: the board lists 25 ads plus a view-more
        // row, 26 rows in all. Tapping the view-more row at index 25 loads the rest and leaves 27
        // rows with no extra row.
        for (int i = 0; i < 27; i++) {
            host.server.addBulletin("hana", "Group " + i, 2, "Subject " + i);
        }
        Activity board = host.click(R.id.groupMenu_searchGroup_button);
        assertTrue(board instanceof CategoryActivity);
        assertEquals("These groups are looking for members.", text(R.id.explanation));
        host.click(R.id.category_menu_button);
        host.clickRow(R.id.categories_listview, 1);
        ListView ads = board.findViewById(R.id.ads_listview);
        assertEquals(26, ads.getCount());
        assertEquals(board.getString(R.string.ads_view_more),
                ((TextView) ads.getAdapter().getView(25, null, ads).findViewById(R.id.group_name_field)).getText().toString());
        host.clickRow(R.id.ads_listview, 25);
        assertEquals(27, ads.getCount());
        // Row 0 holds the last bulletin added, Subject 26, so the newest bulletin is listed first.
        Activity info = host.clickRow(R.id.ads_listview, 0);
        assertTrue(info instanceof BulletinInfoActivity);
        assertEquals("Subject 26", text(R.id.subject_field));
    }

    @Test
    public void applyingTwiceIsRefusedAndTheOwnerApproves() {
        SharedApplication.getInstance().getUsage().setFundage(5);
        // Taro's bulletin has to be posted and its form closed before Hana signs in, so that it is
        // the only row on her board.
        post("Join us", "We read");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.current().finish();
        host.settle();
        host.signIn("hana", "Hana", "secret2");
        host.click(R.id.groupMenu_searchGroup_button);
        host.clickRow(R.id.categories_listview, 0);
        Activity info = host.clickRow(R.id.ads_listview, 0);
        assertEquals("Join us", text(R.id.subject_field));
        host.clickText(host.app().getString(R.string.ad_apply_for_membership));
        host.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the application closes the info screen and returns to the board.
        assertTrue(info.isFinishing());
        // Applying again to the same bulletin must be refused with the already-requested toast.
        host.clickRow(R.id.ads_listview, 0);
        host.clickText(host.app().getString(R.string.ad_apply_for_membership));
        assertEquals(host.app().getString(R.string.error_you_are_already_request), AppHost.toast());
        // Closes the second info screen and then the board before switching back to Taro.
        for (int i = 0; i < 2; i++) {
            host.current().finish();
            host.settle();
        }

        host.signIn("taro", "Taro", "secret1");
        host.click(R.id.groupMenu_recuruetment_button);
        // Row 0 of the recruit screen's group list opens the pending-member list for Book club,
        // which should hold only Hana's application.
        Activity pending = host.clickRow(R.id.recruitMember_group_listView, 0);
        assertTrue(pending instanceof PendingMemberListActivity);
        ListView applicants = pending.findViewById(R.id.pendingMemberList_memer_listView);
        assertEquals(1, applicants.getCount());
        View row = applicants.getAdapter().getView(0, null, applicants);
        host.click(row.findViewById(R.id.approval_button));
        host.press(DialogInterface.BUTTON_POSITIVE);
        // After the approval is confirmed, Hana leaves the pending list and the shown count
        // formats to 0.
        assertEquals(0, applicants.getCount());
        assertEquals(String.format(host.app().getString(R.string.people_count), 0), text(R.id.pendingMemberList_memberCount_textView));

        host.signIn("hana", "Hana", "secret2");
        // Opening Hana's group list directly should now show exactly the one group she was
        // approved into.
        host.open(new android.content.Intent(host.app(), jp.co.belletor.ExchangeDiary.Activity.GroupListActivity.class));
        assertEquals(1, ((ListView) host.current().findViewById(R.id.group_list_view)).getCount());
    }
}
