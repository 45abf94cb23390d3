/*
 * Hosts a single round. onCreate reads the round values passed by IndexActivity.StartGame, picks
 * one of four backgrounds and builds a Puncher on the root layout. It then shows the level title
 * for three seconds before calling StartPuncher. Puncher calls finish() when the round ends. The
 * first such call with a non-zero score shows the result panel. The next call, from the OK button,
 * starts a new IndexActivity carrying the round score and the level-up flag.
 */
package ru.obberio.puncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private Puncher mPuncher;
    private TextView mLevelView, mResultScore;
    private RelativeLayout mLayResult;
    private CountDownTimer mTitleLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RelativeLayout lay = findViewById(R.id.activity_main);

        mLevelView = findViewById(R.id.textViewLevel);
        mLayResult = findViewById(R.id.LayResult);
        mResultScore = findViewById(R.id.textViewResultScore);

        mLevelView.setShadowLayer(3,1,1,Color.BLACK);
        mLevelView.setTextColor(Color.WHITE);
        mResultScore.setShadowLayer(3,1,1,Color.BLACK);
        mResultScore.setTextColor(Color.WHITE);

        // rand is 1 to 4, and each value maps to one of the four backgrounds.
        int rand = new Random().nextInt(4) + 1;

        switch (rand){
            case 1: lay.setBackgroundResource(R.drawable.back1); break;
            case 2: lay.setBackgroundResource(R.drawable.back2); break;
            case 3: lay.setBackgroundResource(R.drawable.back3); break;
            case 4: lay.setBackgroundResource(R.drawable.back4); break;
        }

        final int speed = getIntent().getExtras().getInt("speed");
        final int time = getIntent().getExtras().getInt("time");
        final int random = getIntent().getExtras().getInt("random");
        final int level = getIntent().getExtras().getInt("level");
        final boolean sound = getIntent().getExtras().getBoolean("sound");
        final boolean vibro = getIntent().getExtras().getBoolean("vibro");

        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The full screen size is passed in so Puncher can keep targets inside the window.
        mPuncher = new Puncher(lay, this, width, height, sound, vibro, level);

        // The title timer runs three seconds, ticking each second. Only its finish matters: it
        // hides the title and starts the round with the values from the intent.
        mTitleLevel = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                mLevelView.setText(getString(R.string.level) + " " + level);
            }
            public void onFinish() {
                mLevelView.setVisibility(View.INVISIBLE);
                mPuncher.StartPuncher(time,speed,random);
            }
        }.start();
    }

    @Override
    public void finish() {

        // Puncher sets its score only when the round ends, so before then GetTempScore is 0 and
        // finish goes straight back to the menu. The INVISIBLE check makes the result panel appear
        // only on the first call after the round ends.
        if(mLayResult.getVisibility()==View.INVISIBLE && mPuncher.GetTempScore()!=0){

            SharedPreferences PrefShared = getSharedPreferences("mem", MODE_PRIVATE);

            // Zero remaining seconds is taken as a completed round and shows the level-up text. A
            // round ended by lost lives leaves time on the clock and shows the level-down text.
            if(mPuncher.mTotalTime == 0) {
                mResultScore.setTextColor(Color.GREEN);
                // The shown total is the saved total plus this round, which is what IndexActivity
                // will store.
                mResultScore.setText(Html.fromHtml(getResources().getString(R.string.levelup) +
                        "<br><font color='#ffffff'>"+getResources().getString(R.string.score) + (PrefShared.getInt("MainScore",0)+ mPuncher.GetTempScore())+"</font>"));
            }
            else{
                mResultScore.setTextColor(Color.RED);
                mResultScore.setText(Html.fromHtml(getResources().getString(R.string.leveldown) +
                        "<br><font color='#ffffff'>"+getResources().getString(R.string.score) + (PrefShared.getInt("MainScore",0)+ mPuncher.GetTempScore())+"</font>"));
            }

            mPuncher.StopAll();
            mLayResult.setVisibility(View.VISIBLE);
        }
        else {

            // This is reached from the OK button, or when the round produced no score.
            Intent intent = new Intent(this, IndexActivity.class);
            intent.putExtra("tempScore", mPuncher.GetTempScore());
            // The level-up flag requires both a finished clock and a non-zero score, matching the
            // level-up text above.
            if (mPuncher.mTotalTime == 0 && mPuncher.GetTempScore() != 0)
                intent.putExtra("nextlevel", true);
            else
                intent.putExtra("nextlevel", false);
            startActivity(intent);

            mPuncher.StopAll();
            mTitleLevel.cancel();
            super.finish();
        }
    }

    public void clickOk(View view) {
        finish();
    }

    @Override
    public void onPause(){
        // super.finish() skips the overridden finish, so leaving the app mid-round returns nothing
        // to IndexActivity and the round's score is dropped.
        mPuncher.StopAll();
        mTitleLevel.cancel();
        super.finish();
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        // Back also bypasses the overridden finish: the timers and sounds stop and no score is
        // reported.
        mPuncher.StopAll();
        mTitleLevel.cancel();
        super.finish();
        super.onBackPressed();
    }
}
