package pl.weldevo.bestflashlight.loader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import pl.weldevo.bestflashlight.BulbLightActivity;
import pl.weldevo.bestflashlight.ColorLightActivity;
import pl.weldevo.bestflashlight.FlashLightActivity;
import pl.weldevo.bestflashlight.PoliceLightActivity;
import pl.weldevo.bestflashlight.ScreenLightActivity;
import pl.weldevo.bestflashlight.StrobLightActivity;
import pl.weldevo.bestflashlight.TrainLightActivity;

/**
 * The app's start. It stores "appMode" (0 with a camera flash, 1 without, which hides flash and
 * strobe) and opens the light source stored as "loadAct" by the settings screen.
 */
public class SplashActivity extends Activity {

    // "loadAct" codes 1 flash, 2 screen, 3 train, 4 bulb, 5 strob, 6 color, 7 police.
    private static final Class<?>[] LIGHT_SCREENS = {FlashLightActivity.class,
            ScreenLightActivity.class, TrainLightActivity.class, BulbLightActivity.class,
            StrobLightActivity.class, ColorLightActivity.class, PoliceLightActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        prefs.edit().putInt("appMode", hasFlash ? 0 : 1).commit();

        // The screen light when no source is stored.
        startActivity(new Intent(this, LIGHT_SCREENS[prefs.getInt("loadAct", 2) - 1]));
        finish();
    }
}
