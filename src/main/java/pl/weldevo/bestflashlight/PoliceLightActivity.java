/*
 * Flashes the whole screen in alternating blue and red bursts while the activity is in the
 * foreground. onResume starts a worker thread that sleeps between steps and posts
 * background-colour changes through a Handler to the UI thread. onPause interrupts that thread,
 * and its interrupt path resets the background to black and restores the brightness saved when
 * flashing began. A settings icon opens the menu.
 */
package pl.weldevo.bestflashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import pl.weldevo.netigenapi.AppUtils;

public class PoliceLightActivity extends BaseAdActivity {

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread, where views and window attributes may be changed.
	 */
	Handler handler = new Handler();
	ImageView settingsImage;
	/**
	 * Replaced on every onResume; onPause interrupts the one most recently started.
	 */
	Thread flashThread;
	LinearLayout rootLayout;
	public SharedPreferences prefs;

	/**
	 * Written by the first posted runnable and read by the restore runnable posted on interrupt.
	 */
	float savedBrightness;

	private float getScreenBrightness() {
		// Returns the window's brightness override; -1 means the window follows the system
		// setting.
		return getWindow().getAttributes().screenBrightness;
	}

	/**
	 * Each burst is 250 ms of black followed by three 60 ms flashes of one colour separated by 60
	 * ms of black, totalling 550 ms. Example: blue fills 0–550 ms and red fills 550–1100 ms, and
	 * the pattern then repeats.
	 */
	private void startFlashing() {
		flashThread = new Thread(new Runnable() {
			@Override
			public void run() {

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Saved on the UI thread, just before brightness is forced to full.
						savedBrightness = getScreenBrightness();
						setScreenBrightness(1);
					}
				});

				// bursts alternate between blue and red, starting with blue
				boolean blue = true;

				while (true) {
					try {
						// A fresh local on each pass, so the posted runnables can capture it.
						int color = blue ? Color.BLUE : Color.RED;
						handler.post(new Runnable() {
							@Override
							public void run() {
								rootLayout.setBackgroundColor(Color.BLACK);
							}
						});
						// An interrupt lands at whichever sleep is running and ends the loop.
						// Posts already queued still run before the restore post, so black is
						// applied last.
						Thread.sleep(250);
						handler.post(new Runnable() {
							@Override
							public void run() {
								rootLayout.setBackgroundColor(color);
							}
						});
						Thread.sleep(60);
						handler.post(new Runnable() {
							@Override
							public void run() {
								rootLayout.setBackgroundColor(Color.BLACK);
							}
						});
						Thread.sleep(60);
						handler.post(new Runnable() {
							@Override
							public void run() {
								rootLayout.setBackgroundColor(color);
							}
						});
						Thread.sleep(60);
						handler.post(new Runnable() {
							@Override
							public void run() {
								rootLayout.setBackgroundColor(Color.BLACK);
							}
						});
						Thread.sleep(60);
						handler.post(new Runnable() {
							@Override
							public void run() {
								rootLayout.setBackgroundColor(color);
							}
						});
						Thread.sleep(60);
						// The colour flips only after a full burst completes.
						blue = !blue;
					} catch (InterruptedException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								rootLayout.setBackgroundColor(Color.BLACK);
								setScreenBrightness(savedBrightness);
							}
						});
						// Ends the thread; the next onResume creates a new one.
						return;
					}
				}
			}
		});
		flashThread.start();
	}

	/**
	 * Reads the current attributes, changes the brightness and writes them back, which is how a
	 * window applies new parameters. 1 means full brightness.
	 */
	private void setScreenBrightness(float brightness){
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		getWindow().setAttributes(layoutParams);
	}

	@Override
	public int getLayoutId() {
		return R.layout.color_layout;
	}

	@Override
	public boolean shouldShowAds() {
		return false;
	}

	private int adHeight;

	public void buttonClick(final View v) {
		// The tag must be a non-null String, because a switch on a null String throws
		// NullPointerException. Any tag other than "RateUsYes" does nothing.
		switch ((String) v.getTag()) {
		case "RateUsYes":
			AppUtils.openAppPage(this, getPackageName());
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		prefs = getSharedPreferences("settings", MODE_PRIVATE);

		rootLayout = (LinearLayout) findViewById(R.id.rootLay);
		// Starts black so the screen is dark until the first post runs.
		rootLayout.setBackgroundColor(Color.BLACK);
		settingsImage = (ImageView) findViewById(R.id.settings);
		final Activity activity = this;
		settingsImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Records this screen in the menu's static field before opening the menu.
                MenuActivity.currentActivity = activity;
				Intent intent = new Intent(activity, MenuActivity.class);
				startActivity(intent);

			}
		});
		adHeight = AdSize.BANNER.getHeightInPixels(this);
		RelativeLayout adsLayout = (RelativeLayout) PoliceLightActivity.this
				.findViewById(R.id.adsLayout);
		LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				adHeight);
		adsLayout.setGravity(Gravity.TOP);
		adsLayout.setLayoutParams(pms);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the interrupt in onPause, so one thread runs per resume.
		startFlashing();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Returns at once; brightness is restored later, when the thread's restore post runs on
		// the UI thread.
		flashThread.interrupt();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
