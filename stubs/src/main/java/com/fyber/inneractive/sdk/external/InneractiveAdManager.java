/* Stand-in for the com.fyber.inneractive.sdk.external.InneractiveAdManager class of an outside ad or analytics SDK (an AAR that Maven cannot
 * put on a class path). The SDK only looks it up by class, so it is empty. */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
}
