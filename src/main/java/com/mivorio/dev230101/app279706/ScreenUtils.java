package com.mivorio.dev230101.app279706;

import android.content.Context;

/**
 * Screen measures that the layouts aim for.
 */
public class ScreenUtils {
    /**
     * The width in pixels that a grid aims to fill with its base number of columns.
     */
    public static int getTargetGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.target_grid_width);
    }

    public static boolean hasTargetGridWidth(Context context) {
        return getTargetGridWidth(context) > 0;
    }
}
