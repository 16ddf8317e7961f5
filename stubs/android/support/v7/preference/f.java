package android.support.v7.preference;

import android.view.View;

/**
 * Stand-in for the holder of one preference row, under the short name that the app's code calls.
 */
public class f {
    public final View itemView;

    public f(View itemView) {
        this.itemView = itemView;
    }

    public View a(int id) {
        return itemView.findViewById(id);
    }
}
