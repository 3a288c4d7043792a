/* Stand-in for the com.inneractive.api.ads.sdk.InneractiveAdManager class of an outside ad or analytics SDK (an AAR that Maven cannot
 * put on a class path). The SDK only looks it up by class, so it is empty. */
package com.inneractive.api.ads.sdk;

public class InneractiveAdManager {
}
