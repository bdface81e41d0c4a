/*
 * Full-screen coloured light with a bulb image, driven by touch on the root layout. A press
 * records its start point and the current window brightness. Moves, handled at most every 50 ms,
 * do two things: a horizontal travel past 70 px starts one colour fade per press, and the vertical
 * position picks one of 20 levels. That level sets both the window brightness and the bulb's
 * opacity. Fades run on a background thread that posts each step to the UI thread through handler,
 * and the ready flag blocks a new fade until the current one ends.
 */
package pl.weldevo.bestflashlight;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import pl.weldevo.bestflashlight.utils.ImageViewUtils;
import pl.weldevo.netigenapi.MarketUtils;

public class BulbLightActivity extends BaseAdActivity implements View.OnTouchListener{

    public SharedPreferences prefs;
    ImageView bulbImage;

    @Override
    public boolean shouldShowAds() {
        return false;
    }

    ImageView settingsButton;

    /**
     * Holds 1 minus the window brightness, read on each press; it places the press point inside
     * the 300 px drag range in onTouch.
     */
    float brightness = 0.5f;
    /**
     * Last level applied by onTouch, in 1..20; a level is only applied when it differs from this
     * one.
     */
    int levelIndex = 1;
    /**
     * Row of colorTable used by the next fade; it cycles through 0..11, one value per row of
     * colorTable and channelMix.
     */
    int colorIndex = 0;

    float touchStartX;
    float touchStartY;
    float touchX;
    float touchY;

    RelativeLayout rootLayout;

    /**
     * Created while the activity is built on the UI thread, so runnables posted from the fade
     * thread run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * False while a fade thread runs; that thread sets it back when its loop ends, so swipes made
     * during a fade are ignored.
     */
    private boolean ready = true;
    /**
     * Set on each press and cleared by the first colour change, so one press starts at most one
     * fade.
     */
    boolean gestureArmed;

    /**
     * Returns the window's brightness in 0..1, which onTouch uses to line up the drag range with
     * the current level.
     */
    private float getScreenBrightness() {
        float value = getWindow().getAttributes().screenBrightness;
        // A negative value means no override: the window follows the system setting (0..255).
        return value < 0 ? Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f : value;
    }

    // Maps a position between a and b to one of 20 brightness levels.
    private int computeLevel(float a, float b, float steerByY) {
        int level;
        // Each of the 20 levels covers one twentieth of the span from a to b.
        float step = (b - a) / 20;
        if (steerByY <= a){
            return 1;
        }
        if (steerByY >= b){
            return 20;
        }
        // Counts steps until a + level*step reaches the position, which rounds (steerByY - a) /
        // step up. The check above guarantees the first pass, so the result is 1..20. Example: a =
        // 100, b = 400, step 15, y = 130: levels 0 and 1 advance, level 2 fails 130 > 130, and 2
        // is returned.
        for(level = 0; (steerByY>(level*step)+a && steerByY <b); level++){}
        Log.v("calcKram", "calc lvl: >> " + level);
        return level;
    }

