/*
 * Robolectric tests of the market classes' runIntent: the link each one opens, the fallback to the
 * web link and then to a toast when nothing handles a link, and the store chosen by
 * Build.MANUFACTURER. opened() takes the next activity intent that Robolectric recorded and
 * returns its data string.
 */
package com.mivorio.dev230101.app279706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void eachMarketOpensItsOwnSublinkInGooglePlay() {
        new Market228775().runIntent(context);
        assertEquals("market://details?id=com.mivorio.dev230101.app228775", opened());
        new Market228776().runIntent(context);
        assertEquals("market://details?id=com.mivorio.dev230101.app228776", opened());
        new Market228777().runIntent(context);
        assertEquals("market://details?id=com.mivorio.dev230101.app228777", opened());
        new Market228778().runIntent(context);
        assertEquals("market://details?id=com.mivorio.dev230101.app228778", opened());
    }

    @Test
    public void withNoMarketAppTheWebPageOpensElseAToast() {
        // With activity checking on, startActivity throws ActivityNotFoundException for intents
        // that no activity resolves, so IntentHelper.view returns false.
        shadowOf(context).checkActivities(true);
        new Market228775().runIntent(context);
        // Neither link resolves, so nothing is recorded and openMarketLink shows its toast.
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals("Unable to open market link", ShadowToast.getTextOfLatestToast());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the http scheme: the market link still fails, so the same call now falls through to
        // the web link.
        filter.addDataScheme("http");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, filter);
        new Market228775().runIntent(context);
        assertEquals("http://play.google.com/store/apps/details?id=com.mivorio.dev230101.app228775", opened());
    }

    @Test
    public void amazonAndSamsungDevicesOpenTheirOwnStores() {
        // IntentHelper compares Build.MANUFACTURER ignoring case, so these strings pick its two
        // store branches.
        ShadowBuild.setManufacturer("Amazon");
        new Market228776().runIntent(context);
        assertEquals("amzn://apps/com.mivorio.dev230101.app228776", opened());

        ShadowBuild.setManufacturer("samsung");
        new Market228777().runIntent(context);
        // getSamsungMarketLink appends the package taken from the sublink's id parameter.
        assertEquals("samsungapps://ProductDetail/com.mivorio.dev230101.app228777", opened());
    }

    private String opened() {
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
