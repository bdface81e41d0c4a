/*
 * Torch screen with a power button, a settings button and a battery gauge, built on
 * LanternActivity, whose lantern field drives the light. The power button flips isOn, swaps its
 * image, keeps the screen on only while lit, and forwards the state to lantern when one exists. A
 * battery receiver, registered in onCreate and removed in onDestroy, updates a percent label and
 * the weight of a bar image. On the first resume a simulated tap lights the lamp; later resumes
 * restore isOn.
 */
package pl.weldevo.bestflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import pl.weldevo.netigenapi.MarketUtils;

public class FlashLightActivity extends LanternActivity {

    public SharedPreferences prefs;
    ImageView settingsButton;
    ImageView powerButton;

    Drawable powerOnDrawable;
    Drawable powerOffDrawable;

    private TextView batteryText;
    private ImageView batteryImage;

    private int adHeight;
    private int screenHeight;

    /**
     * Single source for the button image, the keep-screen-on flag and the lantern's state.
     */
    boolean isOn = false;
    /** Set by the first resume, whose simulated tap turns the lamp on. */
    private boolean resumedBefore;

    /**
     * Treats EXTRA_LEVEL as a percent and falls back to 0 if it is missing. Level 42 shows "42%"
     * and gives the bar weight 0.42. The cast requires the bar's parent to be a LinearLayout.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            int batteryLevel=intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
            batteryText.setText(batteryLevel + "%");
            LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) batteryImage.getLayoutParams();
            params.weight = batteryLevel * 0.01f;
            batteryImage.setLayoutParams(params);
        }
    };


    private void setClickListeners() {

        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state, so the first-resume tap in onResume turns the lamp
                // on from its initial off state.
                isOn = !isOn;
                if (isOn) {

                    powerButton.setImageDrawable(powerOnDrawable);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {

                    powerButton.setImageDrawable(powerOffDrawable);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // lantern comes from LanternActivity and may be null; then only the button image
                // and the screen flag change.
                if (lantern != null) {
                    lantern.setOn(isOn);
                }
            }
        });

        final FlashLightActivity flashActivity = this;

        // currentActivity is set before the intent is built, because the intent takes it as its
        // context.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity.currentActivity=flashActivity;
                Intent myIntent = new Intent(MenuActivity.currentActivity, MenuActivity.class);
                FlashLightActivity.this.startActivity(myIntent);
            }
        });
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.flash_layout;
    }

    public void buttonClick(View v) {
        String value = (String) v.getTag();
        switch (value) {
            case "RateUsYes":
                MarketUtils.openMarketPage(this, getPackageName());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;

        prefs=getSharedPreferences("settings", MODE_PRIVATE);

        batteryText = (TextView) findViewById(R.id.bateryTxt);
        batteryImage = (ImageView) findViewById(R.id.bateryImg);

        // The label text is 4% of the screen height in pixels: a 1920 px screen gives 76.8 px.
        float sz = screenHeight * 0.4f * 0.2f * 0.5f;

        batteryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,sz);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the gauge is filled as soon as the
        // receiver is registered.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Both images are loaded once here, so clicks only swap references.
        powerOnDrawable = getResources().getDrawable(R.drawable.power2_on);
        powerOffDrawable = getResources().getDrawable(R.drawable.power2_off);

        settingsButton = (ImageView) findViewById(R.id.settsBut);
        powerButton = (ImageView) findViewById(R.id.powerBut);
        // Called after both buttons are bound, since setClickListeners uses them.
        setClickListeners();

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
        // Unregistered before super.onDestroy, pairing the registration made in onCreate.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume simulates a tap, which turns the lamp on. The lantern's onResume has just
        // lit the torch, so a later resume gives it back the state the user left.
        if (!resumedBefore) {
            resumedBefore = true;
            powerButton.performClick();
        } else if (lantern != null) {
            lantern.setOn(isOn);
        }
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
