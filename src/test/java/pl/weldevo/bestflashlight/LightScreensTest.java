/*
 * Drives each light screen under Robolectric, opened as the menu would open it, and checks what it
 * does to the torch, the window's brightness and keep-screen-on flag, its views and the screens it
 * starts. Before every test a fake camera "0" with a flash is registered, and torch() reads its
 * torch mode back from the shadow camera manager. Light threads post their changes to the main
 * looper, so waitFor() idles that looper while polling. The open(), touch() and waitFor() helpers
 * are shared with MenuTest and SettingsTest.
 */
package pl.weldevo.bestflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/** The seven light screens, opened as the menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {

    /**
     * This is only the order in which the tests walk the screens; it is not the splash's "loadAct"
     * code order, so never index into it with a stored code.
     */
    static final Class<?>[] LIGHT_SCREENS = {FlashLightActivity.class, StrobLightActivity.class,
            ScreenLightActivity.class, TrainLightActivity.class, BulbLightActivity.class,
            ColorLightActivity.class, PoliceLightActivity.class};

    private final Context context = RuntimeEnvironment.getApplication();
    private CameraManager cameras;

    @Before
    public void addCameraWithFlash() {
        cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Marking the flash available is what lets a screen that searches the camera list find a
        // torch. flashAndStrobeWithoutAFlashStillOpen removes this camera to test the opposite
        // case.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", characteristics);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // setup() runs create, start and resume, so every returned controller holds a resumed
        // screen that can be paused, stopped or destroyed next.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    /** Lets the app's threads work, running what they post, until the condition holds or 3 s pass. */
    static boolean waitFor(BooleanSupplier condition) {
        // The condition is checked after each idle and before the deadline test, so a change
        // posted just before the 3 s run out is still seen. Polling every 10 ms gives about 300
        // passes.
        for (long end = System.currentTimeMillis() + 3000; ; ) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    private static float brightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static boolean keepsScreenOn(Activity activity) {
        // Masks out the keep-screen-on bit; the other window flags play no part here.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same moment. Dispatching through the view
        // reaches its touch listener as well as onTouchEvent, as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int colorOf(View view) {
        // The cast expects a plain colour as the background; a drawable of any other type fails
        // the test with a ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void flashLightTogglesTheTorchAndShowsTheBattery() {
        // The sticky battery broadcast is sent before the screen opens, so the level is already
        // there when the screen reads it. The 73 comes back as "73%" and as a layout weight of
        // 0.73, that is 73 / 100.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 73));
        ActivityController<FlashLightActivity> controller = open(FlashLightActivity.class);
        FlashLightActivity flash = controller.get();
        assertTrue(torch());
        assertEquals("73%", ((TextView) flash.findViewById(R.id.bateryTxt)).getText().toString());
        assertEquals(0.73f, ((LinearLayout.LayoutParams) flash.findViewById(R.id.bateryImg).getLayoutParams()).weight, 0.001f);

        ImageView power = flash.findViewById(R.id.powerBut);
        power.performClick();
        assertFalse(torch());
        assertSame(flash.powerOffDrawable, power.getDrawable());
        assertFalse(keepsScreenOn(flash));
        power.performClick();
        assertTrue(torch());
        assertTrue(keepsScreenOn(flash));

        // The torch is on when the screen stops, so the off checked next comes from the stop
        // itself, and the restart must turn it on again.
        controller.pause().stop();
        assertFalse(torch());
        // Coming back gives the torch the state the user left it in.
        controller.restart().resume();
        assertTrue(torch());
        assertSame(flash.powerOnDrawable, power.getDrawable());
        assertTrue(keepsScreenOn(flash));
    }

    @Test
    public void flashAndStrobeWithoutAFlashStillOpen() throws Exception {
        // Removing camera "0" leaves no camera with a flash, so both screens must cope without a
        // torch.
        shadowOf(cameras).removeCamera("0");
        ActivityController<FlashLightActivity> controller = open(FlashLightActivity.class);
        ImageView power = controller.get().findViewById(R.id.powerBut);
        power.performClick();
        assertSame(controller.get().powerOffDrawable, power.getDrawable());
        controller.pause().stop();

        // The strobe's thread ends at once, throwing nothing.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on the strobe's own thread would not fail the test, so the default handler
        // records it instead. The handler is put back in finally so that later tests keep the
        // usual one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
        try {
            // join(2000) returns when the thread ends or after 2 s. Only a thrown exception is
            // checked here, not whether the thread is still alive.
            open(StrobLightActivity.class).get().strobThread.join(2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(thrown.get());
    }

    @Test
    public void strobeBlinksWithThePhasesOfTheBarsAndEndsDark() throws Exception {
        ActivityController<StrobLightActivity> controller = open(StrobLightActivity.class);
        StrobLightActivity strobe = controller.get();
        VerticalSeekBar onBar = strobe.findViewById(R.id.verticalBar1);
        // Setting the off bar to 100 and then waiting first for the torch off and then on shows
        // that the thread blinks rather than holding one state.
        strobe.offDurationBar.setProgress(100);
        assertTrue(waitFor(() -> !torch()));
        assertTrue(waitFor(this::torch));

        // A drag near the top of the bar gives a high value; near the bottom, a low one.
        touch(onBar, MotionEvent.ACTION_DOWN, 5, onBar.getHeight() * 0.05f);
        // With a maximum of 100, the bar computes 100 - (int)(100 * 0.05) = 95 for a touch 5% down
        // and 100 - (int)(100 * 0.9) = 10 for one 90% down. The delta of 1 covers float rounding
        // of the height.
        assertEquals(95, onBar.getProgress(), 1);
        touch(onBar, MotionEvent.ACTION_MOVE, 5, onBar.getHeight() * 0.9f);
        assertEquals(10, onBar.getProgress(), 1);

        // Short on phases (40 ms) against long off phases (540 ms): the torch is mostly off.
        onBar.setProgress(100);
        strobe.offDurationBar.setProgress(0);
        // Waiting for an off phase first starts the sampling at a known point of the new timing.
        assertTrue(waitFor(() -> !torch()));
        int on = 0;
        // 50 samples taken 10 ms apart span about half a second. At 40 ms on in every 580 ms, the
        // torch is lit in roughly 7% of samples, about 3 or 4, so the bound of 10 leaves room for
        // timing jitter.
        for (int i = 0; i < 50; i++, Thread.sleep(10)) on += torch() ? 1 : 0;
        assertTrue("on " + on + " of 50", on < 10);

        controller.pause();
        // Pausing alone, without stop or destroy, must end the strobe thread and leave the torch
        // dark.
        strobe.strobThread.join(2000);
        assertFalse(strobe.strobThread.isAlive());
        assertFalse(torch());
    }

    @Test
    public void screenLightSwitchesOnAndOff() {
        ActivityController<ScreenLightActivity> controller = open(ScreenLightActivity.class);
        ScreenLightActivity screen = controller.get();
        View toolsAds = screen.findViewById(R.id.toolsAds);
        // Leaving the screen and coming back keeps the light on.
        controller.pause().stop().restart().resume();
        // Every check comes after the pause/stop/restart/resume cycle, so the lit state asserted
        // here is the one restored on coming back.
        assertSame(screen.screenBackgroundDrawable, screen.findViewById(R.id.rootLay).getBackground());
        // A window brightness of 1 is full brightness, overriding the system level.
        assertEquals(1f, brightness(screen), 0f);
        assertTrue(keepsScreenOn(screen));
        assertEquals(View.INVISIBLE, toolsAds.getVisibility());

        screen.findViewById(R.id.powerBut).performClick();
        assertSame(screen.backgroundDrawable, screen.findViewById(R.id.rootLay).getBackground());
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting, and the tools
        // strip, hidden while the light is on, shows again.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(screen), 0f);
        assertFalse(keepsScreenOn(screen));
        assertEquals(View.VISIBLE, toolsAds.getVisibility());
    }

    @Test
    public void trainLampsSwapAtFullBrightness() throws Exception {
        ActivityController<TrainLightActivity> controller = open(TrainLightActivity.class);
        TrainLightActivity train = controller.get();
        ImageView top = train.findViewById(R.id.topLight);
        ImageView bottom = train.findViewById(R.id.botLight);
        assertEquals(1f, brightness(train), 0f);
        // Waiting for top off with bottom on, then for top on with bottom off, proves that the
        // lamps alternate rather than change together.
        assertTrue(waitFor(() -> top.getDrawable() == train.lightOffDrawable));
        assertSame(train.lightOnDrawable, bottom.getDrawable());
        assertTrue(waitFor(() -> top.getDrawable() == train.lightOnDrawable));
        assertSame(train.lightOffDrawable, bottom.getDrawable());

        controller.pause();
        // Pausing alone is enough to give the window back the system brightness.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(train), 0f);

        // Closing the screen ends the blinking, in its first wait or later.
        TrainLightActivity early = open(TrainLightActivity.class).pause().stop().destroy().get();
        controller.stop().destroy();
        for (TrainLightActivity closed : new TrainLightActivity[] {train, early}) {
            closed.blinkingThread.join(2000);
            assertFalse(closed.blinkingThread.isAlive());
        }
    }

    @Test
    public void policeLightFlashesBlueAndRedThenGoesDark() throws Exception {
        ActivityController<PoliceLightActivity> controller = open(PoliceLightActivity.class);
        PoliceLightActivity police = controller.get();
        View root = police.findViewById(R.id.rootLay);
        Set<Integer> seen = new HashSet<>();
        // seen.add returns false for a colour already seen, and the && then skips the size check.
        // The wait therefore ends only on the step that adds the third distinct colour.
        assertTrue(waitFor(() -> seen.add(colorOf(root)) && seen.size() == 3));
        // The set could fill with any three colours, so this line makes sure they are exactly
        // blue, red and black.
        assertTrue(seen.contains(Color.BLUE) && seen.contains(Color.RED) && seen.contains(Color.BLACK));
        assertEquals(1f, brightness(police), 0f);

        controller.pause();
        police.flashThread.join(2000);
        // Once the thread has ended, idling the looper runs any colour change it posted last, so
        // the check sees the final colour and not one still queued.
        ShadowLooper.idleMainLooper();
        assertEquals(Color.BLACK, colorOf(root));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(police), 0f);
    }

    /** One sideways swipe fades red towards green, once a touch; a vertical drag sets the brightness. */
    private void swipeFadesAndDragSetsBrightness(Activity activity, ImageView bulb) throws Exception {
        // The window has no brightness of its own and the system's is 107 of 255 (0.42).
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 107);
        View root = activity.findViewById(R.id.rootLay);
        touch(root, MotionEvent.ACTION_DOWN, 100, 300);
        touch(root, MotionEvent.ACTION_MOVE, 200, 300);
        assertTrue(waitFor(() -> colorOf(root) == Color.rgb(3, 252, 0)));
        Thread.sleep(60);
        // This move belongs to the same touch as the first. The 200 ms wait and the idle give any
        // new fade time to show, so an unchanged colour proves there is one fade per touch.
        touch(root, MotionEvent.ACTION_MOVE, 300, 300);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(Color.rgb(3, 252, 0), colorOf(root));

        // The swipe's moves kept the system's level (12, brightness 0.4); from there 35 px up lands on level 10.
        assertEquals(0.4f, brightness(activity), 0.001f);
        touch(root, MotionEvent.ACTION_DOWN, 100, 300);
        Thread.sleep(60);
        touch(root, MotionEvent.ACTION_MOVE, 100, 265);
        assertEquals(0.5f, brightness(activity), 0.001f);
        // Only the bulb screen passes its bulb view, whose alpha is expected to follow the window
        // brightness, here 0.5.
        if (bulb != null) assertEquals(0.5f, bulb.getAlpha(), 0.001f);
    }

    @Test
    public void bulbLightSwipesColoursAndDragsBrightnessAndBulb() throws Exception {
        BulbLightActivity bulb = open(BulbLightActivity.class).get();
        swipeFadesAndDragSetsBrightness(bulb, bulb.bulbImage);
    }

    @Test
    public void colourLightSwipesColoursAndDragsBrightness() throws Exception {
        swipeFadesAndDragSetsBrightness(open(ColorLightActivity.class).get(), null);
    }

    /** Opens each screen in turn, taps the view that {@code tap} finds and checks what the screen opened. */
    private static void forEachScreen(Class<?>[] screens, Function<Activity, View> tap, BiConsumer<Class<?>, Intent> check) {
        for (Class<?> screen : screens) {
            ActivityController<? extends Activity> controller = open(screen.asSubclass(Activity.class));
            tap.apply(controller.get()).performClick();
            // The tap's intent is read back, or null if the tap started nothing, so the check sees
            // only what this screen started.
            check.accept(screen, shadowOf(controller.get()).getNextStartedActivity());
            // Tearing each screen down before the next one opens ends its light thread and torch,
            // as the other tests check, so screens do not run on together.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void menuIconOfEveryLightScreenOpensTheMenu() {
        forEachScreen(LIGHT_SCREENS, activity -> {
            View icon = activity.findViewById(R.id.settings);
            // Some screens name the menu icon settings and others settsBut; whichever one is found
            // is tapped.
            return icon != null ? icon : activity.findViewById(R.id.settsBut);
        }, (screen, next) -> assertEquals(screen.getName(), MenuActivity.class.getName(), next.getComponent().getClassName()));
    }

    @Test
    public void rateUsOnEveryScreenOpensThisAppsStorePage() {
        // copyOf pads the array with one null slot, which is filled with the settings screen, so
        // the rate-us check covers all seven light screens plus settings.
        Class<?>[] screens = Arrays.copyOf(LIGHT_SCREENS, LIGHT_SCREENS.length + 1);
        screens[LIGHT_SCREENS.length] = SettingsActivity.class;
        // The button is looked up by its "RateUsYes" tag from the decor view, which also reaches
        // views outside the content layout.
        forEachScreen(screens, activity -> activity.getWindow().getDecorView().findViewWithTag("RateUsYes"),
                (screen, next) -> assertEquals(screen.getName(), "market://details?id=pl.weldevo.bestflashlight", next.getDataString()));
    }

    @Test
    public void backFinishesTheScreen() {
        Activity train = open(TrainLightActivity.class).get();
        train.onBackPressed();
        // Back must finish the screen rather than leave it running.
        assertTrue(train.isFinishing());
    }
}
