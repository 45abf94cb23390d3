/*
 * Runs the gameplay of one round on a given layout. It uses a single ImageView target that jumps
 * around, a score text, a seconds countdown, a lives icon and a red flash overlay. StartPuncher
 * must follow the constructor. It starts two CountDownTimers: one replaces the target every
 * `speed` ms, the other counts down whole seconds. Touches change the score according to the
 * current mMode. Lives are spent when hunters and dogs appear and are regained by hitting them,
 * and running out ends the round early. At the end, TempScore is taken from RealTimeScore and the
 * host Activity's finish() is called. StopAll stops the sounds and timers.
 */
package ru.obberio.puncher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Random;

public class Puncher {

    private ImageView mButton, mLive;
    private int mX, mY;
    private TextView mTextScore, mTextResult, mTextTimer;
    private RelativeLayout mLay, mFlashLay;
    /**
     * Kind of target on screen, set by ChangeXY and read by the touch listener: 0 hunter, 1 duck,
     * 2 dog.
     */
    private int mMode;
    private int tempmode;
    private double RealTimeScore = 0;
    /**
     * Stays 0 until the round ends. MainActivity uses that to tell a running round from a finished
     * one.
     */
    private int TempScore = 0;
    private CountDownTimer mChangePuncher, mChangeTimer;
    private final Random random = new Random();
    private SoundPool mSoundPool;
    private int mSoundIdMusic,mSoundIdShot,mSoundIdMiss;
    private Context context;
    private boolean mSoundModeOn,mVibroModeOn;
    private Vibrator mVibrator;
    /**
     * Counts sound samples whose loading has completed; the music starts at 3.
     */
    private int mCountSound=0;
    /**
     * Whole seconds left, decremented by mChangeTimer; MainActivity reads it to decide level up or
     * down.
     */
    public long mTotalTime;
    /**
     * Lives left; starts at 3, and -1 marks a round already ended by CountLive.
     */
    private int mTempLive = 3;
    private int mLevel;

