/*
 * Opens the store page named by the Market228776_sublink string resource, in the store the build
 * targets. The Amazon store is reached by package name, the Samsung store by a link IntentHelper
 * builds, and the Play store otherwise. Each branch hands IntentHelper.openMarketLink a store link
 * and a web link.
 */
package com.mivorio.dev230101.app279706;

import android.content.Context;
import android.widget.Toast;

public class Market228776 {

  public void runIntent(final Context context) {
    Context appContext = context.getApplicationContext();
    final String sublink = appContext.getResources().getString(R.string.Market228776_sublink);
    if (IntentHelper.isAmazonMarket()) {
      String packageName = IntentHelper.extractPackageName(sublink);
      if (packageName.length() > 0) {
        // market intent
        String amazon_marketplace_uri = "amzn:" + "//apps/" + packageName;
        // web fallback
        String amazon_marketplace_web_uri = "http://www.amazon.com/gp/mas/dl/" + packageName;
        IntentHelper.openMarketLink(context, amazon_marketplace_uri, amazon_marketplace_web_uri);
      } else {
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
      }
    } else if (IntentHelper.isSamsungMarket()) {
      String samsungMarketLink = IntentHelper.getSamsungMarketLink(context, sublink);
      // The Samsung link serves as both arguments, and a null or empty link opens nothing and
      // shows no message.
      if ((samsungMarketLink != null) && !samsungMarketLink.equals("")) {
        IntentHelper.openMarketLink(context, samsungMarketLink, samsungMarketLink);
      }
    } else {
      // market intent
      String marketLink = "market:" + "//" + sublink;
      // web fallback
      String gpLink = "http://play.google.com/store/";
      // The web link depends on the sublink's prefix. details? or developer? get apps/ added to
      // the http base, dev? switches to the https apps/ base, and anything else is appended to the
      // plain store base.
      if (sublink.startsWith("details?") 
          || sublink.startsWith("developer?")) {
        gpLink += "apps/";
      } else if (sublink.startsWith("dev?")) {
        gpLink = "https://play.google.com/store/apps/";
      }
      gpLink += sublink;
      IntentHelper.openMarketLink(context, marketLink, gpLink);
    }
  }
}
