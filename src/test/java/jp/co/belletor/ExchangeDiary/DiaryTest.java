/*
 * Runs the diary flows under Robolectric with native graphics, so layout sizes and bitmaps are
 * real: creating a diary, writing pages in turn until the diary is shelved, attaching and reading
 * pictures, drafts, push notices and bookshelf editing. setUp leaves Taro signed in, with Hana a
 * member of his group Book club, and each test switches users with host.signIn. A push is
 * simulated by broadcasting the receive intent to the app's own package with an event JSON. Most
 * steps then settle the host so that queued work finishes before the next assertion. The helpers
 * build on each other: newDiary uses home, and openWrite reads desk.
 */
package jp.co.belletor.ExchangeDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.belletor.ExchangeDiary.Activity.BookShelfGridActivity;
import jp.co.belletor.ExchangeDiary.Activity.BookShelfListActivity;
import jp.co.belletor.ExchangeDiary.Activity.CreateDiaryActivity;
import jp.co.belletor.ExchangeDiary.Activity.HomeActivity;
import jp.co.belletor.ExchangeDiary.Activity.PageListActivity;
import jp.co.belletor.ExchangeDiary.Activity.ReadDiaryActivity;
import jp.co.belletor.ExchangeDiary.Activity.WriteDiaryActivity;
import jp.co.belletor.billing2.BillingController;
import jp.co.belletor.database.entity.PageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 25-30: create a diary, page list, read, write, bookshelf, events and push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.home("taro", "Taro");
        host.server.addUser("hana", "Hana", "secret2", null);
        host.createGroup("Book club");
        host.invite("hana");
        host.acceptInvite("hana", "Hana", "secret2");
        host.signIn("taro", "Taro", "secret1");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Finishing the current activity and settling lets the screen beneath it resume before the
     * next lookup.
     */
    private void back() {
        host.current().finish();
        host.settle();
    }

    /** A push message arrives, as the push service would deliver it. */
    private void push(String message) {
        // The message is placed as-is inside the JSON event's quotes. setPackage limits delivery
        // to components of this app.
        host.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(host.app().getPackageName())
                .putExtra("event", "{\"eventId\":0,\"eventType\":0,\"message\":\"" + message + "\",\"badge\":1}"));
        host.settle();
    }

    /** The diaries on Home's desk. */
    private ViewGroup desk() {
        // Valid only while HomeActivity is current, because the lookup runs on the current
        // activity.
        return host.current().findViewById(R.id.diary_linearLayout);
    }

    /** The signed-in holder opens the diary from the desk and its write screen. */
    private Activity openWrite() {
        // Child 0 is the first diary on the desk. The callers of this helper have exactly one
        // diary there.
        host.click(desk().getChildAt(0));
        return host.click(R.id.pageList_write_button);
    }

    /**
     * The text must be typed, send tapped and the dialog confirmed before a page is submitted.
     */
    private void send(String text) {
        host.type(R.id.writeDiary_content_editText, text);
        host.click(R.id.write_diary_send_button);
        host.press(DialogInterface.BUTTON_POSITIVE);
    }

    private void home() {
        // Backs out one screen at a time until Home is on top, so Home must be somewhere beneath
        // the current screen.
        while (!(host.current() instanceof HomeActivity)) {
            back();
        }
    }

    /**
     * Goes from Home through the group menu and group list to row 0's info screen, which here is
     * Book club. It creates the diary there and returns Home, so callers start from the desk.
     */
    private void newDiary(String name) {
        home();
        host.click(host.current().findViewById(R.id.group_icon));
        host.click(R.id.groupMenu_groupList_button);
        host.clickRow(R.id.group_list_view, 0);
        Activity create = host.click(R.id.groupInfo_createDiary_Button);
        assertTrue(create instanceof CreateDiaryActivity);
        host.type(R.id.createDiary_diaryName_editText, name);
        host.clickText(host.app().getString(R.string.create_diary));
        home();
    }

    @Test
    public void createDiaryPutsItOnTheCreatorsDesk() {
        home();
        host.click(host.current().findViewById(R.id.group_icon));
        host.click(R.id.groupMenu_groupList_button);
        host.clickRow(R.id.group_list_view, 0);
        host.click(R.id.groupInfo_createDiary_Button);
        host.clickText(host.app().getString(R.string.create_diary));
        // Creating a diary with no name is refused with a toast and the create screen stays open,
        // so the name is typed on the same screen.
        assertEquals(host.app().getString(R.string.not_entered_diary_name), AppHost.toast());
        host.type(R.id.createDiary_diaryName_editText, "Our summer");
        host.clickText(host.app().getString(R.string.create_diary));
        assertEquals("Our summer", ((TextView) host.current().findViewById(R.id.groupInfo_diaryName_textView)).getText().toString());
        home();
        assertEquals(1, desk().getChildCount());
        ViewGroup diary = (ViewGroup) desk().getChildAt(0);
        // With native graphics the layout has real sizes, so this checks that the cover, the diary
        // view's first child, fits inside its frame at both the right and bottom edges.
        assertTrue("cover cut off", diary.getChildAt(0).getRight() <= diary.getWidth() && diary.getChildAt(0).getBottom() <= diary.getHeight());
    }

    @Test
    public void membersTakeTurnsUntilTheDiaryIsFinishedAndShelved() {
        newDiary("Our summer");
        String[] writers = { "taro", "hana" };
        for (int page = 1; page <= 10; page++) {
            // Writers alternate by page. Page 1 gives (1+1)%2 = 0, Taro, and page 2 gives 3%2 = 1,
            // Hana, so Taro, who created the diary, writes every odd page.
            String who = writers[(page + 1) % 2];
            host.signIn(who, who.equals("taro") ? "Taro" : "Hana", who.equals("taro") ? "secret1" : "secret2");
            // Each turn is bracketed by pushes. The desk is checked after the first one, and the
            // second follows the sent page.
            push("Your turn");
            assertEquals(1, desk().getChildCount());
            openWrite();
            send("Page " + page + " by " + who);
            push("Passed");
        }
        // After the tenth page the diary has left the desk and is the only book on the bookshelf.
        assertEquals(0, desk().getChildCount());
        Activity shelf = host.click(host.current().findViewById(R.id.bookshelf_icon));
        assertTrue(shelf instanceof BookShelfGridActivity);
        android.widget.GridView grid = shelf.findViewById(R.id.gridview);
        assertEquals(1, grid.getCount());
        Activity pages = host.clickRow(R.id.gridview, 0);
        assertTrue(pages instanceof PageListActivity);
        ListView rows = pages.findViewById(R.id.pageList_listView);
        assertEquals(10, rows.getCount());
        int top = ((PageEntity) rows.getItemAtPosition(0)).getPageIndex();
        // The order button reverses the page list: the top page's index t becomes 11 - t, so with
        // ten pages a top index of 1 becomes 10, and 10 becomes 1.
        host.click(R.id.diaryList_order_button);
        assertEquals(11 - top, (int) ((PageEntity) rows.getItemAtPosition(0)).getPageIndex());
    }

    /** Picks a picture for the page through the file browser (the add-on bought). */
    private void attachPicture() throws Exception {
        // The add-on purchase is recorded before browse is tapped. A 200 by 150 PNG named sea.png
        // is then written to external storage so the file browser has a file to pick.
        BillingController.recordPurchase("icon_image_and_post_image");
        File picture = new File(android.os.Environment.getExternalStorageDirectory(), "sea.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (!(host.click(R.id.write_diary_browse_button) instanceof jp.co.belletor.ExchangeDiary.Activity.FileDialog)) {
            host.click(R.id.write_diary_browse_button); // the first click bought the add-on
        }
        // The browser's rows are maps. The row whose key entry equals sea.png is clicked to pick
        // it, and the select button confirms the choice.
        ListView files = host.current().findViewById(android.R.id.list);
        for (int i = 0; i < files.getCount(); i++) {
            if ("sea.png".equals(((java.util.Map<?, ?>) files.getItemAtPosition(i)).get("key"))) {
                files.performItemClick(null, i, i);
            }
        }
        host.click(R.id.fdButtonSelect);
    }

    @Test
    public void aPictureIsSentOnlyWhileAttachedAndIsReadBack() throws Exception {
        newDiary("Our summer");
        push("Your turn");
        openWrite();
        attachPicture();
        // Taro removes the picture he attached, so his page goes out as text only.
        host.click(R.id.write_diary_remove_button);
        send("Words only");

        host.signIn("hana", "Hana", "secret2");
        push("Your turn");
        Activity write = openWrite();
        attachPicture();
        // Hana keeps her picture, and it is shown in the image field before sending.
        assertEquals(View.VISIBLE, write.findViewById(R.id.write_diary_image_field).getVisibility());
        send("At the sea");

        host.signIn("taro", "Taro", "secret1");
        push("Your turn");
        host.click(desk().getChildAt(0));
        // Row 1 of the page list is expected to open Taro's words-only page.
        Activity read = host.clickRow(R.id.pageList_listView, 1);
        assertTrue(read instanceof ReadDiaryActivity);
        assertEquals("Words only", ((TextView) shownPage(read, R.id.readDiary_content_textView)).getText().toString());
        // turns to the picture page and back before its picture has arrived
        read.findViewById(R.id.readDiary_nextPage_button).performClick();
        // Turning to the picture page and straight back, then settling, must leave the words-only
        // page shown with no drawable, so a picture that arrives late does not land on the wrong
        // page.
        read.findViewById(R.id.readDiary_previousPage_button).performClick();
        host.settle();
        assertEquals("Words only", ((TextView) shownPage(read, R.id.readDiary_content_textView)).getText().toString());
        assertEquals(null, ((android.widget.ImageView) shownPage(read, R.id.readDiary_attached_imageView)).getDrawable());
        // A left swipe over the text turns to Hana's page, whose picture is loaded by then.
        swipeLeft(read, shownPage(read, R.id.readDiary_content_textView));
        assertEquals("At the sea", ((TextView) shownPage(read, R.id.readDiary_content_textView)).getText().toString());
        assertTrue(((android.widget.ImageView) shownPage(read, R.id.readDiary_attached_imageView)).getDrawable() != null);
    }

    /** A quick leftward swipe over a view, as a finger would make it. */
    private void swipeLeft(Activity activity, View over) {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        // The swipe starts at 80% of the view's width and half its height, in window coordinates.
        // Four moves 40 pixels apart at 10 ms steps, then the lift 160 pixels left at 50 ms, make
        // a fast leftward fling. For example, on a 400-wide view at x 0 the swipe starts at 320
        // and ends at 160.
        float x = at[0] + over.getWidth() * 0.8f;
        float y = at[1] + over.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x - step * 40, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - 160, y, 0));
        // Settling lets the page change finish before the shown page is read.
        host.settle();
    }

    private static <V extends View> V shownPage(Activity read, int id) {
        // Pages in the flipper share view ids, so the lookup is limited to the flipper's current
        // child. A lookup on the whole activity could return a view from a hidden page.
        View page = ((android.widget.ViewFlipper) read.findViewById(R.id.readDiary_viewFlipper)).getCurrentView();
        return page.findViewById(id);
    }

    @Test
    public void aDraftSurvivesLeavingAndANonHolderCannotSend() {
        newDiary("Our summer");
        push("Your turn");
        openWrite();
        host.type(R.id.writeDiary_content_editText, "Half a thought");
        // Leaving the write screen and opening it again from the page list must bring back the
        // text typed before.
        back();
        Activity write = host.click(R.id.pageList_write_button);
        assertEquals("Half a thought", ((TextView) write.findViewById(R.id.writeDiary_content_editText)).getText().toString());

        // Hana is not the diary's holder, so confirming her send is expected to end in the
        // not-holder toast.
        host.signIn("hana", "Hana", "secret2");
        host.click(R.id.write_diary_send_button);
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(host.app().getString(R.string.write_page_error_dose_not_holder), AppHost.toast());
    }

    @Test
    public void pushFetchesEventsAndPostsANotice() {
        newDiary("Our summer");
        host.signIn("hana", "Hana", "secret2");
        // A single push while Hana is signed in should post exactly one notification and put the
        // started-diary notice for Our summer on the message board.
        push("Taro started a diary");
        NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        TextView board = host.current().findViewById(R.id.messageboard_TextView);
        assertTrue(board.getText().toString().contains(String.format(host.app().getString(R.string.infomation_start_diary), "Our summer")));
    }

    @Test
    public void bookshelfReorderAndDeletesInOneVisitStayAfterReopening() {
        for (String name : new String[] { "First", "Second", "Third" }) {
            newDiary(name);
            // Each diary is finished from its group's info screen through options item Menu.FIRST
            // + 3 and its confirmation dialog. The push that follows comes before the next diary
            // is made.
            host.click(host.current().findViewById(R.id.group_icon));
            host.click(R.id.groupMenu_groupList_button);
            host.clickRow(R.id.group_list_view, 0);
            host.menu(Menu.FIRST + 3);
            host.press(DialogInterface.BUTTON_POSITIVE);
            home();
            push("Finished");
        }
        host.click(host.current().findViewById(R.id.bookshelf_icon));
        // Menu.FIRST on the grid bookshelf opens the list form. Menu.FIRST + 1 is chosen there
        // before the grabbers and delete buttons are used.
        host.menu(Menu.FIRST);
        Activity list = host.current();
        assertTrue(list instanceof BookShelfListActivity);
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(3, rows.getCount());
        String first = name(rows, 0);
        host.menu(Menu.FIRST + 1);
        View grabber = rows.getChildAt(0).findViewById(R.id.grabber);
        int[] at = new int[2];
        grabber.getLocationInWindow(at);
        int[] listAt = new int[2];
        rows.getLocationInWindow(listAt);
        // The touches are sent straight to the ListView, so the grabber's window position is made
        // relative to the list. The target y, the middle of row 2, uses getTop, which is already
        // relative to the list.
        float x = at[0] - listAt[0] + grabber.getWidth() / 2f;
        float y = at[1] - listAt[1] + grabber.getHeight() / 2f;
        float toY = rows.getChildAt(2).getTop() + rows.getChildAt(2).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
        // Dragging row 0 to the middle of row 2 moves that diary to position 2.
        assertEquals(first, name(rows, 2));
        // Trace with rows [first, b, c]: the drag gives [b, c, first], deleting row 1 leaves [b,
        // first], and deleting row 0 leaves [first]. That single row is what the reopened
        // bookshelf must show.
        host.click(rows.getChildAt(1).findViewById(R.id.delete_button));
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows.getAdapter().getView(0, null, rows).getId());
        host.click(rows.getChildAt(0).findViewById(R.id.delete_button));
        host.press(DialogInterface.BUTTON_POSITIVE);
        back();

        // Reopening the bookshelf reads the stored state, so the new order and both deletions from
        // one visit must all have been kept.
        host.click(host.current().findViewById(R.id.bookshelf_icon));
        host.menu(Menu.FIRST);
        rows = host.current().findViewById(R.id.listview);
        assertEquals(1, rows.getCount());
        assertEquals(first, name(rows, 0));
    }

    private static String name(ListView rows, int position) {
        // Builds a fresh row view from the adapter rather than reading a laid-out child, so it
        // works for any position whether or not that row is on screen.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.diary_name_field)).getText().toString();
    }
}
