/* Stand-in for the com.google.android.gms.ads.MobileAds class of an outside ad or analytics SDK (an AAR that Maven cannot
 * put on a class path). The SDK only looks it up by class, so it is empty. */
package com.google.android.gms.ads;

public class MobileAds {
}
