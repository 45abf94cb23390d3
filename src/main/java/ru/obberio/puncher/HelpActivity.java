/*
 * Shows the help screen. Closing it just finishes, unless the screen was opened with extras, as
 * IndexActivity does on level 1. In that case it starts IndexActivity with tempScore 1, which
 * banks one point and moves on toward the first round.
 */
package ru.obberio.puncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    public void CloseHelp(View view) {
        if (getIntent().getExtras() != null) {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.putExtra("tempScore", 1);
            intent.putExtra("nextlevel",false);
            startActivity(intent);
            finish();
        }
        else{
            finish();
        }
    }
}
