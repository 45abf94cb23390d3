/*
 * Reports game scores to a remote leaderboard under a stable random per-install identifier. The
 * constructor loads or creates a 25-character mask in the "mem" preferences, and SendGetStat sends
 * it with the stored "Name" and a score in a background GET request.
 */
package ru.obberio.puncher;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class SendGet{
    private URL url;
    private HttpURLConnection conn;
    String mUsermask;
    SharedPreferences mMemory;

    public SendGet(Context c){
        //Чекаем маску
        mMemory = c.getSharedPreferences("mem", Context.MODE_PRIVATE);
        // The default "null" marks an absent mask, so a new one is generated only then; otherwise
        // the stored one is reused.
        if(mMemory.getString("mask", "null").equals("null")){
            StringBuilder sb = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 25; i++ ){
               // Each position picks uniformly from 36 lowercase letters and digits.
               sb.append("qwertyuiopasdfghjklzxcvbnm1234567890".charAt(random.nextInt(36)));
            }
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putString("mask", sb.toString());
            editor.apply();
            mUsermask = mMemory.getString("mask", "null");
        }
        else{
            mUsermask = mMemory.getString("mask", "null");
        }
    }
        public void SendGetStat(int score){
            final String nickname = mMemory.getString("Name", "");
            // With no stored nickname, nothing is sent.
            if(!nickname.equals("")){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The mask needs no URL encoding, being only letters and digits;
                                // the nickname is encoded as UTF-8.
                                url = new URL("https://scores.example/api/puncher_leaderboard.php?user_mask=" + mUsermask + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&score=" + score);
                                conn = (HttpURLConnection)url.openConnection();
                                conn.setRequestMethod("GET");
                                // Opening the input stream sends the request; the response body is
                                // discarded unread.
                                BufferedReader http = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                http.close();
                            }catch(Exception e){
                                // Failures are only logged, and the score is not retried.
                                e.printStackTrace();
                            }
                        }
                    }).start();
            }
        }
}
