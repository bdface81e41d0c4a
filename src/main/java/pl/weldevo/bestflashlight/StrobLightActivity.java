/*
 * Strobe screen built on LanternActivity. Each resume starts a new worker thread that switches the
 * torch with delays read from two vertical bars. Each pause interrupts that thread and clears
 * keep-screen-on. The settings icon stores this activity in MenuActivity.currentActivity and opens
 * the menu without finishing this screen.
 */
package pl.weldevo.bestflashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import pl.weldevo.netigenapi.MarketUtils;

/**
 * Strobe screen. A worker thread turns the torch on and off in turn, and the timing comes from two
 * vertical bars.
 */
public class StrobLightActivity extends LanternActivity {
    public SharedPreferences prefs;

    ImageView settingsButton;

    /**
     * onDurationBar times the lit phase and offDurationBar the dark phase. Both are read on every
     * cycle, so a change applies from the next phase.
     */
    VerticalSeekBar onDurationBar;
    VerticalSeekBar offDurationBar;

    /**
     * Replaced by a new thread on every resume and interrupted on every pause.
     */
    Thread strobThread;

    private int adsHeight;

    @Override
    public int getLayoutId() {
        return R.layout.strob_layout;
    }

    private void setClickListeners(){
        final Activity activity = this;

        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuActivity.currentActivity = activity;
                Intent i = new Intent(activity, MenuActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }

    // Toggles the torch until the thread is interrupted; the bars set the on and off durations.
    private  void startStrobing()
    {
        strobThread =  new Thread(new Runnable() {
            public void run() {

                // With no lantern (no flash) there is nothing to strobe.
                boolean started = lantern != null;

                // started only changes in the catch blocks, which also break, so the loop ends
                // only through an interrupt.
                while(started)
                {

                    lantern.enableTorchMode(true);

                    try
                    {
                        // The delay is (100 - progress) × 5 + 40 ms. Progress 0 gives 540 ms, 50
                        // gives 290 ms and 100 gives 40 ms, so a higher value makes the phase
                        // shorter.
                        Thread.sleep((100 - onDurationBar.getProgress()) * 5 + 40);
                    }
                    catch (InterruptedException e)
                    {
                        // When interrupted during either phase, the thread ends with the torch off.
                        lantern.enableTorchMode(false);
                        started = false;
                        break;
                    }

                    lantern.enableTorchMode(false);

                    try
                    {
                        Thread.sleep((100 - offDurationBar.getProgress()) * 5 + 40);
                    }
                    catch (InterruptedException e)
                    {
                        lantern.enableTorchMode(false);
                        started = false;
                        break;
                    }
                }
            }
        });

        strobThread.start();
    }

    /**
     * Only a view tagged "RateUsYes" does anything: it opens this app's own store page.
     */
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

        onDurationBar = (VerticalSeekBar) findViewById(R.id.verticalBar1);
        offDurationBar = (VerticalSeekBar) findViewById(R.id.verticalBar2);

        settingsButton = (ImageView) findViewById(R.id.settings);

        setClickListeners();

        // The banner height in pixels becomes the fixed height of adsLayout, as on the settings
        // screen.
        adsHeight = AdSize.BANNER.getHeightInPixels(this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.adsLayout);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                adsHeight);
        rl.setGravity(Gravity.TOP);
        rl.setLayoutParams(rlp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The interrupt wakes whichever sleep is running. The thread then turns the torch off and
        // exits. onResume always runs before this, so strobThread is set.
        strobThread.interrupt();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The superclass onResume has already set up the lantern and lit the torch before strobing
        // starts.
        startStrobing();
        // Keeps the display awake while strobing. onPause clears the flag.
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
