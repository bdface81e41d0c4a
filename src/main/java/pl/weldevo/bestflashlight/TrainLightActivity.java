/*
 * Two-lamp alternating screen. A background thread posts runnables to a main-thread Handler, and
 * these swap the top and bottom image views between the on and off drawables. Blinking starts in
 * onCreate and runs until onDestroy interrupts the thread, so it keeps going across pause and
 * resume. Each resume saves the window brightness, forces full brightness and keeps the screen on;
 * each pause restores the saved value and clears the flag.
 */
package pl.weldevo.bestflashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import pl.weldevo.netigenapi.MarketUtils;

public class TrainLightActivity extends BaseAdActivity {

    public SharedPreferences prefs;
    /**
     * Created in onCreate on the main thread, so the runnables posted by the worker run on the UI
     * thread, where the image views may be changed.
     */
    Handler handler;
    Drawable lightOnDrawable;
    Drawable lightOffDrawable;
    /**
     * Picks which task the worker posts next. Only the worker flips it, after each post.
     */
    boolean lightOn = true;
    ImageView topLightView;
    ImageView bottomLightView;

    /**
     * Window brightness captured at resume. If it was BRIGHTNESS_OVERRIDE_NONE (-1), restoring it
     * hands brightness back to the system setting.
     */
    float originalBrightness;

    Thread blinkingThread;

    ImageView settingsButton;

    private int adsHeight;

    private float readScreenBrightness()
    {
        return getWindow().getAttributes().screenBrightness;
    }

    // Alternates the top and bottom lights every 1.2 seconds after a one second delay.
    private void startBlinking(){

        // lightOnTask lights the bottom lamp and darkens the top one. lightOffTask does the
        // reverse.
        final Runnable lightOnTask = new Runnable() {
            public void run() {
                topLightView.setImageDrawable(lightOffDrawable);
                bottomLightView.setImageDrawable(lightOnDrawable);
            }
        };

        final Runnable lightOffTask = new Runnable() {
            public void run() {
                topLightView.setImageDrawable(lightOnDrawable);
                bottomLightView.setImageDrawable(lightOffDrawable);
            }
        };

        // After 1 s the state flips every 1.2 s, so one full cycle takes 2.4 s. An interrupt, sent
        // when the screen is destroyed, ends the thread.
        blinkingThread  = new Thread(new Runnable() {
            public void run() {

                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // Closed during this first wait: blinking never begins.
                    return;
                }

                while(true)
                {
                    // lightOn starts true, so the first post, about 1 s after start, lights the
                    // bottom lamp. The top lamp follows 1.2 s later.
                    handler.post(lightOn ? lightOnTask : lightOffTask);

                    lightOn = !lightOn;

                    try
                    {
                        Thread.sleep(1200);
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }
            }
        });
        blinkingThread.start();
    }

    /**
     * Changes only this window's brightness. 1.0f is full, and the value is applied by writing the
     * attributes back.
     */
    private void setScreenBrightness(float brightness)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.train_layout;
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }

    public void buttonClick(View view) {
        switch ((String) view.getTag()) {
            case "RateUsYes":
                MarketUtils.openMarketPage(this, getPackageName());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.prefs = getSharedPreferences("settings", MODE_PRIVATE);

        topLightView = (ImageView) findViewById(R.id.topLight);

        bottomLightView = (ImageView) findViewById(R.id.botLight);

        handler = new Handler();
        lightOnDrawable = getResources().getDrawable(R.drawable.swiatlo_on);
        lightOffDrawable = getResources().getDrawable(R.drawable.swiatlo_off);

        settingsButton = (ImageView) findViewById(R.id.settings);

        final Activity activity = this;
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuActivity.currentActivity = activity;
                Intent i = new Intent(activity, MenuActivity.class);
                startActivity(i);
            }
        });

        // Started here rather than in onResume, so one thread serves the whole life of the
        // activity.
        startBlinking();

        adsHeight = AdSize.BANNER.getHeightInPixels(this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.adsLayout);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                adsHeight);
        rl.setGravity(Gravity.TOP);
        rl.setLayoutParams(rlp);
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the worker's sleep and ends its loop.
        blinkingThread.interrupt();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores the value saved in onResume, so full brightness applies only while this screen
        // is in front.
        setScreenBrightness(originalBrightness);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read before the override so that onPause can put it back.
        originalBrightness = readScreenBrightness();
        setScreenBrightness(1.0f);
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
}
