// Stand-in for the app's ad service, which is not rebuilt here: it serves no ads.
package adsringtones.ads;

import android.app.Activity;
import android.view.ViewGroup;

public class GoogleAds {

   private static final GoogleAds instance = new GoogleAds();

   public static GoogleAds getInstance() {
      return instance;
   }

   public void addBigNativeView(Activity activity, ViewGroup container) {
   }
}
