/*
 * Checks the help and board screens reached from the menu: where closing help leads, which mask
 * and nickname the board's web page is asked for, and where saving a name goes next. Each test
 * starts from the menu or opens the board directly, clicks buttons by their text and then follows
 * the intent that the screen started, so each click must come before the follow that reads its
 * result.
 */
package ru.obberio.puncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;

public class HelpBoardTest extends Screens {

    @Test
    public void helpFromTheMenuJustCloses() {
        IndexActivity menu = menu();
        click(menu, R.string.help);
        Activity help = follow(menu);
        click(help, R.string.close);
        assertTrue(help.isFinishing());
        // Help opened through the menu's help button starts nothing when closed, unlike the play
        // path in the next test.
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void helpBeforeALevelOneStartGoesOnIntoTheRound() {
        // A name is stored so this start goes through help and on to a round; the level extra must
        // be 1.
        mem().edit().putString("Name", "Ann").commit();
        IndexActivity menu = menu();
        click(menu, R.string.play);
        Activity help = follow(menu);
        click(help, R.string.close);
        assertTrue(help.isFinishing());
        // Closing help starts another screen, which is opened here; that screen starts the round,
        // so the round's intent is read from it and not from help.
        Activity next = follow(help);
        Intent round = shadowOf(next).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), round.getComponent().getClassName());
        assertEquals(1, round.getIntExtra("level", 0));
    }

    /**
     * The URL last loaded into the board's WebView is how these tests see which mask and nickname
     * the board requested.
     */
    static String loaded(Activity board) {
        return shadowOf((WebView) board.findViewById(R.id.webviewboard)).getLastLoadedUrl();
    }

    @Test
    public void boardLoadsWithTheNicknameAndReloadsWhenItChanges() {
        IndexActivity menu = menu();
        // The mask is made when the menu opens, so it is read only after menu() and reused for
        // both expected URLs.
        String mask = mem().getString("mask", "null");
        click(menu, R.string.board);
        Activity board = follow(menu);
        assertEquals("https://leaderboard.example/api/puncher_leaderboard.php?user_mask=" + mask
                + "&nickname=list55511", loaded(board));
        ((EditText) board.findViewById(R.id.editTextName)).setText("Ann Ёж");
        // Saving a changed name stores it and restarts the board; the second URL expects the
        // nickname percent-encoded as UTF-8, with the space as %20.
        click(board, R.string.save);
        assertEquals("Ann Ёж", mem().getString("Name", ""));
        Activity reloaded = follow(board);
        assertEquals("https://leaderboard.example/api/puncher_leaderboard.php?user_mask=" + mask
                + "&nickname=Ann%20%D0%81%D0%B6", loaded(reloaded));
        assertEquals("Ann Ёж", ((EditText) reloaded.findViewById(R.id.editTextName)).getText().toString());
        // Saving again with the name unchanged closes the board and starts nothing.
        click(reloaded, R.string.save);
        assertTrue(reloaded.isFinishing());
        assertNull(shadowOf(reloaded).getNextStartedActivity());
    }

    @Test
    public void unchangedNameFromTheMenusNamelessBranchGoesOnIntoARound() {
        // Opened directly with firstStart set and no name stored; saving without a change goes
        // back to the menu with a tempScore of 1.
        Activity board = open(BoardActivity.class, new Intent().putExtra("firstStart", true));
        click(board, R.string.save);
        Intent menu = shadowOf(board).getNextStartedActivity();
        assertEquals(1, menu.getIntExtra("tempScore", 0));
        assertEquals(IndexActivity.class.getName(), menu.getComponent().getClassName());
    }
}
