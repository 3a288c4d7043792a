/* Stand-in for the com.heyzap.sdk.ads.HeyzapAds class of an outside ad or analytics SDK (an AAR that Maven cannot
 * put on a class path). The SDK only looks it up by class, so it is empty. */
package com.heyzap.sdk.ads;

public class HeyzapAds {
}
