/*
 * Shared helpers for the Robolectric tests: mem returns the preferences file that the tests seed
 * and check, open builds an activity through to on-screen, menu starts the launcher activity and
 * click presses a button found by its visible text. follow and played chain screens by opening or
 * returning whatever intent a click started, so they must run after that click. idle moves the
 * paused main looper's clock forward so that scheduled game ticks run.
 */
package ru.obberio.puncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drives the app's screens as a player does: the launcher's menu, buttons, started intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    static SharedPreferences mem() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mem", 0);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the activity visible, so the returned screen
        // is on show.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the launcher's activity, as the app starts. */
    static IndexActivity menu() {
        // The manifest's launcher intent is used so the menu opens with the same intent as a real
        // start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(IndexActivity.class, launch);
    }

    /** Opens the screen that the given one started last. */
    static Activity follow(Activity from) {
        // Each call consumes the next started intent, so a second call moves on to the one after;
        // if nothing was started, it fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the level, opens the menu and presses Play; returns what that started. */
    static Intent played(int level) {
        mem().edit().putInt("mLevel", level).commit();
        IndexActivity menu = menu();
        click(menu, R.string.play);
        return shadowOf(menu).getNextStartedActivity();
    }

    static void click(Activity activity, int text) {
        // Matches the string resource's text, so the first view in tree order that shows that text
        // is clicked.
        View button = find(activity.getWindow().getDecorView(), activity.getString(text));
        if (button == null) throw new AssertionError("no button " + activity.getString(text));
        button.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares against the CharSequence directly, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void idle(long ms) {
        // Runs every message due within the given span of simulated time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
