/* Stand-in for the com.unity3d.ads.UnityAds class of an outside ad or analytics SDK (an AAR that Maven cannot
 * put on a class path). The SDK only looks it up by class, so it is empty. */
package com.unity3d.ads;

public class UnityAds {
}
