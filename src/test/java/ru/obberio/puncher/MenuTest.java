/*
 * Checks the menu screen: what it shows from stored preferences, what Play saves and starts, the
 * round parameters for each level, and how a returned result changes the total and chooses the
 * next screen. Tests seed the mem preferences before opening the menu, because the asserted values
 * come from what is stored when the menu opens. Results are fed in by opening the menu with
 * tempScore and nextlevel extras, as a finished round sends them.
 */
package ru.obberio.puncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Method;

public class MenuTest extends Screens {

    @Test
    public void menuShowsStoredTotalAndSettings() {
        // Vibration is left unset and its checkbox still shows checked, while sound follows the
        // stored false.
        mem().edit().putInt("MainScore", 120).putBoolean("sound", false).commit();
        IndexActivity menu = menu();
        assertEquals("120", ((TextView) menu.findViewById(R.id.textViewScore)).getText().toString());
        assertFalse(((CheckBox) menu.findViewById(R.id.checkBoxSound)).isChecked());
        assertTrue(((CheckBox) menu.findViewById(R.id.checkBoxVibro)).isChecked());
        String mask = mem().getString("mask", "null");
        // The mask is 25 lowercase letters or digits, made on the first open; a second menu() must
        // keep it unchanged.
        assertTrue(mask.matches("[a-z0-9]{25}"));
        menu();
        assertEquals(mask, mem().getString("mask", "null"));
    }

    @Test
    public void playSavesSettingsAndStartsHelpAtLevelOneThenRounds() {
        IndexActivity menu = menu();
        ((CheckBox) menu.findViewById(R.id.checkBoxSound)).setChecked(false);
        click(menu, R.string.play);
        assertFalse(mem().getBoolean("sound", true));
        assertTrue(mem().getBoolean("vibro", false));
        // The first Play opens help with firstStart set; the Play inside played(5) then starts the
        // round directly, with sound off because the first Play saved it.
        Intent help = shadowOf(menu).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra("firstStart", false));

        Intent round = played(5);
        assertEquals(MainActivity.class.getName(), round.getComponent().getClassName());
        assertEquals(1575, round.getIntExtra("speed", 0));
        assertEquals(16000, round.getIntExtra("time", 0));
        assertEquals(80, round.getIntExtra("random", 0));
        assertEquals(5, round.getIntExtra("level", 0));
        assertFalse(round.getBooleanExtra("sound", true));
        assertTrue(round.getBooleanExtra("vibro", false));
    }

    @Test
    public void levelTimeFollowsEachBranch() throws Exception {
        // Each row holds a level and its expected speed, time and random values, taken around the
        // points where they change pace: for example, time falls from 28000 at level 25 to 11000
        // at level 26, and speed goes from 500 at level 28 to 498 at level 30.
        int[][] levelSpeedTimeRandom = {{15, 1125, 26000, 70}, {16, 1080, 19000, 69}, {25, 675, 28000, 60},
                {26, 630, 11000, 59}, {27, 585, 12000, 58}, {28, 500, 13000, 57}, {30, 498, 15000, 55}};
        for (int[] row : levelSpeedTimeRandom) {
            Intent round = played(row[0]);
            assertEquals(row[1], round.getIntExtra("speed", 0));
            assertEquals(row[2], round.getIntExtra("time", 0));
            assertEquals(row[3], round.getIntExtra("random", 0));
        }
        // GetLevelTime is private, so it is called by reflection; a key it does not handle, here
        // "size", returns 0.
        Method levelTime = IndexActivity.class.getDeclaredMethod("GetLevelTime", int.class, String.class);
        levelTime.setAccessible(true);
        assertEquals(0, levelTime.invoke(menu(), 5, "size"));
    }

    static IndexActivity after(int tempScore, boolean nextLevel) {
        // Builds the extras that a finished round sends back: its score and whether it earned the
        // next level.
        Intent intent = new Intent().putExtra("tempScore", tempScore).putExtra("nextlevel", nextLevel);
        return open(IndexActivity.class, intent);
    }

    @Test
    public void resultIsAddedAndTheNextRoundStarts() {
        // A stored total of 10 plus a result of 7 gives 17, and nextlevel raises level 4 to 5 for
        // the round that the menu starts at once.
        mem().edit().putInt("MainScore", 10).putInt("mLevel", 4).putString("Name", "Ann").commit();
        IndexActivity menu = after(7, true);
        assertEquals(17, mem().getInt("MainScore", 0));
        assertEquals("17", ((TextView) menu.findViewById(R.id.textViewScore)).getText().toString());
        Intent round = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), round.getComponent().getClassName());
        assertEquals(5, round.getIntExtra("level", 0));
    }

    @Test
    public void namelessPlayersAreSometimesSentToTheBoard() {
        int board = 0;
        for (int i = 0; i < 100; i++) {
            // Without a stored name, the menu sometimes starts the board; accepting anywhere from
            // 6 to 49 of 100 runs tests a random choice without pinning its rate.
            Intent next = shadowOf(after(1, false)).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(BoardActivity.class.getName())) {
                assertTrue(next.getBooleanExtra("firstStart", false));
                board++;
            }
        }
        assertTrue(board > 5 && board < 50);
    }

    @Test
    public void negativeTotalIsResetAndZeroResultStaysOnTheMenu() {
        // A negative stored total is shown and saved as 0; a result of 0 with no next level keeps
        // level 3 and starts nothing.
        mem().edit().putInt("MainScore", -30).putInt("mLevel", 3).commit();
        IndexActivity menu = after(0, false);
        assertEquals("0", ((TextView) menu.findViewById(R.id.textViewScore)).getText().toString());
        assertEquals(0, mem().getInt("MainScore", 1));
        assertEquals(3, mem().getInt("mLevel", 0));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }
}
