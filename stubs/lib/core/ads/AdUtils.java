// Stand-in for the maker's ad-consent helper (lib.core.ads), which is not served here. A consent
// counts as given, as at the first start, so a reset is always available.
package lib.core.ads;

import android.app.Activity;
import android.content.Intent;

public class AdUtils {

    public static boolean isResetAvailable() {
        return true;
    }

    /** Restarts the app at the given activity in a new task and finishes the caller. */
    public static void resetAds(Activity activity, Class<?> startActivity) {
        Intent intent = new Intent(activity, startActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
