/* Stand-in for the Tenjin SDK's deferred deep link callback (an AAR that Maven cannot put on a class path). */
package com.tenjin.android;

import java.util.Map;

public interface Callback {
    void onSuccess(boolean clickedTenjinLink, boolean isFirstSession, Map<String, String> data);
}
