/*
 * Shared base for the app's screens. It gives AdsActivity the adsLayout container and the ad unit
 * ids, and finishes the screen on back press. On each resume it looks up an optional toolsAds view
 * and attaches a touch listener that opens one of three store pages, chosen by where along the
 * width the finger lifts.
 */
package pl.weldevo.bestflashlight;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import pl.weldevo.netigenapi.AdsActivity;
import pl.weldevo.netigenapi.MarketUtils;

public abstract class BaseAdActivity extends AdsActivity {

    @Override
    public RelativeLayout getAdsLayout() {
        return (RelativeLayout) findViewById(R.id.adsLayout);
    }

    protected View toolsAdsView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void openAppPage(String appPackage) {
        MarketUtils.openMarketPage(this, appPackage);
    }

    // Opens the store page of the app shown in the tapped part of the tools banner.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int actionMasked = event.getActionMasked();
            int viewWidth = v.getWidth();

            // Only a finger lift with positive Y acts. Every path returns true, so the view
            // consumes the whole gesture, including down and move events.
            if (actionMasked == MotionEvent.ACTION_UP) {
                if(event.getY()>0) {
                    // Raw screen X is compared with the view's own width. For a 1080 px view the
                    // bands are above 270 to below 540, then 540 to below 810, then above 810. X
                    // at or below 270, or exactly 810, opens nothing.
                    if (event.getRawX() > viewWidth / 4 && event.getRawX() < viewWidth / 2) {
                        openAppPage("pl.weldevo.notepad");
                    } else if (event.getRawX() >= viewWidth / 2 && event.getRawX() < viewWidth * 3 / 4) {
                        openAppPage("pl.weldevo.flashlight");
                    } else if (event.getRawX() > viewWidth * 3 / 4) {
                        openAppPage("pl.weldevo.calculator");
                    } else{
                        return true;
                    }
                }
            }
            return true;
        }
    };

    @Override
    public String getBannerAdUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public String getInterstitialAdUnitId() {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolsAdsView = findViewById(R.id.toolsAds);
        if (toolsAdsView != null) {
            toolsAdsView.setOnTouchListener(touchListener);
        }
    }
}
