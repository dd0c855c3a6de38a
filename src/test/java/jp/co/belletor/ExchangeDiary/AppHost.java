package jp.co.belletor.ExchangeDiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import exchangediary.stub.ReplacementServer;
import jp.co.belletor.ExchangeDiary.Activity.ExchangeDiaryActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Does the host's part that Robolectric leaves out: runs the replacement server, starts each
 * activity that a recorded intent names, gives the top one focus, returns results, and runs the
 * main looper and background tasks until all is idle.
 */
public class AppHost {
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final AtomicInteger running = new AtomicInteger();

    public final ReplacementServer server;
    /** The back stack, top last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Intents that leave the app (browser, mail, gallery...). */
    public final List<Intent> external = new ArrayList<>();

    public AppHost() throws Exception {
        resetSingletons();
        server = new ReplacementServer();
        System.setProperty("exchangediary.baseUrl", server.baseUrl());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** The app's singletons outlive one Robolectric test; a new app starts without them. */
    private static void resetSingletons() throws Exception {
        String[] classes = { "jp.co.belletor.database.DatabaseManager", "jp.co.belletor.notification.InternalNotification",
                "jp.co.belletor.ExchangeDiary.EventNotification", "jp.co.belletor.ExchangeDiary.preference.PreferenceInterior",
                "jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo", "jp.co.belletor.ExchangeDiary.preference.PreferenceUsage",
                "jp.co.belletor.ExchangeDiary.preference.PreferenceDiaryInfo", "jp.co.belletor.ExchangeDiary.preference.PreferenceBadge",
                "jp.co.belletor.ExchangeDiary.localfile.LocalFileInfomation" };
        for (String name : classes) {
            Class<?> c = Class.forName(name);
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as Android would, and settles. */
    public Activity launch() {
        ((SharedApplication) app()).onCreate();
        start(new Intent(app(), ExchangeDiaryActivity.class), -1);
        return settle();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = top();
                below.pause().saveInstanceState(new android.os.Bundle()).stop();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            requestCodes.put(c.get(), requestCode);
            c.get().setIntent(intent);
            c.setup();
            c.windowFocusChanged(true);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return top().get();
    }

    /** Runs everything pending: looper, background tasks, started and finished activities. */
    public Activity settle() {
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() > 0) {
                sleep();
                continue;
            }
            if (!step()) {
                // one frame: lets pending layout passes run
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
                if (running.get() == 0 && !step()) {
                    return current();
                }
            }
        }
        throw new AssertionError("app did not settle");
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP on a screen already in the stack: the screens above it close; with
     * SINGLE_TOP it gets the intent and comes back to the front, else it is started anew.
     */
    private boolean clearTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return false;
        }
        int at = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())
                    && !stack.get(i).get().isFinishing()) {
                at = i;
            }
        }
        if (at < 0) {
            return false;
        }
        while (stack.size() > at + 1) {
            ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
            above.get().finish();
            above.pause().stop().destroy();
        }
        ActivityController<? extends Activity> target = stack.get(at);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            stack.remove(at);
            target.get().finish();
            target.pause().stop().destroy();
            start(intent, -1);
        } else {
            ReflectionHelpers.callInstanceMethod(Activity.class, target.get(), "onNewIntent", ClassParameter.from(Intent.class, intent));
            target.restart().resume();
            target.windowFocusChanged(true);
        }
        return true;
    }

    /** One host action: start a recorded intent, or close a finished activity. */
    private boolean step() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            ShadowActivity shadow = shadowOf(c.get());
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                if (started.intent.getComponent() == null) {
                    external.add(started.intent);
                    return true;
                }
                if (clearTop(started.intent)) {
                    return true;
                }
                boolean noHistory = (c.get().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0;
                if (noHistory && c == top() && !c.get().isFinishing()) {
                    c.get().finish();
                }
                start(started.intent, started.requestCode);
                return true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                ShadowActivity shadow = shadowOf(c.get());
                c.pause().stop().destroy();
                if (i > 0) {
                    ActivityController<? extends Activity> caller = stack.get(i - 1);
                    int requestCode = requestCodes.remove(c.get());
                    if (requestCode >= 0) {
                        ReflectionHelpers.callInstanceMethod(Activity.class, caller.get(), "onActivityResult",
                                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, shadow.getResultCode()),
                                ClassParameter.from(Intent.class, shadow.getResultIntent()));
                    }
                    if (wasTop && !caller.get().isFinishing()) {
                        caller.restart().resume();
                        caller.windowFocusChanged(true);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks a view as a user would, and settles. */
    public Activity click(View view) {
        view.performClick();
        return settle();
    }

    public Activity click(int id) {
        return click(current().findViewById(id));
    }

    public void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog and settles. */
    public Activity press(int which) {
        dialog().getButton(which).performClick();
        return settle();
    }

    /** Goes from a fresh start through registration to the tutorial. */
    public Activity register(String userId, String name, String password) {
        launch();
        click(R.id.newRegistration_button);
        type(R.id.user_id_field, userId);
        type(R.id.name_field, name);
        type(R.id.password_field, password);
        return clickText(current().getString(R.string.register));
    }

    /** Registers and leaves the tutorial: the new user's Home. */
    public Activity home(String userId, String name) {
        register(userId, name, "secret1");
        click(R.id.finish_button);
        return press(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** The device changes hands: another account signs in (as after its own log in). */
    public void signIn(String userId, String name, String password) {
        jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo user = SharedApplication.getInstance().getUserInfo();
        user.setUserId(userId);
        user.setUserName(name);
        user.setPassword(password);
    }

    /** Clicks a row of a list view and settles. */
    public Activity clickRow(int listId, int position) {
        android.widget.AdapterView<?> list = current().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return settle();
    }

    /** From Home's group button, creates a group; the group menu stays open. */
    public Activity createGroup(String name) {
        Activity menu = click(current().findViewById(R.id.group_icon));
        click(R.id.groupMenu_createGroup_button);
        type(R.id.create_group_name_edit_text, name);
        type(R.id.create_group_description_edit_text, "We write every day");
        click(R.id.create_button);
        return menu;
    }

    /** From the group menu, invites a user by id, and comes back to the group menu. */
    public void invite(String userId) {
        click(R.id.groupMenu_invite_button);
        click(R.id.invite_userId_radioButton);
        type(R.id.invite_userId_editText, userId);
        clickText(app().getString(R.string.send));
        current().finish();
        settle();
    }

    /** The invitee signs in and, from the group menu, accepts the first group in the list. */
    public void acceptInvite(String userId, String name, String password) {
        signIn(userId, name, password);
        click(R.id.groupMenu_groupList_button);
        clickRow(R.id.group_list_view, 0);
        clickText(app().getString(R.string.accept_invite));
    }

    /** Opens a screen as another screen of the app would, and settles. */
    public Activity open(Intent intent) {
        start(intent, 0);
        return settle();
    }

    /** Builds the options menu as the menu key would and selects an item; returns the menu. */
    public android.view.Menu menu(Integer selectId) {
        Activity a = current();
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        if (selectId != null) {
            a.onOptionsItemSelected(menu.findItem(selectId));
            settle();
        }
        return menu;
    }

    /** Clicks the visible view that shows this text. */
    public Activity clickText(String text) {
        View view = find(current().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        return click(view);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible text of a view tree, one line per text view. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public void close() {
        server.stop();
    }
}
