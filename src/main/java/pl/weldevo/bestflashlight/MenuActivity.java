/*
 * Shows the main menu of light modes, hides entries according to saved settings, and routes every
 * tap through an interstitial ad before the chosen screen opens. onCreate loads the "settings"
 * preferences and appMode, binds the buttons and rows, wires their listeners, then applies
 * visibility. It then sizes the ad container to a banner's height and asks for camera and storage
 * permissions. The flash and strobe entries ignore taps until camera permission is granted. The
 * other light screens write themselves into currentActivity before they open this menu.
 */
package pl.weldevo.bestflashlight;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;

import pl.weldevo.netigenapi.AppUtils;

public class MenuActivity extends BaseAdActivity {

    /**
     * Written by PoliceLightActivity and ScreenLightActivity with their own instance just before
     * they start this menu.
     */
    public static Activity currentActivity;

    /**
     * row1 and row2 are containers that are hidden as a whole once all three of their entries are
     * hidden. The police and settings entries take no part in either row check.
     */
    LinearLayout flashLightButton, screenLightButton,
            trainLightButton, bulbLightButton, strobLightButton,
            colorLightButton, policeLightButton, settingsButton,
            row1, row2;

    private int adHeight;
    /**
     * Loaded from the "appMode" preference, which defaults to 0. A value of 1 hides the flash and
     * strobe entries.
     */
    int appMode = 0;

    public SharedPreferences prefs;

    /**
     * If camera is missing, camera and storage are asked for together. If only storage is missing,
     * storage alone is asked for. If both are granted, nothing happens. Both requests use request
     * code 0.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Both in one request: a second request while the first is pending would be dropped.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Gates the flash and strobe entries.
     */
    private boolean hasCameraPermission() {
        return AppUtils.hasPermission(this, Manifest.permission.CAMERA);
    }

    /**
     * Hides entries whose "…Opt" preference is false and tracks them in a parallel flag array, so
     * the row checks do not have to query views. Every preference defaults to true, so a missing
     * key keeps its entry. The method only ever sets GONE, so calling it again cannot bring an
     * entry back. Example: appMode 1 with screenOpt false hides flash, strobe and screen; train is
     * still visible, so row1 stays.
     */
    private void applyMenuVisibility() {
        boolean[] visible = {true, true, true, true, true, true, true};
        // 0=flash, 1=screen, 2=train, 3=bulb, 4=strob, 5=color, 6=police

        if (appMode == 1) {
            flashLightButton.setVisibility(View.GONE); visible[0] = false;
            strobLightButton.setVisibility(View.GONE); visible[4] = false;
        }
        if (!prefs.getBoolean("flashOpt", true)) {
            flashLightButton.setVisibility(View.GONE); visible[0] = false;
        }
        if (!prefs.getBoolean("screenOpt", true)) {
            screenLightButton.setVisibility(View.GONE); visible[1] = false;
        }
        if (!prefs.getBoolean("trainOpt", true)) {
            trainLightButton.setVisibility(View.GONE); visible[2] = false;
        }
        if (!prefs.getBoolean("bulbOpt", true)) {
            bulbLightButton.setVisibility(View.GONE); visible[3] = false;
        }
        if (!prefs.getBoolean("strobOpt", true)) {
            strobLightButton.setVisibility(View.GONE); visible[4] = false;
        }
        if (!prefs.getBoolean("colorOpt", true)) {
            colorLightButton.setVisibility(View.GONE); visible[5] = false;
        }
        if (!prefs.getBoolean("policeOpt", true)) {
            policeLightButton.setVisibility(View.GONE); visible[6] = false;
        }
        // Example: flashOpt, screenOpt and trainOpt all false hides row1; if any one of them is
        // true, the row stays visible.
        if (!visible[0] && !visible[1] && !visible[2]) row1.setVisibility(View.GONE);
        if (!visible[3] && !visible[4] && !visible[5]) row2.setVisibility(View.GONE);
    }

    // The activity is started from the ad manager's callback
    private void launchIntent(Intent intent) {
        // The next screen starts only when the ad manager invokes this callback, and its result
        // argument is ignored. If the callback never fires, the tap opens nothing.
        getAdsManager().showInterstitialAd(result -> startActivity(intent));
    }

    @Override
    public int getLayoutId() {
        return R.layout.menu_layout;
    }

    @Override
    public boolean shouldShowAds() {
        return true;
    }

    /**
     * Each listener builds an explicit intent and passes it to launchIntent. The captured activity
     * reference is needed because this inside an anonymous listener refers to the listener.
     */
    public void setClickListeners() {
        final Activity activity = this;

        screenLightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScreenLightActivity.class);
                launchIntent(intent);
            }
        });

        flashLightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns silently without camera permission and does not ask again. The request
                // is made only from onCreate.
                if (!hasCameraPermission()) return;
                Intent intent = new Intent(activity, FlashLightActivity.class);
                launchIntent(intent);
            }
        });

        trainLightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TrainLightActivity.class);
                launchIntent(intent);
            }
        });

        bulbLightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BulbLightActivity.class);
                launchIntent(intent);
            }
        });

        strobLightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same camera gate as the flash entry.
                if (!hasCameraPermission()) return;
                Intent intent = new Intent(activity, StrobLightActivity.class);
                launchIntent(intent);
            }
        });

        colorLightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ColorLightActivity.class);
                launchIntent(intent);
            }
        });

        policeLightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PoliceLightActivity.class);
                launchIntent(intent);
            }
        });

        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingsActivity.class);
                launchIntent(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // prefs and appMode must be set before applyMenuVisibility runs, because it reads both.
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        appMode = prefs.getInt("appMode", 0);

        flashLightButton = (LinearLayout) this.findViewById(R.id.menu_latarka_flash);
        screenLightButton = (LinearLayout) this.findViewById(R.id.menu_latarka);
        trainLightButton = (LinearLayout) this.findViewById(R.id.menu_swiatla);
        bulbLightButton = (LinearLayout) this.findViewById(R.id.menu_zarowka);
        strobLightButton = (LinearLayout) this.findViewById(R.id.menu_stroboskop);
        colorLightButton = (LinearLayout) this.findViewById(R.id.menu_kolorowe_swiatla);
        policeLightButton = (LinearLayout) this.findViewById(R.id.menu_swiatla_policyjne);
        settingsButton = (LinearLayout) this.findViewById(R.id.menu_ustawienia);
        row1 = (LinearLayout) this.findViewById(R.id.menu_row1);
        row2 = (LinearLayout) this.findViewById(R.id.menu_row2);

        // Listeners and visibility are applied only after every view field has been looked up,
        // since both dereference those fields.
        setClickListeners();
        applyMenuVisibility();

        // The ad container takes the banner's height and fills the full width.
        adHeight = AdSize.BANNER.getHeightInPixels(this);
        RelativeLayout adsLayout = (RelativeLayout) this
                .findViewById(R.id.adsLayout);
        LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                adHeight);

        adsLayout.setGravity(Gravity.TOP);
        adsLayout.setLayoutParams(pms);

        // Runs last, after the menu is fully set up.
        requestPermissions();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
