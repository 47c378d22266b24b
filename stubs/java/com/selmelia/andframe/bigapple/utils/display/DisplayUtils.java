// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.display;

import android.content.Context;

/** Screen unit conversion. */
public class DisplayUtils {

    public static float getPxByDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
