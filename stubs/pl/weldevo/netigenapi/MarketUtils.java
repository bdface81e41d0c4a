// Stand-in for the maker's store helper (pl.weldevo.netigenapi), which is not served here.
package pl.weldevo.netigenapi;

import android.content.Context;

public class MarketUtils {

    public static void openMarketPage(Context context, String appPackage) {
        AppUtils.openAppPage(context, appPackage);
    }
}
