// Stand-in for the ad SDK's class of this name, which is not served here: e_2.m.a(Context) gives
// the height in pixels of a standard 50 dp banner on the display.
package com.google.android.gms.ads;

import android.content.Context;

public class e_2 {

    public static class m {

        public static int a(Context context) {
            return Math.round(50 * context.getResources().getDisplayMetrics().density);
        }
    }
}
