/*
 * Settings screen that reads and writes the shared "settings" preferences. One dialog picks the
 * default light source, stored as "loadAct" 1 to 7, and another picks which sources are visible,
 * with one boolean per source. A check box stores "quitAsc", and the other controls open links, an
 * about dialog or a light-mode fragment. onCreate sizes the text from the screen height and binds
 * the view fields before setClickListeners uses them. The visible flag, set in onStart and cleared
 * in onStop, gates fragment loading.
 */
package pl.weldevo.bestflashlight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import lib.core.ads.AdUtils;
import lib.core.fragments.LightModeFragment;
import pl.weldevo.bestflashlight.loader.SplashActivity;
import pl.weldevo.netigenapi.MarketUtils;

public class SettingsActivity extends BaseAdActivity {

    /**
     * Both are set in onCreate. Every listener writes through this one editor and calls commit,
     * which saves synchronously.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * True only between onStart and onStop. loadLightFragment checks it so no fragment transaction
     * is begun while the screen is stopped.
     */
    private boolean visible;

    /**
     * The dialog is not cancelable, so back or an outside touch leaves it open and only Ok closes
     * it.
     */
    private void showAboutDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("About");
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.about_info));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }

        });

        builder.create().show();
    }

    TextView titleText;
    TextView option1Text;
    TextView option2Text;
    TextView option3Text;

    Button changeVisButton;
    Button changeDefButton;
    Button othersButton;
    Button aboutButton;

    ImageView websiteLink;
    ImageView facebookLink;

    ImageView settingsButton;

    CheckBox quitAscCheckBox;

    /**
     * Pixel height from display metrics, read once in onCreate. Every text size on this screen is
     * a fraction of it.
     */
    private int screenHeight;
    private int adsHeight;

    /**
     * Pre-checks the radio button for the stored "loadAct" and saves the choice back when the
     * dialog closes in any way.
     */
    private void showDefaultSourceDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.default_setting_layout);
        dialog.setTitle("Default light source");

        final RadioGroup defGroup = (RadioGroup) dialog.findViewById(R.id.defAct);

        // A missing key gives 2, which checks screenRad. A stored value outside 1 to 7 leaves
        // every button unchecked.
        switch(prefs.getInt("loadAct",2))
        {
            case 1:
        {
            RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.flashRad);
            radioButton.setChecked(true);
            break;
        }
            case 2:
        {
            RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.screenRad);
            radioButton.setChecked(true);
            break;
        }
            case 3:
        {
            RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.trainRad);
            radioButton.setChecked(true);
            break;
        }
            case 4:
        {
            RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.bulbRad);
            radioButton.setChecked(true);
            break;
        }
            case 5:
        {
            RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.strobRad);
            radioButton.setChecked(true);
            break;
        }
            case 6:
        {
            RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.colorRad);
            radioButton.setChecked(true);
            break;
        }
            case 7:
        {
            RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.policeRad);
            radioButton.setChecked(true);
            break;
        }
        }

        // appMode 1, also the default when unset, hides the flash and strobe choices.
        int appMode = prefs.getInt("appMode",1);
        if(appMode == 1){
            dialog.findViewById(R.id.flashRad).setVisibility(View.GONE);
            dialog.findViewById(R.id.strobRad).setVisibility(View.GONE);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // With nothing checked the id is -1, no case matches, and commit leaves "loadAct"
                // as it was.
                switch(defGroup.getCheckedRadioButtonId())
                {
                    case R.id.flashRad: editor.putInt("loadAct",1); break;
                    case R.id.screenRad: editor.putInt("loadAct",2); break;
                    case R.id.trainRad: editor.putInt("loadAct",3); break;
                    case R.id.bulbRad: editor.putInt("loadAct",4); break;
                    case R.id.strobRad: editor.putInt("loadAct",5); break;
                    case R.id.colorRad: editor.putInt("loadAct",6); break;
                    case R.id.policeRad: editor.putInt("loadAct",7); break;
                }

                editor.commit();
            }
        });

        dialog.show();
    }

    /**
     * Each checkbox maps to a boolean key that defaults to true. On dismissal all seven are
     * written, including hidden ones, which keep the value they were loaded with.
     */
    private void showVisibleSourcesDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.visibles_setting_layout);
        dialog.setTitle("Visible light sources");

        final CheckBox flashCheck = (CheckBox) dialog.findViewById(R.id.flashOpt);
        final CheckBox screenCheck = (CheckBox) dialog.findViewById(R.id.screenOpt);
        final CheckBox trainCheck = (CheckBox) dialog.findViewById(R.id.trainOpt);
        final CheckBox bulbCheck = (CheckBox) dialog.findViewById(R.id.bulbOpt);
        final CheckBox strobCheck = (CheckBox) dialog.findViewById(R.id.strobOpt);
        final CheckBox colorCheck = (CheckBox) dialog.findViewById(R.id.colorOpt);
        final CheckBox policeCheck = (CheckBox) dialog.findViewById(R.id.policeOpt);

        flashCheck.setChecked(this.prefs.getBoolean("flashOpt", true));
        screenCheck.setChecked(this.prefs.getBoolean("screenOpt", true));
        trainCheck.setChecked(this.prefs.getBoolean("trainOpt", true));
        bulbCheck.setChecked(this.prefs.getBoolean("bulbOpt", true));
        strobCheck.setChecked(this.prefs.getBoolean("strobOpt", true));
        colorCheck.setChecked(this.prefs.getBoolean("colorOpt", true));
        policeCheck.setChecked(this.prefs.getBoolean("policeOpt", true));

        int appMode = prefs.getInt("appMode",1);
        if(appMode == 1){
            flashCheck.setVisibility(View.GONE);
            strobCheck.setVisibility(View.GONE);
        }

        // Saving on dismiss covers every way out, since a canceled dialog is also dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {


                editor.putBoolean("flashOpt", flashCheck.isChecked());
                editor.putBoolean("screenOpt", screenCheck.isChecked());
                editor.putBoolean("trainOpt", trainCheck.isChecked());
                editor.putBoolean("bulbOpt", bulbCheck.isChecked());
                editor.putBoolean("strobOpt", strobCheck.isChecked());
                editor.putBoolean("colorOpt", colorCheck.isChecked());
                editor.putBoolean("policeOpt", policeCheck.isChecked());

                editor.commit();
            }
        });

        dialog.show();
    }

    /**
     * Must run after onCreate has assigned every view field, because each one is dereferenced
     * here.
     */
    private void setClickListeners()
    {
        facebookLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(R.string.facebook_url);
            }
        });

        websiteLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openUrl(R.string.website_url);
            }
        });

        changeVisButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showVisibleSourcesDialog();
            }
        });

        changeDefButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDefaultSourceDialog();
            }
        });

        othersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // API 19 and up loads the light-mode fragment in place. Older versions open the URL
                // instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                            launchLightMode();
                        else
                            openUrl(R.string.allaps_url);
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAboutDialog();
            }
        });

        // The stored state is set before the listener is attached, so loading it does not trigger
        // a write back.
        quitAscCheckBox.setChecked(this.prefs.getBoolean("quitAsc", true));

        quitAscCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                editor.putBoolean("quitAsc", checked);
                editor.commit();
            }
        });

        // Captured because inside the anonymous listener this refers to the listener, not the
        // activity.
        final Context appContext = this;

        // Opens the menu and finishes this screen, so back from the menu does not return here.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(appContext, MenuActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Replaces whatever is in fragments_placeholder with a new LightModeFragment and keeps the
     * latest transaction and fragment in fields.
     */
    private void loadLightFragment(){
        try {
            if (visible) {
                transaction = getFragmentManager().beginTransaction();
                lightFragment = new LightModeFragment();
                transaction.replace(R.id.fragments_placeholder, lightFragment).commit();
            }
        }catch (Exception e){

        }
    }

    /**
     * The URL comes from a string resource. If no installed app handles ACTION_VIEW for it, a
     * short toast is shown instead.
     */
    private void openUrl(int urlId)
    {
        String url = getString(urlId);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.setts_layout;
    }

    @Override
    public boolean shouldShowAds() {
        return false;
    }

    private FragmentTransaction transaction;
    private LightModeFragment lightFragment;

    /**
     * The mode is set through a static setter before the fragment is created and added.
     */
    public void launchLightMode() {
        LightModeFragment.setMode(1);
        loadLightFragment();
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

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Read once here, so the text sizes are fixed for the life of the activity.
        screenHeight = metrics.heightPixels;

        // The same file name is used by the other activities, so keys written here are read
        // elsewhere.
        this.prefs = getSharedPreferences("settings", MODE_PRIVATE);
        this.editor = prefs.edit();


        titleText = (TextView) findViewById(R.id.set_title);
        // On a 1920 px tall screen the title is 192 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.1f);

        option1Text = (TextView) findViewById(R.id.opt1);
        option2Text = (TextView) findViewById(R.id.opt2);
        option3Text = (TextView) findViewById(R.id.opt3);

        // The factor is 0.6 × 0.165 × 0.22, about 0.0218, so a 1920 px screen gives text of about
        // 41.8 px.
        option1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.6f * 0.165f * 0.22f);
        option2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.6f * 0.165f * 0.22f);
        option3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.6f * 0.165f * 0.22f);

        changeVisButton = (Button) findViewById(R.id.changeVis);
        changeDefButton = (Button) findViewById(R.id.changeDef);
        othersButton = (Button) findViewById(R.id.others);
        aboutButton = (Button) findViewById(R.id.about);

        // Buttons use 0.24 instead of 0.22, about 0.0238 of the height, or about 45.6 px on a 1920
        // px screen.
        changeVisButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.6f * 0.165f * 0.24f);
        changeDefButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.6f * 0.165f * 0.24f);
        othersButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.6f * 0.165f * 0.24f);
        aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.6f * 0.165f * 0.24f);

        websiteLink = (ImageView) findViewById(R.id.weldevoLnk);
        facebookLink = (ImageView) findViewById(R.id.facebookLnk);

        settingsButton = (ImageView) findViewById(R.id.settings);

        quitAscCheckBox = (CheckBox) findViewById(R.id.quitAsc);

        findViewById(R.id.resetAds).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap does nothing unless AdUtils reports that a reset is available.
                        if(AdUtils.isResetAvailable()){
                            AdUtils.resetAds(SettingsActivity.this, SplashActivity.class);
                        }
                    }
                }
        );

        setClickListeners();

        // Standard banner height converted to pixels for this display.
        adsHeight = AdSize.BANNER.getHeightInPixels(this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.adsLayout);
        // The banner height becomes the fixed height of adsLayout. LinearLayout params are used
        // because the parent must be a LinearLayout for them to apply.
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                adsHeight);
        rl.setGravity(Gravity.TOP);
        rl.setLayoutParams(rlp);
    }

    @Override
    protected void onStart() {
        // Set after super.onStart, so fragment loads are allowed from here on.
        super.onStart();
        this.visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.visible = false;
    }
}
