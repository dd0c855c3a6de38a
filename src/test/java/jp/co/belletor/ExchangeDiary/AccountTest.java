package jp.co.belletor.ExchangeDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;

import java.io.File;
import java.util.List;

import jp.co.belletor.ExchangeDiary.Activity.DoorActivity;
import jp.co.belletor.ExchangeDiary.Activity.HelpActivity;
import jp.co.belletor.ExchangeDiary.Activity.HomeActivity;
import jp.co.belletor.ExchangeDiary.Activity.RegisterUserActivity;
import jp.co.belletor.ExchangeDiary.Activity.StartupActivity;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.entity.InteriorEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-7: launch, first-run setup, register, log in, takeover, tutorial, maintenance. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void launchWithAStoredUserOpensTheDoorAndATouchOpensHome() {
        host.register("taro", "Taro", "secret1");
        Activity door = host.launch();
        assertTrue(door instanceof DoorActivity);
        long now = SystemClock.uptimeMillis();
        door.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(host.settle() instanceof HomeActivity);
    }

    @Test
    public void firstRunStoresAndDownloadsTheDefaultItemsThenShowsTheStartButtons() {
        Activity screen = host.launch();
        assertTrue(screen instanceof StartupActivity);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.startButton_layout).getVisibility());
        List<SQLEntity> items = SharedApplication.getInstance().getDbManager()
                .select(InteriorEntity.class, null, new DatabaseContext());
        assertEquals(8, items.size());
        File dir = host.app().getExternalFilesDir("image");
        assertTrue(new File(dir, "interiorItem/wall00.png").length() > 0);
        assertTrue(new File(dir, "interiorThumb/thumb_book01.png").length() > 0);
    }

    @Test
    public void registerRefusesAnEmptyNameThenOpensTheTutorial() {
        host.launch();
        host.click(R.id.newRegistration_button);
        host.type(R.id.user_id_field, "jiro");
        host.type(R.id.password_field, "secret1");
        Activity screen = host.clickText(host.app().getString(R.string.register));
        assertTrue(screen instanceof RegisterUserActivity);
        assertEquals("Enter a name.", AppHost.toast().toString().trim());

        host.type(R.id.name_field, "Jiro");
        screen = host.clickText(host.app().getString(R.string.register));
        assertTrue(screen instanceof HelpActivity);
        assertTrue(screen.getIntent().getBooleanExtra("first_launch", false));
        assertEquals("jiro", SharedApplication.getInstance().getUserInfo().getUserId());
        assertEquals("0000/00/00", SharedApplication.getInstance().getUserInfo().getBirthDate());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheErrorAndTheDialogAgain() {
        host.server.addUser("hanako", "Hanako", "secret1", null);
        host.launch();
        host.click(R.id.loginRegistration_button);
        login("hanako", "wrong");
        assertEquals(host.app().getString(R.string.login_error), AppHost.toast());
        assertTrue(AppHost.dialog().isShowing());

        Activity screen = login("hanako", "secret1");
        assertTrue(screen instanceof HomeActivity);
        assertEquals("Hanako", SharedApplication.getInstance().getUserInfo().getUserName());
    }

    private Activity login(String userId, String password) {
        AlertDialog dialog = AppHost.dialog();
        ((EditText) dialog.findViewById(R.id.userId_editText)).setText(userId);
        ((EditText) dialog.findViewById(R.id.password_editText)).setText(password);
        return host.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void takeoverChecksTheNewPasswordThenSignsIn() {
        host.launch();
        host.server.addUser("kenji", "Kenji", "oldpass", C2DMessaging.getRegistrationId(host.app()));
        host.launch();
        assertEquals(host.app().getString(R.string.takeover_confirm_title), shownTitle());
        host.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(String.format(host.app().getString(R.string.shortage_password), 6), changePassword("abc", "abc"));
        assertEquals(host.app().getString(R.string.new_password_not_correct), changePassword("newpass1", "newpass2"));
        assertEquals(host.app().getString(R.string.new_password_illegal), changePassword("new pass", "new pass"));
        changePassword("newpass1", "newpass1");
        assertTrue(host.current() instanceof HomeActivity);
        assertEquals("newpass1", SharedApplication.getInstance().getUserInfo().getPassword());
        assertEquals("Kenji", SharedApplication.getInstance().getUserInfo().getUserName());
    }

    private String shownTitle() {
        return org.robolectric.Shadows.shadowOf(AppHost.dialog()).getTitle().toString();
    }

    private String changePassword(String a, String b) {
        AlertDialog dialog = AppHost.dialog();
        ((EditText) dialog.findViewById(R.id.password_editText_a)).setText(a);
        ((EditText) dialog.findViewById(R.id.password_editText_b)).setText(b);
        host.click(dialog.findViewById(R.id.password_change_button));
        return AppHost.toast();
    }

    @Test
    public void tutorialWalksThirteenStepsAndExitsToHome() {
        HelpActivity help = (HelpActivity) host.register("yumi", "Yumi", "secret1");
        for (int i = 0; i < 12; i++) {
            host.click(R.id.next_arrow);
        }
        TextView board = help.findViewById(R.id.messageboard_TextView);
        assertEquals(help.getString(R.string.help_step_12), board.getText().toString());
        host.top().pause().stop();
        host.top().restart().resume();
        assertEquals(help.getString(R.string.help_step_12), board.getText().toString());
        host.click(R.id.finish_button);
        assertTrue(host.press(DialogInterface.BUTTON_POSITIVE) instanceof HomeActivity);
    }

    @Test
    public void aPushOrServerFailureAtStartShowsTheStartupError() {
        host.launch();
        new C2DMReceiver().onError(host.app(), "SERVICE_NOT_AVAILABLE");
        assertEquals(host.app().getString(R.string.startup_error_title), shownTitle());
        host.server.stop();
        host.launch();
        String message = org.robolectric.Shadows.shadowOf(AppHost.dialog()).getMessage().toString();
        assertTrue(message.contains(host.app().getString(R.string.server_connection_error)));
    }

    @Test
    public void maintenanceAnswerOpensTheMaintenanceNotice() {
        host.server.maintenance = true;
        Activity screen = host.launch();
        assertTrue(screen instanceof StartupActivity);
        assertEquals("Under maintenance", shownTitle());
    }
}