    public Puncher(RelativeLayout lay, Context current, int widthWindow,int heightWindow, boolean sound, boolean vibro,
     int level) {
        context = current;
        mLevel = level;

        mSoundModeOn = sound;
        mVibroModeOn = vibro;

        // Positions are drawn in [0, size-200) pixels so the target stays on screen.
        // Random.nextInt needs a positive bound, so the screen must exceed 200 px in both
        // directions.
        mX = widthWindow - 200;
        mY = heightWindow - 200;

        mLay = lay;

        mButton = new ImageView(current);
        mLive = new ImageView(current);
        mLive.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        mVibrator = (Vibrator) current.getSystemService(Context.VIBRATOR_SERVICE);

        mTextScore = new TextView(current);
        mTextScore.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mTextScore.setText("0");
        mTextScore.setTextSize(30);
        mTextScore.setShadowLayer(3,1,1,Color.BLACK);
        mTextScore.setTextColor(Color.WHITE);
        mTextScore.setBackgroundColor(Color.parseColor("#4D000000"));
        mLay.addView(mTextScore);

        mFlashLay = new RelativeLayout(current);
        mFlashLay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        mFlashLay.setBackgroundColor(Color.parseColor("#4Dff0000"));

        mTextTimer = new TextView(current);
        RelativeLayout.LayoutParams mP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mTextTimer.setLayoutParams(mP);
        mTextTimer.setTextSize(30);
        mTextTimer.setShadowLayer(3,1,1,Color.BLACK);
        mTextTimer.setTextColor(Color.WHITE);
        mLay.addView(mTextTimer);

        if(mSoundModeOn) {
            // The pool is created only when sound is on. Every later use is guarded by
            // mSoundModeOn, because the field is otherwise null.
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

            mSoundIdMusic = mSoundPool.load(current, R.raw.music, 1);
            mSoundIdShot = mSoundPool.load(current, R.raw.shot1, 1);
            mSoundIdMiss = mSoundPool.load(current, R.raw.badshot, 1);

            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // background music starts once all three sounds are loaded
                    mCountSound++;
                    if (mCountSound == 3)
                        mSoundPool.play(mSoundIdMusic, 1, 1, 0, -1, 1);
                }
            });
        }

        mButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Scores scale with the level. At level 3, hitting a hunter gives +3, a duck -15
                // and a dog +15. Hunters and dogs also restore a life; a duck costs one and
                // flashes red.
                switch (mMode) {
                    case 0:
                        RealTimeScore = RealTimeScore + 1*mLevel;
                        if(mSoundModeOn)
                            mSoundPool.play(mSoundIdShot, 1, 1, 1, 0, 1);
                        if(mVibroModeOn)
                            mVibrator.vibrate(100);
                        mTempLive++;
                        break;
                    case 1:
                        RealTimeScore = RealTimeScore - 5*mLevel;
                        if(mSoundModeOn)
                            mSoundPool.play(mSoundIdMiss, 1, 1, 1, 0, 1);
                        if(mVibroModeOn)
                            mVibrator.vibrate(300);
                        mTempLive--;
                        Flash(true);
                        break;
                    case 2:
                        RealTimeScore = RealTimeScore + 5*mLevel;
                        if(mSoundModeOn)
                            mSoundPool.play(mSoundIdShot, 1, 1, 1, 0, 1);
                        if(mVibroModeOn)
                            mVibrator.vibrate(100);
                        mTempLive++;
                        break;
                }
                // The "#" pattern prints the running score rounded to a whole number.
                DecimalFormat df = new DecimalFormat("#");
                mTextScore.setText(df.format(RealTimeScore));
                // The target is hidden after a touch, so one appearance cannot be hit twice;
                // ChangeXY shows it again.
                if(mButton.getVisibility() == View.VISIBLE)
                    mButton.setVisibility(View.INVISIBLE);
                return false;
            }
        });
    }

    public void StartPuncher(long time,long speed,int Randoms){

        mLive.setImageResource(R.drawable.live3);
        mLay.addView(mLive);

        // A Randoms value of 84 gives a 0.84 chance that each new target is a hunter.
        final double RandomCoef = Randoms * 0.01;

        // Seconds are shown, while time itself is in milliseconds.
        mTotalTime = time/1000;

        mChangePuncher = new CountDownTimer(time, speed) {
            public void onTick(long millisUntilFinished) {

                double roll = Math.random();

                if(roll<RandomCoef){
                    tempmode = 0;
                }
                else
                {
                    // Math.random()*2+1 truncates to 1 or 2 with equal odds, giving a duck or a
                    // dog.
                    tempmode = (int)(Math.random() * 2 + 1);
                }
                ChangeXY(tempmode);
            }

            // CountLive also calls this directly when lives run out, so it only removes views that
            // are still attached.
            public void onFinish() {
                if (mButton.getParent()!=null)
                    mLay.removeView(mButton);
                if (mLive.getParent()!=null)
                    mLay.removeView(mLive);
                // The cast drops any fraction. Before this line GetTempScore stays 0.
                TempScore = (int)RealTimeScore;
                mLay.removeView(mTextScore);
                mLay.removeView(mTextTimer);
                ((Activity)context).finish();
            }
        }.start();

        // Runs one second past the round and ticks every second to drive mTotalTime and the timer
        // text.
        mChangeTimer = new CountDownTimer(time + 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                mTotalTime = mTotalTime - 1;
                mTextTimer.setText(""+mTotalTime);
            }

            public void onFinish() {

            }
        }.start();
    }

    private void ChangeXY(int ModeButton) {

        // A new target clears any red flash left from hitting a duck.
        Flash(false);

        if (mButton.getParent()!=null)
            mLay.removeView(mButton);

        switch (ModeButton){
            case 0: mButton.setImageResource(R.drawable.hunter);
                    mMode = 0;
                    CountLive(1);
                    break;
            case 1: mButton.setImageResource(R.drawable.duck);
                    mMode = 1;
                    CountLive(0);
                    break;
            case 2: mButton.setImageResource(R.drawable.dog);
                    mMode = 2;
                    CountLive(1);
                    break;
        }

        if(mButton.getVisibility()==View.INVISIBLE)
            mButton.setVisibility(View.VISIBLE);

        mButton.setX(random.nextInt(mX));
        mButton.setY(random.nextInt(mY));

        // After lives reach -1 the target is no longer added, so nothing can be touched once the
        // round is over.
        if(mTempLive>=0)
            mLay.addView(mButton);
    }

    public int GetTempScore(){
        return TempScore;
    }

    /**
     * Exceptions are printed and ignored, for example when a timer was never created because
     * StartPuncher has not run yet.
     */
    public void StopAll(){
        try {
            StopSound();
            mChangePuncher.cancel();
            mChangeTimer.cancel();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void StopSound() {
        if(mSoundModeOn)
        mSoundPool.release();
    }

    /**
     * Shows the icon for the current lives, then subtracts the charge for this appearance (1 for
     * hunter and dog, 0 for duck). Starting from 3, three missed hunters or dogs take lives
     * 3→2→1→0, and the fourth appearance ends the round. Above 3 lives no case matches and the
     * icon is left unchanged.
     */
    public void CountLive(int CountLive){

        // Zero lives end the round here, before this appearance is charged; the lives are then
        // gone, and neither the icon nor the target is shown again.
        if(mTempLive == 0) {
            mChangePuncher.onFinish();
            mTempLive = -1;
            return;
        }

        switch (mTempLive){
            case 0: mLive.setImageResource(R.drawable.live0);
                // Removing and re-adding the icon puts it last among the children, so it is drawn
                // above the other views.
                mLay.removeView(mLive);
                mLay.addView(mLive);
                break;
            case 1: mLive.setImageResource(R.drawable.live1);
                mLay.removeView(mLive);
                mLay.addView(mLive);
            break;
            case 2: mLive.setImageResource(R.drawable.live2);
                mLay.removeView(mLive);
                mLay.addView(mLive);
            break;
            case 3: mLive.setImageResource(R.drawable.live3);
                mLay.removeView(mLive);
                mLay.addView(mLive);
            break;
        }
        mTempLive = mTempLive - CountLive;
    }

    /**
     * The parent checks stop the overlay from being added twice or removed when absent. Adding a
     * view that already has a parent would throw.
     */
    private void Flash(boolean TypeFlash) {
        if(TypeFlash && mFlashLay.getParent()==null){
            mLay.addView(mFlashLay);
        }

        if(!TypeFlash && mFlashLay.getParent()!=null){
            mLay.removeView(mFlashLay);
        }
    }
}
