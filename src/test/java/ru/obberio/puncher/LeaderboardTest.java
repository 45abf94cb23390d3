/*
 * Runs the leaderboard server script in a separate JVM for the whole class and checks, over HTTPS,
 * what opening the menu reports: a score under the player's mask and nickname, a rename that
 * replaces the old row, and nothing when no nickname is stored. The server must be listening
 * before any test runs, so startServer blocks on its first output line. Tests then poll the board,
 * because the report can arrive after the menu has opened.
 */
package ru.obberio.puncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Score reports against the leaderboard stand-in, which the build's settings put on this machine. */
public class LeaderboardTest extends Screens {

    /**
     * Shared by the class: it is started once before all tests and destroyed after them.
     */
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LeaderboardServer.java",
                "443", "target/stub.p12", "puncher").redirectErrorStream(true).start();
        // Reading the first line blocks until the server prints its banner, so no test runs before
        // it listens; stderr is merged in so a startup error appears in the assertion message.
        String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(started, started.startsWith("Leaderboard stand-in"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    static String board(String mask) throws Exception {
        // The request sends no score parameter, and the server records a row only when score is
        // present, so reading the board never changes it.
        URL url = new URL("https://leaderboard.example/api/puncher_leaderboard.php?user_mask=" + mask + "&nickname=x");
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits up to ten seconds for the board to show the caller's marked row. */
    static String awaitRow(String mask, String row) throws Exception {
        String seen = "";
        // The sleep sits in the update clause, so the first fetch happens at once; the last body
        // fetched is returned even if the row never appears, so callers can print it.
        for (int i = 0; i < 100 && !seen.contains(row); i++, Thread.sleep(100))
            seen = board(mask);
        return seen;
    }

    @Test
    public void scoreIsReportedWithMaskAndEncodedNickname() throws Exception {
        // Opening the menu with a name and a total stored is what sends the report; the expected
        // row is the server's HTML for the caller's own mask.
        mem().edit().putString("Name", "Ann Ёж").putInt("MainScore", 42).commit();
        IndexActivity menu = menu();
        String mask = mem().getString("mask", "null");
        String row = "<b>Ann Ёж (you)</b></td><td>42</td>";
        assertTrue(awaitRow(mask, row).contains(row));

        click(menu, R.string.board);
        Activity board = follow(menu);
        ((EditText) board.findViewById(R.id.editTextName)).setText("Bo Ёж+1");
        click(board, R.string.save);
        row = "<b>Bo Ёж+1 (you)</b></td><td>42</td>";
        String seen = awaitRow(mask, row);
        assertTrue(seen, seen.contains(row));
        // The server keeps one name per mask, so a rename replaces the old row instead of adding
        // one, and the mask itself must stay the same.
        assertFalse(seen.contains("Ann Ёж"));
        assertEquals(mask, mem().getString("mask", "null"));
    }

    @Test
    public void withoutANicknameNothingIsSent() throws Exception {
        mem().edit().putInt("MainScore", 777).commit();
        menu();
        // There is no row to poll for here, so a fixed wait gives any report time to arrive before
        // the test checks that no row is marked as the caller's.
        Thread.sleep(1500);
        assertFalse(board(mem().getString("mask", "null")).contains("(you)"));
    }
}
