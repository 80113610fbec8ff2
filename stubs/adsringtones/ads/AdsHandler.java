// Stand-in for the app's ad service, which is not rebuilt here: ads are always off.
package adsringtones.ads;

public class AdsHandler {

   public static boolean isAdsOn() {
      return false;
   }
}
