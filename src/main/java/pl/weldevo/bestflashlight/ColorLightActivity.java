/*
 * Full-screen coloured light driven by touch on a LinearLayout root. A press records its start
 * point and the current window brightness. Moves, handled at most every 50 ms, start one colour
 * fade per press once the horizontal travel passes 70 px, and use the vertical position to choose
 * one of 20 window brightness levels. Each fade runs on its own thread and posts every step to the
 * UI thread through handler. The ready flag keeps a second fade from starting until the first has
 * finished, and the screen stays on only while the activity is resumed.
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

import pl.weldevo.netigenapi.MarketUtils;

public class ColorLightActivity extends BaseAdActivity implements View.OnTouchListener{

    public SharedPreferences prefs;

    @Override
    public boolean shouldShowAds() {
        return false;
    }

    LinearLayout rootLayout;
    ImageView settingsButton;

    /**
     * Stores 1 minus the window brightness, read on each press, so the drag range in onTouch
     * starts at the current level.
     */
    float brightness = 0.5f;
    /**
     * Level last applied, in 1..20; only a different level changes the window.
     */
    int levelIndex = 1;
    /**
     * Next colorTable row to fade from; wraps from 11 back to 0, matching the 12 rows of
     * colorTable and channelMix.
     */
    int colorIndex = 0;

    float touchStartX;
    float touchStartY;
    float touchX;
    float touchY;

    /**
     * Bound to the UI thread on which the activity is created, so the fade thread can hand
     * background changes to it.
     */
    Handler handler = new Handler();
    /**
     * Cleared when a fade starts and set again by the fade thread at its end, so overlapping fades
     * cannot start.
     */
    private boolean ready = true;
    /**
     * Armed by each press and disarmed by the colour change it triggers, so a press causes at most
     * one fade.
     */
    boolean gestureArmed;

    /**
     * Gives the window's brightness as 0..1, used to place the drag range.
     */
    private float getScreenBrightness() {
        float value = getWindow().getAttributes().screenBrightness;
        // A negative value means no override: the window follows the system setting (0..255).
        return value < 0 ? Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f : value;
    }

    // Maps a position between a and b to one of 20 brightness levels.
    private int computeLevel(float a, float b, float steerByY) {
        int level;
        // The span from a to b is split into 20 equal steps.
        float step = (b - a) / 20;
        // Positions at or beyond either end clamp to level 1 or 20.
        if (steerByY <= a){
            return 1;
        }
        if (steerByY >= b){
            return 20;
        }
        // Advances while the position lies beyond a + level*step, which rounds (steerByY - a) /
        // step up to 1..20. Example: a = 0, b = 300, step 15, y = 31: levels 0, 1 and 2 advance,
        // then 31 > 45 fails, giving 3.
        for(level = 0; (steerByY>(level*step)+a && steerByY <b); level++){}
        Log.v("calcKram", "calc lvl: >> " + level);

        return level;
    }

    /**
     * Sets only this window's brightness, 0..1, not the system setting.
     */
    private void setScreenBrightness(float newBright) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = newBright;
        getWindow().setAttributes(lp);
    }

    /**
     * One row per colorTable row, values for R, G and B: 2 or -2 shift the channel by the full
     * sweep, 1 or -1 by half, and 0 keeps it.
     */
    private int[][] channelMix = {{-2,2,0},{0,-2,2},{2,2,-2},{-2,0,2},{2,-2,0},{0,1,-2},{-2,1,1},{2,-2,0},{-1,2,-1},{-1,-1,2},{1,-1,0},{1,0,-2}};

    /**
     * Steps sweeper through 0, 4, ..., 252, 64 steps about 10 ms apart, posting each colour to the
     * UI thread. An interrupt stops the loop early, and ready is set in both cases so swipes work
     * again.
     */
    private void fadeColor(final int key, final int baseRed, final int baseGreen, final int baseBlue, final boolean transitionDirection){
        new Thread() {
            public void run() {
                for (int sweeper = 0; sweeper < 0xFF; sweeper += 4) {
                    final int r = channelValue(key, 0, sweeper,baseRed,transitionDirection);
                    final int g = channelValue(key, 1, sweeper,baseGreen,transitionDirection);
                    final int b = channelValue(key, 2, sweeper,baseBlue,transitionDirection);
                    // The background must be changed on the UI thread, not this worker thread.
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
     * Start colour for each row, in R, G, B from 0 to 255. Fading forward from a row ends close to
     * the next one: row 1 green with mix {0,-2,2} ends at (0, 3, 252), near row 2's blue.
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

    /**
     * Only colorTable and channelMix decide the fade started here.
     */
    private void showColor(int key,boolean transitionDirection){
        final int color = colorForIndex(key);
        final int base = rootLayout.getDrawingCacheBackgroundColor();

        final int baseRed = colorTable[key][0];
        final int baseGreen = colorTable[key][1];
        final int baseBlue = colorTable[key][2];
        fadeColor(key,baseRed,baseGreen,baseBlue,transitionDirection);
    }

    /**
     * Returns one channel at sweep position param, with the channelMix mode negated when
     * transitionDirection is false. Example: row 1 blue, base 0, mode 2, param 120 gives 120. In
     * the forward direction, every row keeps all channels within 0..255.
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

    /**
     * Maps 0..6 to white, red, green, blue, yellow, cyan and magenta; any other index, including
     * 7..11, gives white.
     */
    private int colorForIndex(int index){
        int color = Color.WHITE;
        switch (index){
            case 0: color = Color.WHITE;
                break;
            case 1: color = Color.RED;
                break;
            case 2: color = Color.GREEN;
                break;
            case 3: color = Color.BLUE;
                break;
            case 4: color = Color.YELLOW;
                break;
            case 5: color = Color.CYAN;
                break;
            case 6: color = Color.MAGENTA;
                break;
        }
        return color;
    }


    @Override
    public int getLayoutId() {
        return R.layout.color_layout;
    }

    /**
     * The clicked view must carry a String tag, because switching on a null String throws; any tag
     * but RateUsYes is ignored.
     */
    public void buttonClick(View v) {
        String value = (String)v.getTag();
        switch (value){
            case "RateUsYes":
                MarketUtils.openMarketPage(this,getPackageName());
                break;
        }
    }

    private int adHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        prefs=getSharedPreferences("settings", MODE_PRIVATE);

        rootLayout = (LinearLayout)findViewById(R.id.rootLay);
        // Gestures anywhere on the root go to onTouch.
        rootLayout.setOnTouchListener(this);
        settingsButton = (ImageView)findViewById(R.id.settings);
        final ColorLightActivity colorActivity = this;

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the intent is built, because the intent uses currentActivity as its
                // context.
                MenuActivity.currentActivity= colorActivity;
                Intent myIntent = new Intent(MenuActivity.currentActivity, MenuActivity.class);
                ColorLightActivity.this.startActivity(myIntent);
            }
        });
        // Red is row 0 of colorTable, so the first fade starts from what is on screen.
        rootLayout.setBackgroundColor(Color.RED);

        // The ad container is sized to a standard banner's pixel height on this device and pinned
        // to the top.
        adHeight = AdSize.BANNER.getHeightInPixels(this);
        RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.adsLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                adHeight );
        adsLayout.setGravity(Gravity.TOP);
        adsLayout.setLayoutParams(params);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keep-screen-on is held only between onResume and onPause.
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

        // Each press re-arms a colour change and stores the inverse brightness used to anchor the
        // vertical drag.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
                touchStartX = event.getX();
                touchStartY = event.getY();

                brightness=1-getScreenBrightness();
                gestureArmed = true;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // At most one move is handled per 50 ms; the others are dropped.
            if(System.currentTimeMillis()-lastMoveTime>50) {
                lastMoveTime = System.currentTimeMillis();
                touchX = event.getX();
                touchY = event.getY();

                //swipe right
                if ((touchX - touchStartX) > 70) {
                    // A horizontal travel past 70 px, while armed and with no fade running, starts
                    // the fade from colorIndex and advances it.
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
                    // Same effect as a right swipe: the forward fade runs and colorIndex advances
                    // with wrap-around.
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
                // A 300 px range that starts brightness*300 above the press point, so the press
                // sits at the current level. Example: window 0.4 gives brightness 0.6, range
                // startY-180..startY+120, and level 12 at the press, which maps back to window
                // 0.4. Moving down dims the screen.
                int sweep = computeLevel((touchStartY-(brightness*300)), (touchStartY+((1-brightness)*300)), touchY);
                if (sweep != levelIndex) {

                    // Level times 0.05 gives 0.05..1; the guards keep it strictly inside 0..1
                    // before it is inverted.
                    float targetBrightness = sweep * 0.05f;
                    if (targetBrightness == 0f) {
                        targetBrightness = 0.01f;
                    }
                    if (targetBrightness == 1f) {
                        targetBrightness = 0.99f;
                    }
                    setScreenBrightness(1 - targetBrightness);
                    levelIndex = sweep;
                }
            }
        }

        // Consuming the press keeps the following move events coming to this listener.
        return true;
    }
}
