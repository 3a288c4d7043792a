/* Stand-in for the com.youappi.sdk.YouAPPi class of an outside ad or analytics SDK (an AAR that Maven cannot
 * put on a class path). The SDK only looks it up by class, so it is empty. */
package com.youappi.sdk;

public class YouAPPi {
}
