package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the local broadcast manager under the short name that the app's code calls. It
 * hands on to the real LocalBroadcastManager, so receivers registered there get the broadcasts.
 */
public final class c {
    private final LocalBroadcastManager manager;

    private c(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static c a(Context context) {
        return new c(LocalBroadcastManager.getInstance(context));
    }

    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
