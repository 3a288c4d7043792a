/* Stand-in for the Yandex AppMetrica SDK (an AAR that Maven cannot put on a class path).
 * It has no deferred deep link parameters until the SDK itself would report them. */
package com.yandex.metrica;

import java.util.Map;

public class YandexMetrica {
    private static Map<String, String> deeplinkParameters;

    public static void requestDeferredDeeplinkParameters(DeferredDeeplinkParametersListener listener) {
        if (deeplinkParameters != null) {
            listener.onParametersLoaded(deeplinkParameters);
        }
    }
}
