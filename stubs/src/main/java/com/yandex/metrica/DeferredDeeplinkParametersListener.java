/* Stand-in for the Yandex AppMetrica SDK's deferred deep link callback (an AAR that Maven cannot put on a class
 * path). */
package com.yandex.metrica;

import java.util.Map;

public interface DeferredDeeplinkParametersListener {
    void onParametersLoaded(Map<String, String> parameters);

    void onError(Error error, String referrer);

    enum Error {
    }
}
