/*
 * Exercises the settings screen: the dialogs that choose the visible and default light sources,
 * the fragment panel, the about dialog, the web links, the "quitAsc" box, and the buttons that
 * restart at the splash or go to the menu. Each choice is checked in the "settings" preferences
 * and then through the screens that read it, the menu and the app start.
 */
package pl.weldevo.bestflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.weldevo.bestflashlight.LightScreensTest.open;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import lib.core.fragments.LightModeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.weldevo.bestflashlight.loader.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly opened, resumed
     * settings screen.
     */
    private final SettingsActivity settings = open(SettingsActivity.class).get();

    private Dialog openDialog(int button) {
        settings.findViewById(button).performClick();
        // The most recently shown dialog is taken, so it must be the one the click just opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void dismiss(Dialog dialog) {
        dialog.dismiss();
        // The dismiss listener runs from a posted message, so idling the main looper lets it store
        // the choices before the test reads the preferences.
        ShadowLooper.idleMainLooper();
    }

    private Intent opened() {
        // Reading takes the intent off the queue, so each call returns the next one started.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void visibleSourcesAreShownStoredAndFollowedByTheMenu() {
        prefs.edit().putInt("appMode", 1).commit();
        int[] boxes = {R.id.flashOpt, R.id.screenOpt, R.id.trainOpt, R.id.bulbOpt, R.id.strobOpt, R.id.colorOpt, R.id.policeOpt};
        Dialog dialog = openDialog(R.id.changeVis);
        // With nothing stored, every box starts checked, and appMode 1 hides the flash and strobe
        // boxes.
        for (int id : boxes) assertTrue(((CheckBox) dialog.findViewById(id)).isChecked());
        assertEquals(View.GONE, dialog.findViewById(R.id.flashOpt).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.strobOpt).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.trainOpt)).setChecked(false);
        dismiss(dialog);
        // Dismissing writes all seven "...Opt" keys, not only the one that changed.
        assertEquals(7, prefs.getAll().keySet().stream().filter(key -> key.endsWith("Opt")).count());
        assertFalse(prefs.getBoolean("trainOpt", true));

        assertFalse(((CheckBox) openDialog(R.id.changeVis).findViewById(R.id.trainOpt)).isChecked());
        // The menu, opened afterwards, must follow the stored false and hide the train button.
        assertEquals(View.GONE, open(MenuActivity.class).get().findViewById(R.id.menu_swiatla).getVisibility());
    }

    @Test
    public void defaultSourceIsStoredAndOpenedAtTheStart() throws Exception {
        Dialog dialog = openDialog(R.id.changeDef);
        // The screen-light button starts selected, the same source that the splash opens when
        // nothing is stored.
        assertTrue(((RadioButton) dialog.findViewById(R.id.screenRad)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.bulbRad)).setChecked(true);
        dismiss(dialog);
        // The bulb is stored as code 4, which the splash maps to the fourth entry of its list, the
        // bulb light.
        assertEquals(4, prefs.getInt("loadAct", 0));
        assertTrue(((RadioButton) openDialog(R.id.changeDef).findViewById(R.id.bulbRad)).isChecked());
        assertEquals(BulbLightActivity.class, AppStartTest.launch().getClass());
    }

    @Test
    public void otherAppsPanelShowsOnlyWhileTheScreenIsStarted() {
        // create() without start leaves the screen created but not yet started.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).create();
        FragmentManager fragments = controller.get().getFragmentManager();
        View others = controller.get().findViewById(R.id.others);
        others.performClick();
        // executePendingTransactions applies any committed transaction at once, so the lookup sees
        // it.
        fragments.executePendingTransactions();
        // Before start, the click must add no fragment.
        assertNull(fragments.findFragmentById(R.id.fragments_placeholder));
        controller.start();
        others.performClick();
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentById(R.id.fragments_placeholder) instanceof LightModeFragment);
    }

    @Test
    public void aboutDialogClosesOnlyWithOk() {
        settings.findViewById(R.id.about).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.about_info), shadowOf(about).getMessage().toString());
        // Back is ignored, so the dialog stays open until OK is pressed.
        about.onBackPressed();
        assertTrue(about.isShowing());
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal finish before isShowing is read.
        ShadowLooper.idleMainLooper();
        assertFalse(about.isShowing());
    }

    @Test
    public void linksOpenInABrowserOrToastWithoutOne() {
        settings.findViewById(R.id.weldevoLnk).performClick();
        Intent website = opened();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals(settings.getString(R.string.website_url), website.getDataString());
        settings.findViewById(R.id.facebookLnk).performClick();
        assertEquals(settings.getString(R.string.facebook_url), opened().getDataString());

        // With checkActivities on, starting an activity that nothing can handle throws, as on a
        // phone without a browser. The screen answers with the browsernotfound toast instead of
        // crashing.
        shadowOf(settings.getApplication()).checkActivities(true);
        settings.findViewById(R.id.facebookLnk).performClick();
        assertEquals(settings.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quitAscBoxShowsAndStoresItsValue() {
        CheckBox box = settings.findViewById(R.id.quitAsc);
        // The box is checked by default, before anything is stored.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(prefs.getBoolean("quitAsc", true));
        // A fresh settings screen reads the stored false back.
        assertFalse(((CheckBox) open(SettingsActivity.class).get().findViewById(R.id.quitAsc)).isChecked());
    }

    @Test
    public void resetAdsRestartsTheAppAtTheSplash() {
        settings.findViewById(R.id.resetAds).performClick();
        assertEquals(SplashActivity.class.getName(), opened().getComponent().getClassName());
        // The settings screen finishes itself once the splash has been started.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void menuIconOpensTheMenuAndFinishesSettings() {
        settings.findViewById(R.id.settings).performClick();
        assertEquals(MenuActivity.class.getName(), opened().getComponent().getClassName());
        // Settings finishes itself after starting the menu.
        assertTrue(settings.isFinishing());
    }
}
