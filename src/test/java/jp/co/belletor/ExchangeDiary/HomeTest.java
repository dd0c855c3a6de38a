/*
 * Robolectric tests that drive the home screen and the screens reached from it (help, settings,
 * password, app info, debug settings, profile editing), each through a fresh AppHost. Every test
 * first reaches HomeActivity with host.home("taro", "Taro") and then works only through host
 * calls: clicks, typing, menus, settle and the latest toast. Purchases are simulated with
 * BillingController.recordPurchase, and the results are read back from SharedApplication: add-on
 * status, coins and the stored user info. Tests share no state, because setUp builds a new host
 * and tearDown closes it.
 */
package jp.co.belletor.ExchangeDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.belletor.ExchangeDiary.Activity.ApplicationInfoActivity;
import jp.co.belletor.ExchangeDiary.Activity.ConfigActivity;
import jp.co.belletor.ExchangeDiary.Activity.FileDialog;
import jp.co.belletor.ExchangeDiary.Activity.HelpActivity;
import jp.co.belletor.ExchangeDiary.Activity.HomeActivity;
import jp.co.belletor.ExchangeDiary.Activity.PasswordConfigActivity;
import jp.co.belletor.ExchangeDiary.Activity.TestSettingsActivity;
import jp.co.belletor.ExchangeDiary.Activity.UserInfoActivity;
import jp.co.belletor.ExchangeDiary.Activity.UserInfoEditActivity;
import jp.co.belletor.ExchangeDiary.Activity.WebPageActivity;
import jp.co.belletor.billing2.BillingController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 8-14: home room, ads, settings, password, app info, debug screen, profiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Built anew before each test so no test sees screens or state from another; JUnit runs
        // tearDown even when the test fails.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void homeDrawsTheDefaultRoomAndColoursTheBoard() {
        Activity home = host.home("taro", "Taro");
        assertTrue(home instanceof HomeActivity);
        assertNotNull(home.findViewById(R.id.wallpaper_frameLayout).getBackground());
        assertNotNull(home.findViewById(R.id.desk_linearLayout).getBackground());
        assertNotNull(home.findViewById(R.id.garnish_imageView).getBackground());
        TextView board = home.findViewById(R.id.messageboard_TextView);
        // The colour is checked exactly: Color.rgb(25, 25, 127) is 0xFF19197F, fully opaque, so
        // any theme change to the board text fails here.
        assertEquals(Color.rgb(25, 25, 127), board.getCurrentTextColor());
        // Menu item 0 of the home screen is expected to open HelpActivity.
        host.menu(0);
        assertTrue(host.current() instanceof HelpActivity);
    }

    @Test
    public void adBannerStaysUnpaidAndGoesOnceAPurchaseIsRecorded() {
        Activity home = host.home("taro", "Taro");
        ViewGroup ads = home.findViewById(R.id.ad_layout);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_remove_button).getVisibility());

        // The same button is tapped twice. Before recordPurchase the tap must change nothing.
        // After it, the banner goes GONE and the add-on reads true, so the purchase state must be
        // read at tap time.
        host.click(R.id.ad_remove_button);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertFalse(SharedApplication.getInstance().getAddOnStatus("ad_removal"));

        BillingController.recordPurchase("ad_removal");
        host.click(R.id.ad_remove_button);
        assertEquals(View.GONE, ads.getVisibility());
        assertTrue(SharedApplication.getInstance().getAddOnStatus("ad_removal"));
    }

    @Test
    public void settingsHidesTheDebugRowAndOpensEachScreen() {
        host.home("taro", "Taro");
        Activity config = host.click(host.current().findViewById(R.id.settings_icon));
        assertTrue(config instanceof ConfigActivity);
        // line4 is the row the test name calls the debug row; it must be hidden on the settings
        // screen.
        assertEquals(View.GONE, config.findViewById(R.id.line4).getVisibility());
        Class<?>[] screens = { UserInfoActivity.class, ApplicationInfoActivity.class, PasswordConfigActivity.class, HelpActivity.class };
        String[] labels = { "profile_settings", "application_info", "password_config", "help_title" };
        for (int i = 0; i < screens.length; i++) {
            // Labels are resolved by resource name, so each row is found by the text the user
            // sees; screens[i] and labels[i] must stay in the same order.
            int id = config.getResources().getIdentifier(labels[i], "string", config.getPackageName());
            assertEquals(screens[i], host.clickText(config.getString(id)).getClass());
            // The opened screen is finished and the host settled, so the next clickText lands on
            // ConfigActivity again.
            host.current().finish();
            host.settle();
        }
    }

    @Test
    public void changePasswordChecksCurrentLengthAndConfirmation() {
        host.home("taro", "Taro");
        Activity screen = host.open(new Intent(host.app(), PasswordConfigActivity.class));
        // All four cases run on one screen, in this order: wrong current password, too short (the
        // message formatted with 6), mismatched confirmation, then success. The test expects
        // secret1 as the current password, and only the last case finishes the screen and stores
        // newpass1.
        assertEquals(host.app().getString(R.string.now_password_not_correct), change("wrong", "newpass1", "newpass1"));
        assertEquals(String.format(host.app().getString(R.string.shortage_password), 6), change("secret1", "abc", "abc"));
        assertEquals(host.app().getString(R.string.new_password_not_correct), change("secret1", "newpass1", "newpass2"));
        assertEquals(host.app().getString(R.string.update_password_completed), change("secret1", "newpass1", "newpass1"));
        assertTrue(screen.isFinishing());
        assertEquals("newpass1", SharedApplication.getInstance().getUserInfo().getPassword());
    }

    /**
     * Types the three fields, taps the button labelled R.string.change and returns the toast
     * AppHost.toast reports, so each case above is judged only by its toast text.
     */
    private String change(String now, String a, String b) {
        host.type(R.id.now_password_editText, now);
        host.type(R.id.new_password_editText, a);
        host.type(R.id.confirm_password_editText, b);
        host.clickText(host.app().getString(R.string.change));
        return AppHost.toast();
    }

    @Test
    public void appInfoShowsTheVersionAndOpensTheTerms() {
        host.home("taro", "Taro");
        Activity info = host.open(new Intent(host.app(), ApplicationInfoActivity.class));
        // The version text is compared exactly, including the "Version " prefix.
        assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.version_field)).getText().toString());
        Activity web = host.clickText(info.getString(R.string.terms_of_service));
        assertTrue(web instanceof WebPageActivity);
        // The terms page is checked through Robolectric's WebView shadow, which records the last
        // URL passed to loadUrl.
        assertEquals(info.getString(R.string.tos_url), shadowOf(((android.webkit.WebView) web.findViewById(R.id.webview))).getLastLoadedUrl());
        // The web page is closed and the host settled so the next clickText finds the twitter link
        // on the info screen.
        web.finish();
        host.settle();
        host.clickText(info.getString(R.string.twitter));
        // The twitter link is expected to go outside the app, so the first intent in host.external
        // carries its URL as data.
        assertEquals(info.getString(R.string.twitter_url), host.external.get(0).getData().toString());
    }

    @Test
    public void debugScreenSetsAddOnsAndCoins() {
        host.home("taro", "Taro");
        Activity debug = host.open(new Intent(host.app(), TestSettingsActivity.class));
        ToggleButton adRemoval = debug.findViewById(R.id.adRemovalAddOnToggle);
        assertFalse(adRemoval.isChecked());
        // The debug toggle must switch the add-on on directly, with no purchase recorded.
        host.click(adRemoval);
        assertTrue(SharedApplication.getInstance().getAddOnStatus("ad_removal"));
        host.type(R.id.coin_field, "42");
        host.clickText(debug.getString(R.string.ok));
        // getFundage returns an Integer, so the expected value is boxed too; "42" typed into
        // coin_field must be stored only after OK is tapped.
        assertEquals(Integer.valueOf(42), SharedApplication.getInstance().getUsage().getFundage());
    }

    @Test
    public void anUnpaidPhotoTapKeepsThePickedIcon() {
        host.home("taro", "Taro");
        host.open(new Intent(host.app(), UserInfoActivity.class));
        host.menu(android.view.Menu.FIRST);
        Activity edit = host.current();
        // The fourth icon (index 3) is picked and icon number 2 is then expected, so a list
        // position and the stored icon number are not the same value.
        host.click(((ViewGroup) edit.findViewById(R.id.icon_list)).getChildAt(3));
        // Without the photo purchase this tap must leave the picked icon in place.
        host.click(R.id.photo_icon);
        host.clickText(edit.getString(R.string.finish));
        assertEquals(2, SharedApplication.getInstance().getUserInfo().getIconNumber());
    }

    @Test
    public void profileEditSavesFieldsAndAPhotoIconOnlyOncePaid() throws Exception {
        host.home("taro", "Taro");
        Activity profile = host.open(new Intent(host.app(), UserInfoActivity.class));
        assertEquals("Taro", ((TextView) profile.findViewById(R.id.name_field)).getText().toString());
        // host.menu(null) returns the options menu without choosing an item, so the edit item's
        // visibility can be checked first.
        assertTrue(host.menu(null).findItem(android.view.Menu.FIRST).isVisible());
        host.menu(android.view.Menu.FIRST);
        Activity edit = host.current();
        assertTrue(edit instanceof UserInfoEditActivity);

        // Unpaid, the photo icon keeps method_list hidden; after recordPurchase of
        // "icon_image_and_post_image" the same tap must show it.
        host.click(R.id.photo_icon);
        assertEquals(View.GONE, edit.findViewById(R.id.method_list).getVisibility());

        BillingController.recordPurchase("icon_image_and_post_image");
        host.click(R.id.photo_icon);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.method_list).getVisibility());

        // A real 120x90 PNG is written into external storage so that FileDialog has a file named
        // me.png to list and select.
        File picture = new File(android.os.Environment.getExternalStorageDirectory(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity browser = host.clickText(edit.getString(R.string.file_dialog_file));
        assertTrue(browser instanceof FileDialog);
        android.widget.ListView files = ((android.app.ListActivity) browser).getListView();
        // Rows are maps whose "key" entry holds the file name. If me.png is not listed, nothing is
        // clicked and the later select has no file.
        for (int i = 0; i < files.getCount(); i++) {
            if ("me.png".equals(((java.util.Map<?, ?>) files.getItemAtPosition(i)).get("key"))) {
                files.performItemClick(null, i, i);
            }
        }
        host.click(R.id.fdButtonSelect);

        host.type(R.id.name_field, "Taro Y");
        host.type(R.id.place_field, "Osaka");
        // The male button is expected to store gender 0.
        host.click(R.id.gender_male);
        host.clickText(edit.getString(R.string.finish));
        assertTrue(edit.isFinishing());
        assertEquals("Taro Y", SharedApplication.getInstance().getUserInfo().getUserName());
        assertEquals(0, SharedApplication.getInstance().getUserInfo().getGender());
        // After a photo is chosen the icon number must be 5, and the image must reach host.server
        // under the user id, taro.png.
        assertEquals(5, SharedApplication.getInstance().getUserInfo().getIconNumber());
        assertNotNull(host.server.image("taro.png"));
    }
}
