/*
 * Plays rounds of the game screen under Robolectric's paused main looper: each test starts a round
 * through the menu's Play button, moves simulated time forward with idle and taps whichever target
 * picture is showing. Targets are told apart by the drawable resource they were created from, and
 * internals such as the Puncher's sound pool and score are read by reflection. The tests cover
 * scoring by target kind, sound and vibration, the result panel after clock-out or lives-out, the
 * zero-score path and leaving a round early.
 */
package ru.obberio.puncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RoundTest extends Screens {

    /** Starts a round at the given level with the menu's Play button. */
    static MainActivity round(int level, boolean sound, boolean vibro) {
        mem().edit().putBoolean("sound", sound).putBoolean("vibro", vibro).commit();
        // Sound and vibration are stored first because the round's intent takes them from what the
        // menu reads.
        return open(MainActivity.class, played(level));
    }

    static int shows(Drawable drawable) {
        // The resource id a drawable was inflated from, used to tell hunters, dogs, ducks,
        // backgrounds and life icons apart.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The round's picture on show that is one of the given drawables, or null. */
    static ImageView shown(MainActivity round, Integer... drawables) {
        RelativeLayout lay = round.findViewById(R.id.activity_main);
        // Only visible ImageViews count, so hidden targets still in the layout are skipped; the
        // first match in child order is returned.
        for (int i = 0; i < lay.getChildCount(); i++) {
            View view = lay.getChildAt(i);
            if (view instanceof ImageView && view.getVisibility() == View.VISIBLE
                    && Arrays.asList(drawables).contains(shows(((ImageView) view).getDrawable())))
                return (ImageView) view;
        }
        return null;
    }

    static ImageView target(MainActivity round) {
        return shown(round, R.drawable.hunter, R.drawable.duck, R.drawable.dog);
    }

    static void touch(View target) {
        // A single ACTION_DOWN at (10, 10) is enough for the round to count a hit; no ACTION_UP is
        // sent.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Plays until the round ends: hits the first `hits` hunters and dogs, no ducks. */
    static void play(MainActivity round, int hits) {
        View result = round.findViewById(R.id.LayResult);
        // Stops after 600 ticks of 100 ms, a minute of simulated time, or as soon as the activity
        // finishes or the result panel shows.
        for (int tick = 0; tick < 600 && !round.isFinishing() && result.getVisibility() != View.VISIBLE; tick++) {
            ImageView target = target(round);
            // hits-- is evaluated only for non-duck targets, so the budget counts hunters and
            // dogs; with 0 nothing is hit, and with 1 only the first is.
            if (target != null && shows(target.getDrawable()) != R.drawable.duck && hits-- > 0)
                touch(target);
            idle(100);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so the field must be declared
        // there and not inherited.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void roundShowsTargetsThatScoreByKind() throws Exception {
        MainActivity round = round(60, true, true);
        TextView title = round.findViewById(R.id.textViewLevel);
        RelativeLayout lay = round.findViewById(R.id.activity_main);
        // After one second the level title is on show; after three seconds in all it is hidden and
        // the clock reads 44 at level 60.
        idle(1000);
        assertEquals("Level 60", title.getText().toString());
        assertTrue(Arrays.asList(R.drawable.back1, R.drawable.back2, R.drawable.back3, R.drawable.back4)
                .contains(shows(lay.getBackground())));
        idle(2000);
        assertEquals(View.INVISIBLE, title.getVisibility());
        // Score and clock are taken by child position, 2 and 3, so these checks depend on the
        // layout's child order.
        TextView score = (TextView) lay.getChildAt(2), clock = (TextView) lay.getChildAt(3);
        assertEquals("44", clock.getText().toString());

        SoundPool pool = field(field(round, "mPuncher"), "mSoundPool");
        // The pool plays only sounds reported as loaded, so music and both shot sounds are marked
        // loaded; music then starts playing.
        for (int raw : new int[] {R.raw.music, R.raw.shot1, R.raw.badshot})
            shadowOf(pool).notifyResourceLoaded(raw, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.music));
        Vibrator vibrator = (Vibrator) round.getSystemService(Context.VIBRATOR_SERVICE);
        ImageView lives = shown(round, R.drawable.live3);

        Set<Integer> seen = new HashSet<>();
        // The test expects three lives at first and two after the one duck hit.
        int total = 0, livesShown = R.drawable.live3;
        for (int tick = 0; tick < 90 && seen.size() < 3; tick++) {
            ImageView target = target(round);
            int kind = shows(target.getDrawable());
            assertEquals(livesShown, shows(lives.getDrawable()));
            // Hunters and dogs are hit every time they show and a duck only the first time, so
            // exactly one life is lost and the loop ends once all three kinds have been hit.
            if (kind != R.drawable.duck || seen.add(kind)) {
                shadowOf(pool).clearPlayed();
                touch(target);
                // Expected points at level 60: a hunter adds 60, a dog 300 and a duck takes away
                // 300; a hunter then a duck gives 60 - 300 = -240.
                total += kind == R.drawable.hunter ? 60 : kind == R.drawable.dog ? 300 : -300;
                seen.add(kind);
                assertEquals(String.valueOf(total), score.getText().toString());
                assertEquals(View.INVISIBLE, target.getVisibility());
                boolean duck = kind == R.drawable.duck;
                assertTrue(shadowOf(pool).wasResourcePlayed(duck ? R.raw.badshot : R.raw.shot1));
                // A good hit vibrates for 100 ms and a duck hit for 300 ms.
                assertEquals(duck ? 300 : 100, shadowOf(vibrator).getMilliseconds());
                // Only a duck hit leaves a translucent red view as the layout's last child.
                View last = lay.getChildAt(lay.getChildCount() - 1);
                assertEquals(duck, last.getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) last.getBackground()).getColor() == Color.parseColor("#4Dff0000"));
                if (duck) livesShown = R.drawable.live2;
            }
            // 468 ms between taps gives new targets time to appear; 90 ticks limit the search to
            // about 42 seconds of simulated time.
            idle(468);
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void clockOutShowsLevelUpAndOkCarriesItToTheMenu() throws Exception {
        // With 50 stored, the panel's total is 50 plus the round's own score, read from the
        // Puncher.
        mem().edit().putInt("MainScore", 50).putString("Name", "Ann").commit();
        MainActivity round = round(3, true, true);
        // A budget of 1000 means every hunter and dog is tapped until the clock runs out.
        play(round, 1000);
        TextView result = round.findViewById(R.id.textViewResultScore);
        assertEquals(View.VISIBLE, round.findViewById(R.id.LayResult).getVisibility());
        assertEquals(Color.GREEN, result.getCurrentTextColor());
        int score = ((Puncher) field(round, "mPuncher")).GetTempScore();
        assertTrue(score > 0);
        // For example, a round score of 30 would show "Level up!" and then "Score: 80" on the next
        // line.
        assertEquals("Level up!\nScore: " + (50 + score), result.getText().toString());
        click(round, R.string.ok);
        Intent menu = shadowOf(round).getNextStartedActivity();
        assertEquals(score, menu.getIntExtra("tempScore", 0));
        assertTrue(menu.getBooleanExtra("nextlevel", false));
    }

    @Test
    public void livesOutShowLevelDown() throws Exception {
        MainActivity round = round(2, true, true);
        // One hit gives a nonzero score so the panel shows; the round then ends while mTotalTime
        // is still above 0.
        play(round, 1);
        TextView result = round.findViewById(R.id.textViewResultScore);
        assertEquals(View.VISIBLE, round.findViewById(R.id.LayResult).getVisibility());
        assertEquals(Color.RED, result.getCurrentTextColor());
        assertTrue(result.getText().toString().startsWith("Level down!"));
        assertTrue(((Puncher) field(round, "mPuncher")).mTotalTime > 0);
        click(round, R.string.ok);
        assertFalse(shadowOf(round).getNextStartedActivity().getBooleanExtra("nextlevel", true));
    }

    @Test
    public void zeroScoreSkipsThePanel() {
        MainActivity round = round(2, true, true);
        // With no hits the score stays 0, so the round finishes without the panel and sends
        // tempScore 0.
        play(round, 0);
        assertTrue(round.isFinishing());
        assertEquals(View.INVISIBLE, round.findViewById(R.id.LayResult).getVisibility());
        assertEquals(0, shadowOf(round).getNextStartedActivity().getIntExtra("tempScore", -1));
    }

    @Test
    public void leavingARoundStopsItAndDropsTheScore() {
        // Two rounds run at once; after one hit each, one is left through onPause and the other
        // through Back.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, played(2)).setup();
        MainActivity back = round(2, true, true);
        idle(3000);
        touch(target(left.get()));
        touch(target(back));
        left.pause();
        back.onBackPressed();
        // A minute of idling would end both rounds if they were still running; neither shows the
        // panel, and the paused one starts nothing.
        idle(60000);
        assertTrue(left.get().isFinishing());
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertEquals(View.INVISIBLE, left.get().findViewById(R.id.LayResult).getVisibility());
        assertTrue(back.isFinishing());
        assertEquals(View.INVISIBLE, back.findViewById(R.id.LayResult).getVisibility());
    }

    @Test
    public void soundAndVibrationOffAreHonoured() throws Exception {
        MainActivity round = round(2, false, false);
        play(round, 1000);
        assertTrue(((Puncher) field(round, "mPuncher")).GetTempScore() > 0);
        // With sound off, no SoundPool is created at all.
        assertNull(field(field(round, "mPuncher"), "mSoundPool"));
        // With vibration off, the vibrator is never run, so its last duration stays 0 ms.
        assertEquals(0, shadowOf((Vibrator) round.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
