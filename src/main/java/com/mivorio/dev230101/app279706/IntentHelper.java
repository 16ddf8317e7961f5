package com.mivorio.dev230101.app279706;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Tells which store the device has and opens store links.
 */
public class IntentHelper {
    private static final String DETAILS = "details?";

    public static boolean isAmazonMarket() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungMarket() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The package that a "details?id=package" sublink names, or "" for any other sublink.
     */
    public static String extractPackageName(String sublink) {
        if (sublink.startsWith(DETAILS)) {
            for (String parameter : sublink.substring(DETAILS.length()).split("&")) {
                if (parameter.startsWith("id=")) {
                    return parameter.substring("id=".length());
                }
            }
        }
        return "";
    }

    /**
     * The Samsung store's link for the sublink's package, or null when it names none.
     */
    public static String getSamsungMarketLink(Context context, String sublink) {
        String packageName = extractPackageName(sublink);
        if (packageName.length() == 0) {
            return null;
        }
        return "samsungapps://ProductDetail/" + packageName;
    }

    /**
     * Opens the market link, or the web link when no app takes the market link.
     */
    public static void openMarketLink(Context context, String marketLink, String webLink) {
        if (!view(context, marketLink) && !view(context, webLink)) {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean view(Context context, String link) {
        // A new task, since the context may be the application's.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
