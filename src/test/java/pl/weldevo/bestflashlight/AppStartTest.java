/*
 * Boots the app through the launcher entry that the manifest declares, then checks which light
 * screen the splash hands on to and what it stores as "appMode". launch() chains two starts: first
 * the splash, which must finish itself, then whatever intent it started. SettingsTest reuses
 * launch() to check the stored default source.
 */
package pl.weldevo.bestflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the launcher activity named in the manifest, then the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Activity start(Intent intent) throws Exception {
        // Builds the activity named by the intent's component and passes the intent along, so its
        // extras and data reach the screen.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the launcher activity and returns the screen that it opened. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // A finishing splash shows that it handed off rather than staying on screen.
        assertTrue(splash.isFinishing());
        return start(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startsTheApp() throws Exception {
        Activity screen = launch();
        System.out.println("The app opened " + screen.getClass().getName());
        // No "loadAct" is stored, so the splash falls back to code 2, the screen light. With no
        // camera-flash feature reported, it stores appMode 1.
        assertEquals(ScreenLightActivity.class, screen.getClass());
        assertEquals(1, context.getSharedPreferences("settings", 0).getInt("appMode", -1));
    }

    @Test
    public void startOpensTheStoredLightSourceAndNotesTheFlash() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        context.getSharedPreferences("settings", 0).edit().putInt("loadAct", 3).commit();
        // Code 3 picks the third entry of the splash's list, the train light. With the flash
        // feature present, appMode becomes 0.
        assertEquals(TrainLightActivity.class, launch().getClass());
        assertEquals(0, context.getSharedPreferences("settings", 0).getInt("appMode", -1));
    }
}
