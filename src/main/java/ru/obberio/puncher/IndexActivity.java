/*
 * Menu screen that banks round results and launches rounds, sharing the "mem" preferences
 * (MainScore, mLevel, sound, vibro, Name) with the other screens. When another screen returns here
 * with "tempScore" and "nextlevel" extras, onCreate adds the score to MainScore, may raise mLevel
 * and immediately chains into the next round or the nickname prompt. StartGame turns the level
 * into speed, time and hunter-chance values through GetLevelTime and hands them, with the sound
 * and vibration flags, to MainActivity. The score is also reported through SendGet each time this
 * screen is created.
 */
package ru.obberio.puncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class IndexActivity extends AppCompatActivity {

    private TextView mTextViewScore;
    private int mMainScore, mTempScore;
    private SharedPreferences mMemory;
    private CheckBox mCheckSound,mCheckVibro;
    /**
     * mTime is scratch space for GetLevelTime and is overwritten on every call.
     */
    private int mTime,mLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        mTextViewScore = findViewById(R.id.textViewScore);
        mCheckSound = findViewById(R.id.checkBoxSound);
        mCheckVibro = findViewById(R.id.checkBoxVibro);

        mMemory = getSharedPreferences("mem", MODE_PRIVATE);
        mLevel = mMemory.getInt("mLevel",1);

        // A negative stored total is reset to 0. apply() updates the in-memory preferences at
        // once, so the reads below already see 0.
        if(mMemory.getInt("MainScore",0)<0){
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putInt("MainScore",0);
            editor.apply();
        }

        if(mMemory.getBoolean("sound",true)){
            mCheckSound.setChecked(true);
        }
        else{
            mCheckSound.setChecked(false);
        }

        if(mMemory.getBoolean("vibro",true)){
            mCheckVibro.setChecked(true);
        }
        else{
            mCheckVibro.setChecked(false);
        }

        // A plain launch carries no extras; every screen that returns here passes tempScore and
        // nextlevel.
        if(getIntent().getExtras()!= null) {
            mTempScore = getIntent().getExtras().getInt("tempScore");
            mMainScore = mMemory.getInt("MainScore",0) + mTempScore;
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putInt("MainScore",mMainScore);
            // The level rises only when MainActivity reports a round that ran its full time with a
            // non-zero score.
            if(getIntent().getExtras().getBoolean("nextlevel"))
            {
                mLevel = mLevel + 1;
                editor.putInt("mLevel",mLevel);
            }

            editor.apply();
            // A zero result leaves the player on the menu; any other result goes straight into the
            // next round.
            if(mTempScore!=0) {
                int rand = new Random().nextInt(4) + 1;

                // players without a name are sometimes sent to the leaderboard to pick one
                if (mMemory.getString("Name", "").equals("") && rand == 2) {
                    // rand is 1 to 4, so an unnamed player is sent here in one case of four. This
                    // screen stays open underneath, and the board comes back through a new
                    // IndexActivity.
                    Intent intent = new Intent(this, BoardActivity.class);
                    intent.putExtra("firstStart", true);
                    startActivity(intent);
                } else
                    StartGame();
            }
        }
        else {
            mMainScore = mMemory.getInt("MainScore",0);
        }

        // This shows the saved total rather than mMainScore, so the clamp and the addition above
        // are both reflected.
        mTextViewScore.setText(mMemory.getInt("MainScore",0)+"");

        SendGet sendGet = new SendGet(getApplicationContext());
        sendGet.SendGetStat(mMainScore);
    }

    public void StartGameOnClick(View view) {

        // The checkbox states are saved here so the next onCreate restores them.
        if(!mCheckSound.isChecked()){
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putBoolean("sound",false);
            editor.apply();
        }
        else{
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putBoolean("sound",true);
            editor.apply();
        }

        if(!mCheckVibro.isChecked()){
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putBoolean("vibro",false);
            editor.apply();
        }
        else{
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putBoolean("vibro",true);
            editor.apply();
        }

        // Level 1 always shows help first. Its "firstStart" extra makes CloseHelp return here with
        // tempScore 1, which then starts the round.
        if (mLevel==1) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("firstStart",true);
            startActivity(intent);
        }
        else
            StartGame();
    }

    private void StartGame() {

        // The menu finishes before the round starts, so it is not kept underneath. MainActivity
        // starts a fresh IndexActivity when the round ends.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("speed",GetLevelTime(mLevel,"speed"));
        intent.putExtra("time",GetLevelTime(mLevel,"time"));
        intent.putExtra("random",GetLevelTime(mLevel,"random"));
        intent.putExtra("level",mLevel);
        if(mCheckSound.isChecked())
            intent.putExtra("sound",true);
        else
            intent.putExtra("sound",false);
        if(mCheckVibro.isChecked())
            intent.putExtra("vibro",true);
        else
            intent.putExtra("vibro",false);

        startActivity(intent);
    }

    /**
     * Derives one round parameter from the level; an unknown TypeLevel gives 0. For speed (ms
     * between target changes): level 1 gives 1800-45=1755, level 27 gives 585, and from level 28
     * it is 500 minus one per extra level. For time (ms): the base is 11000 up to level 15, 3000
     * for levels 16-25 and -15000 above that, plus 1000 per level. So level 1 gives 12000, level
     * 16 gives 19000 and level 26 gives 11000. For random, the value is the percent chance of the
     * hunter target: 85 minus the level, e.g. 84 at level 1.
     */
    private int GetLevelTime(int Level, String TypeLevel){
        mTime = 11*1000;

        if(Level>15)
            mTime = 3*1000;
        if(Level>25)
            mTime = 1000 * -15;

        if(TypeLevel.equals("speed")){
            if (Level>=28){
                return 500 - (Level-28);
            }
            else
            return 1800 - Level*45;
        }

        if(TypeLevel.equals("time")){
            mTime = mTime + (Level*1000);
            return mTime;
        }
        if(TypeLevel.equals("random")){
            return 85 - Level;
        }

        return 0;
    }

    public void OpenBoardOnClick(View view) {

        Intent intent = new Intent(this, BoardActivity.class);
        startActivity(intent);

    }

    /**
     * Opened without extras, so closing help simply returns to this menu.
     */
    public void OpenHelp(View view) {

        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }
}
