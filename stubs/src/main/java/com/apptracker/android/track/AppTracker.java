/* Stand-in for the com.apptracker.android.track.AppTracker class of an outside ad or analytics SDK (an AAR that Maven cannot
 * put on a class path). The SDK only looks it up by class, so it is empty. */
package com.apptracker.android.track;

public class AppTracker {
}