    /**
     * Overrides the brightness of this window only, in 0..1.
     */
    private void setScreenBrightness(float newBright) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = newBright;
        getWindow().setAttributes(lp);
    }

    /**
     * Per-channel direction of each fade, one row per colorTable row, in R, G, B order: 2 moves
     * the channel by the full sweep, 1 by half, 0 holds it, and negative values move it down.
     */
    private int[][] channelMix = {{-2,2,0},{0,-2,2},{2,2,-2},{-2,0,2},{2,-2,0},{0,1,-2},{-2,1,1},{2,-2,0},{-1,2,-1},{-1,-1,2},{1,-1,0},{1,0,-2}};

    /**
     * Runs 64 steps (sweeper 0, 4, ..., 252) about 10 ms apart on a new thread, so a fade lasts at
     * least 640 ms. An interrupt ends the loop early; either way ready is set again so the next
     * swipe can start a fade.
     */
    private void fadeColor(final int key, final int baseRed, final int baseGreen, final int baseBlue, final boolean transitionDirection){
        new Thread() {
            public void run() {
                for (int sweeper = 0; sweeper < 0xFF; sweeper += 4) {
                    final int r = channelValue(key, 0, sweeper,baseRed,transitionDirection);
                    final int g = channelValue(key, 1, sweeper,baseGreen,transitionDirection);
                    final int b = channelValue(key, 2, sweeper,baseBlue,transitionDirection);
                    // Views may only be changed on the UI thread, hence the post instead of a
                    // direct call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.setBackgroundColor(Color.argb(255, r,g,b));
                        }
                    });
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
                ready = true;
            }
        }.start();
    }

    /**
     * Start colour of each fade as R, G, B in 0..255. With direction true, each fade ends near the
     * next row: row 0 with mix {-2,2,0} ends at (3, 252, 0), close to row 1's green, and row 11
     * ends at (254, 0, 3), near row 0's red.
     */
    private int[][] colorTable = {
            {0xFF,0,0},
            {0,0xFF,0},
            {0,0,0xFF},
            {0xFF,0xFF,0},
            {0,0xFF,0xFF},
            {0xFF,0,0xFF},
            {0xFF,0x80,0},
            {0,0xFF,0x80},
            {0xFF,0,0x80},
            {0x80,0xFF,0},
            {0,0x80,0xFF},
            {0x80,0,0xFF}
    };

    private void showColor(int key,boolean transitionDirection){
        final int baseRed = colorTable[key][0];
        final int baseGreen = colorTable[key][1];
        final int baseBlue = colorTable[key][2];
        fadeColor(key,baseRed,baseGreen,baseBlue,transitionDirection);
    }

    /**
     * Gives one channel at sweep position param. The mode comes from channelMix and is negated
     * when transitionDirection is false. Example: row 0 red, base 255, mode -2, param 100 gives
     * 155. With direction true, every row keeps each channel inside 0..255.
     */
    private int channelValue(int key, int channel, int param,int base, boolean transitionDirection){
        int mode = channelMix[key][channel];
        if(!transitionDirection){
            mode=-mode;
        }
        if(mode==1){
            return base+param/2;
        }else if(mode==-1){
            return base-param/2;
        }else if(mode==0){
            return base;
        }else if(mode==2){
            return base+param;
        }else if(mode==-2){
            return base-param;
        }
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bulb_layout;
    }

    /**
     * Views routed here need a String tag, since a null tag makes the switch throw; tags other
     * than RateUsYes do nothing.
     */
    public void buttonClick(View v) {
        String value = (String)v.getTag();
        switch (value){
            case "RateUsYes":
                MarketUtils.openMarketPage(this, getPackageName());
                break;
        }
    }

    private int adHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefs=getSharedPreferences("settings", MODE_PRIVATE);

        rootLayout = (RelativeLayout)findViewById(R.id.rootLay);
        // The whole root receives the gestures handled by onTouch.
        rootLayout.setOnTouchListener(this);
        bulbImage = (ImageView)findViewById(R.id.bulbImg);
        settingsButton = (ImageView)findViewById(R.id.settings);
        final BulbLightActivity bulbActivity = this;

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MenuActivity.currentActivity is set first because the intent below takes it as
                // its context.
                MenuActivity.currentActivity= bulbActivity;
                Intent myIntent = new Intent(MenuActivity.currentActivity, MenuActivity.class);
                BulbLightActivity.this.startActivity(myIntent);
            }
        });
        // Starts at red, the first row of colorTable, so the first fade begins from the colour
        // already on screen.
        rootLayout.setBackgroundColor(Color.RED);

        // The ad container gets a standard banner's height in pixels for this device and is pinned
        // to the top.
        adHeight = AdSize.BANNER.getHeightInPixels(this);

        RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.adsLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                adHeight );
        adsLayout.setGravity(Gravity.TOP);
        adsLayout.setLayoutParams(params);

    }

    private void setBulbAlpha(float i){
        ImageViewUtils.setViewAlpha(bulbImage,i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen stays on only while this activity is in the foreground, from onResume to
        // onPause.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private long lastMoveTime;
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A press arms one colour change and reads the brightness. The inverse is stored because
        // lower positions give higher levels and a dimmer screen.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
                touchStartX = event.getX();
                touchStartY = event.getY();
                brightness=1-getScreenBrightness();
                gestureArmed = true;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // Moves arriving within 50 ms of the last handled one are dropped.
            if(System.currentTimeMillis()-lastMoveTime>50) {
                lastMoveTime = System.currentTimeMillis();
                touchX = event.getX();
                touchY = event.getY();

                //swipe right
                if ((touchX - touchStartX) > 70) {
                    // Horizontal travel beyond 70 px from the press point. Together, gestureArmed
                    // and ready allow one fade per press and none while another runs.
                    if (gestureArmed) {
                        if(ready) {
                            gestureArmed = false;
                            ready = false;
                            showColor(colorIndex,true);
                            colorIndex++;
                            if (colorIndex > 11) {
                                colorIndex = 0;
                            }
                        }
                    }
                }
                //swipe left
                if ((touchX - touchStartX) < -70) {
                    // Like a right swipe, this runs the forward fade from colorIndex and advances
                    // it, wrapping after 11; only the sign of the travel differs.
                    if (gestureArmed) {
                        if(ready) {
                            gestureArmed = false;
                            ready = false;
                            showColor(colorIndex,true);
                            colorIndex++;
                            if (colorIndex > 11) {
                                colorIndex = 0;
                            }
                        }
                    }
                }
                // The 300 px range starts brightness*300 above the press, so the press point sits
                // at the current level. Example: window 0.75 gives brightness 0.25 and range
                // startY-75..startY+225 with step 15. The press is at level 5, which maps back to
                // window 0.75; dragging down raises the level and dims the screen.
                int sweep = computeLevel((touchStartY-(brightness*300)), (touchStartY+((1-brightness)*300)), touchY);
                if (sweep != levelIndex) {

                    // Levels map to 0.05..1 in steps of 0.05; the guards keep the target strictly
                    // between 0 and 1.
                    float targetBrightness = sweep * 0.05f;
                    if (targetBrightness == 0f) {
                        targetBrightness = 0.01f;
                    }
                    if (targetBrightness == 1f) {
                        targetBrightness = 0.99f;
                    }
                    setScreenBrightness(1 - targetBrightness);
                    // The bulb's opacity follows the window brightness, so the bulb fades with the
                    // screen.
                    setBulbAlpha(1 - targetBrightness);
                    levelIndex = sweep;
                 }
            }
        }

        // Returning true consumes the press, so the root keeps receiving the move events of the
        // same gesture.
        return true;
    }
}
