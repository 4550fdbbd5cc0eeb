// Stand-in for the maker's common library, which can't be had: it really sets the status bar.
package org.haitao.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class StatusBarCompat {

    public static void compat(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void compatWhiteBlack(Activity activity) {
        compat(activity, Color.WHITE);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
