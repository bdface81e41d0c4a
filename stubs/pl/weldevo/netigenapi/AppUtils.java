// Stand-in for the maker's app helpers (pl.weldevo.netigenapi), which are not served here.
package pl.weldevo.netigenapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {

    /** Opens the store page of the given package. */
    public static void openAppPage(Context context, String appPackage) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
