/*
 * Turns the screen into a light. The power button toggles between a lit background at full
 * brightness and the normal background with the previous brightness restored, and it keeps the
 * screen on while lit. The first onStart simulates a power tap, so the light comes on as the
 * screen opens. While the light is off, a tools strip is shown whose touch zones open other app
 * pages. A settings button opens the menu.
 */
package pl.weldevo.bestflashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import pl.weldevo.netigenapi.AppUtils;

public class ScreenLightActivity extends Activity {

	ImageView powerButton;

	Drawable powerOnDrawable, powerOffDrawable, settingsDrawable, settingsClickDrawable,
			backgroundDrawable, screenBackgroundDrawable;

	ImageView settingsButton;

	RelativeLayout rootLayout;

	protected View toolsAds;

	public SharedPreferences prefs;

	/**
	 * Only the power button listener changes this flag, and it flips it on every tap.
	 */
	boolean isScreenOn = false;

	/**
	 * Saved each time the light goes on and restored when it goes off.
	 */
	float savedBrightness;

	/** Set by the first start, whose simulated tap turns the light on. */
	private boolean startedBefore;

	private float getScreenBrightness() {
		return getWindow().getAttributes().screenBrightness;
	}

	private void setScreenBrightness(float brightness){
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		getWindow().setAttributes(layoutParams);
	}

	// One Touch Apps......................................

	private void openAppByPackage(String p) {
		AppUtils.openAppPage(this, p);
	}

	/**
	 * w is the strip's width, and raw x is in screen coordinates. With k = 4 and w = 1080: 270 < x
	 * < 540 opens the first page, 540 ≤ x < 810 the second, and x > 810 the third. x ≤ 270, or
	 * exactly 810, opens nothing. Only a lift at y > 0 counts.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			final int k = 4;
			int w = v.getWidth();

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					if (event.getY() > 0) {

						if (event.getRawX() > w / k && event.getRawX() < w / 2) {
							openAppByPackage("pl.weldevo.notepad");
						} else if (event.getRawX() >= w / 2
								&& event.getRawX() < w * 3 / k) {

							openAppByPackage("pl.weldevo.flashlight");
						} else if (event.getRawX() > w * 3 / k) {
							openAppByPackage("pl.weldevo.calculator");
						}

					}

					break;
			}
			// Returns true for every event, so the strip receives ACTION_UP after consuming
			// ACTION_DOWN.
			return true;
		}
	};

	@SuppressLint("NewApi")
    private void applyScreenMode(boolean screenOn){
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if(screenOn){
			if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN){
				rootLayout.setBackground(screenBackgroundDrawable);
			} else{
				rootLayout.setBackgroundDrawable(screenBackgroundDrawable);
			}
			powerButton.setImageDrawable(powerOnDrawable);
			settingsButton.setImageDrawable(settingsDrawable);
			// INVISIBLE keeps the strip's space in the layout but hides it while the light is on.
			toolsAds.setVisibility(View.INVISIBLE);
			savedBrightness = getScreenBrightness();
			setScreenBrightness(1);

		} else{
			if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN){
				rootLayout.setBackground(backgroundDrawable);
			} else{
				rootLayout.setBackgroundDrawable(backgroundDrawable);
			}
			powerButton.setImageDrawable(powerOffDrawable);
			settingsButton.setImageDrawable(settingsClickDrawable);
			toolsAds.setVisibility(View.VISIBLE);
			setScreenBrightness(savedBrightness);
		}
	}

	private void setupClickListeners(){
		powerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isScreenOn) {
					isScreenOn = true;
					applyScreenMode(isScreenOn);
					// The keep-screen-on flag follows the light's state.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					isScreenOn = false;
					applyScreenMode(isScreenOn);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});

		// Captured because this inside the listener refers to the listener, not the activity.
		final Activity activity = this;
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                MenuActivity.currentActivity = activity;
				Intent intent = new Intent(activity, MenuActivity.class);
				startActivity(intent);
			}
		});

		toolsAds.setOnTouchListener(touchListener);
	}

	public void buttonClick(final View v) {
		// The tag must be a non-null String. Only "RateUsYes" opens this app's page.
		switch ((String) v.getTag()) {
		case "RateUsYes":
			AppUtils.openAppPage(this, getPackageName());
			break;
		}

	}

	private int adHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Extends plain Activity, so it sets its own content view.
		setContentView(R.layout.screen_layout);

		prefs = getSharedPreferences("settings", MODE_PRIVATE);

		powerOnDrawable = getResources().getDrawable(R.drawable.power3);
		powerOffDrawable = getResources().getDrawable(R.drawable.power2_off);
		settingsClickDrawable = getResources().getDrawable(R.drawable.setts_click);
		settingsDrawable = getResources().getDrawable(R.drawable.settings3);
		settingsButton = (ImageView) findViewById(R.id.settsBut);
		powerButton = (ImageView) findViewById(R.id.powerBut);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLay);
		backgroundDrawable = getResources().getDrawable(R.drawable.tlo);
		screenBackgroundDrawable = getResources().getDrawable(R.drawable.screenlight_bcg);

		toolsAds = findViewById(R.id.toolsAds);

		// Runs after every view and drawable has been looked up, since the listeners use them.
		setupClickListeners();
		adHeight = AdSize.BANNER.getHeightInPixels(this);
		RelativeLayout adsLayout = (RelativeLayout) ScreenLightActivity.this
				.findViewById(R.id.adsLayout);
		LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				adHeight);
		adsLayout.setGravity(Gravity.TOP);
		adsLayout.setLayoutParams(pms);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first start simulates a tap, which turns the light on. isScreenOn and the window's
		// settings persist across stop/start, so a later start leaves the light as the user left it.
		if (!startedBefore) {
			startedBefore = true;
			// performClick runs the power listener exactly as a user tap would.
			powerButton.performClick();
		}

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
