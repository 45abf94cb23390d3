/*
 * Shows the web leaderboard and lets the player save a nickname in the "mem" preferences. onCreate
 * fills the text field with the stored name and loads the leaderboard page, putting the stored
 * "mask" value and the nickname in the query. SaveNameOnClick stores the edited name and passes
 * the stored MainScore to SendGet.SendGetStat. It then either leaves the screen or restarts it so
 * the page reloads with the new name.
 */
package ru.obberio.puncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class BoardActivity extends AppCompatActivity {

    private SharedPreferences mMemory;
    private String mName,mUsermask;
    private EditText mNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board);
        mNameEditText = findViewById(R.id.editTextName);

        mMemory = getSharedPreferences("mem", MODE_PRIVATE);
        mName = mMemory.getString("Name","");

        // When no mask has been stored, the literal text "null" goes into the query.
        mUsermask = mMemory.getString("mask","null");



        WebView webView = findViewById(R.id.webviewboard);

        if(!mName.equals("")){
            mNameEditText.setText(mName);
            // the nickname is user input, so it is encoded before going into the query
            webView.loadUrl("https://leaderboard.example/api/puncher_leaderboard.php?user_mask="+mUsermask+"&nickname="+Uri.encode(mName));

        }
        else{
            // Without a saved name, a fixed nickname value is sent instead of one from the player.
            webView.loadUrl("https://leaderboard.example/api/puncher_leaderboard.php?user_mask="+mUsermask+"&nickname=list55511");
        }

    }

    public void SaveNameOnClick(View view) {


        SharedPreferences.Editor editor = mMemory.edit();
        editor.putString("Name",mNameEditText.getText().toString());
        editor.apply();

        SendGet sendGet = new SendGet(getApplicationContext());
        sendGet.SendGetStat(mMemory.getInt("MainScore",0));
        // mName still holds the name read in onCreate, so this is true only when the player saved
        // the same name again.
        if(mName.equals(mNameEditText.getText().toString())) {
            // Extras are present only when IndexActivity opened this screen with "firstStart".
            // Going back then starts IndexActivity with tempScore 1, which adds one point and
            // chains into a round.
            if (getIntent().getExtras() != null) {
                Intent intent = new Intent(this, IndexActivity.class);
                intent.putExtra("tempScore", 1);
                intent.putExtra("nextlevel",false);
                startActivity(intent);
                finish();
            }
            else {
                finish();
            }
        }
        else{
            // A changed name relaunches this screen with the same intent, so onCreate reloads the
            // page with the new nickname.
            finish();
            startActivity(getIntent());
        }
    }
}
