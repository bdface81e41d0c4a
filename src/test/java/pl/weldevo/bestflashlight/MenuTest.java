/*
 * Checks the menu screen: which screen each button opens, the camera-permission gate on flash and
 * strobe, the permission request, which buttons the stored settings hide, and the four-part tools
 * strip it shares with the screen light. It borrows open() and touch() from LightScreensTest and
 * reads started intents through opened().
 */
package pl.weldevo.bestflashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pl.weldevo.bestflashlight.LightScreensTest.open;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Activity intents are reported by class name and store links by their data string, so one
        // string comparison covers both. Null means nothing was started since the last read,
        // because reading takes the intent off the queue.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void buttonsOpenTheirScreensAndFlashAndStrobeNeedTheCamera() {
        MenuActivity menu = open(MenuActivity.class).get();
        menu.findViewById(R.id.menu_latarka_flash).performClick();
        menu.findViewById(R.id.menu_stroboskop).performClick();
        // Both taps come before any camera permission is granted, and neither may start anything.
        assertNull(opened(menu));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        int[] buttons = {R.id.menu_latarka_flash, R.id.menu_latarka, R.id.menu_swiatla, R.id.menu_zarowka,
                R.id.menu_stroboskop, R.id.menu_kolorowe_swiatla, R.id.menu_swiatla_policyjne, R.id.menu_ustawienia};
        Class<?>[] screens = {FlashLightActivity.class, ScreenLightActivity.class, TrainLightActivity.class,
                BulbLightActivity.class, StrobLightActivity.class, ColorLightActivity.class,
                PoliceLightActivity.class, SettingsActivity.class};
        // buttons and screens are paired by index, so a new button needs its screen at the same
        // place.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(menu));
        }
    }

    @Test
    public void menuAsksForCameraAndStorageInOneRequest() {
        MenuActivity menu = open(MenuActivity.class).get();
        // The missing permissions go out in one request; once the camera is granted, the next open
        // asks only for storage.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu = open(MenuActivity.class).get();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void hiddenSourcesLeaveTheMenuAndRowsCollapseOnlyWhenEmpty() {
        // appMode 1 means no flash, which hides flash and strobe; the three false flags turn off
        // the screen, train and bulb sources.
        app.getSharedPreferences("settings", 0).edit().putInt("appMode", 1)
                .putBoolean("screenOpt", false).putBoolean("trainOpt", false).putBoolean("bulbOpt", false).commit();
        MenuActivity menu = open(MenuActivity.class).get();
        int[] gone = {R.id.menu_row1, R.id.menu_stroboskop, R.id.menu_zarowka};
        // row2 keeps its colour and police buttons and so must stay visible, while row1 is
        // expected gone.
        int[] shown = {R.id.menu_row2, R.id.menu_kolorowe_swiatla, R.id.menu_swiatla_policyjne};
        for (int id : gone) assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        for (int id : shown) assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
    }

    /** A release in each quarter of the strip: the first opens nothing, the others a store page. */
    private static void toolsStripOpensStorePages(Activity activity) {
        View strip = activity.findViewById(R.id.toolsAds);
        String[] pages = {null, "market://details?id=pl.weldevo.notepad",
                "market://details?id=pl.weldevo.flashlight", "market://details?id=pl.weldevo.calculator"};
        for (int quarter = 0; quarter < 4; quarter++) {
            // width * (2q + 1) / 8 is the middle of quarter q; for an 800 px strip that gives 100,
            // 300, 500 and 700 px. Only a release is sent.
            LightScreensTest.touch(strip, MotionEvent.ACTION_UP, strip.getWidth() * (2 * quarter + 1) / 8f, 10);
            assertEquals(pages[quarter], opened(activity));
        }
    }

    @Test
    public void toolsStripOfTheMenuOpensStorePages() {
        toolsStripOpensStorePages(open(MenuActivity.class).get());
    }

    @Test
    public void toolsStripOfTheScreenLightOpensStorePages() {
        ScreenLightActivity screen = open(ScreenLightActivity.class).get();
        // The power tap first switches the light off, which brings the strip back from invisible,
        // as LightScreensTest checks.
        screen.findViewById(R.id.powerBut).performClick();
        toolsStripOpensStorePages(screen);
    }
}
