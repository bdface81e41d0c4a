// Stand-in for the maker's ads base activity (pl.weldevo.netigenapi), which is not served here.
// It sets the screen's layout and hands out an ads manager; there is no ad network, so no ad shows.
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public abstract class AdsActivity extends Activity {

    /** Stand-in ads manager: the interstitial answers at once, no ad being shown. */
    public static class AdsManager {

        public interface InterstitialCallback {
            void onResult(boolean adShown);
        }

        public void showInterstitialAd(InterstitialCallback callback) {
            callback.onResult(false);
        }
    }

    private final AdsManager adsManager = new AdsManager();

    public abstract int getLayoutId();

    public abstract boolean shouldShowAds();

    public abstract RelativeLayout getAdsLayout();

    public abstract String getBannerAdUnitId();

    public abstract String getInterstitialAdUnitId();

    public AdsManager getAdsManager() {
        return adsManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
