/*
 * Starts each attribution module against third-party SDK classes whose fields the test sets by
 * reflection. It then idles the main looper so posted work reaches an AttributionListener2 that
 * records the attribution map and device id. Each test pairs one SDK with one module class:
 * AppsFlyer with EventReportModule, Kochava with AttributionFetcher2, Tenjin with PurchaseModule
 * and Yandex with RetentionModule.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.YandexMetrica;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AttributionModulesTest {

    private static final Map<String, String> DATA = Collections.singletonMap("campaign", "spring");

    private Map<String, String> attribution;
    private String deviceId;

    private final AttributionListener2 listener = new AttributionListener2() {
        @Override
        public void onAttribution(String source, Map<String, String> attribution, String deviceId) {
            AttributionModulesTest.this.attribution = attribution;
            AttributionModulesTest.this.deviceId = deviceId;
        }
    };

    /**
     * Resets the SDK fields after each test so one test's attribution data cannot reach the next.
     */
    @After
    public void resetStandIns() {
        ReflectionHelpers.setField(AppsFlyerLib.getInstance(), "conversionData", null);
        ReflectionHelpers.setField(AppsFlyerLib.getInstance(), "appsFlyerUid", null);
        ReflectionHelpers.setStaticField(Tracker.class, "attribution", "");
        ReflectionHelpers.setStaticField(TenjinSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(YandexMetrica.class, "deeplinkParameters", null);
    }

    /**
     * Idling the main looper runs whatever the module posted there, so the listener has been
     * called before the assertions run.
     */
    private void start(AttributionStarter module) {
        module.start(RuntimeEnvironment.getApplication(), listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appsFlyerHandsOnTheConversionDataWithItsDeviceId() {
        ReflectionHelpers.setField(AppsFlyerLib.getInstance(), "conversionData", DATA);
        ReflectionHelpers.setField(AppsFlyerLib.getInstance(), "appsFlyerUid", "uid-1");

        start(new EventReportModule());

        assertEquals(DATA, attribution);
        assertEquals("uid-1", deviceId);
    }

    @Test
    public void kochavaAsksAgainUntilTheTrackerHasTheAttribution() {
        // The module starts before the Kochava attribution is set, so the first look finds none
        // and nothing is reported.
        start(AttributionFetcher2.create());
        assertNull(attribution);

        ReflectionHelpers.setStaticField(Tracker.class, "attribution", "{\"campaign\":\"spring\"}");
        // Advancing the clock five seconds lets the module look again. It finds the JSON and
        // reports it as the same map as DATA.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(DATA, attribution);
    }

    @Test
    public void tenjinHandsOnTheDeepLinkData() {
        // getInstance creates the Tenjin singleton, so its deeplinkData field can be set before
        // the module reads it.
        ReflectionHelpers.setField(TenjinSDK.getInstance(RuntimeEnvironment.getApplication(), null), "deeplinkData", DATA);

        start(new PurchaseModule());

        assertEquals(DATA, attribution);
    }

    @Test
    public void yandexHandsOnTheDeepLinkParameters() {
        ReflectionHelpers.setStaticField(YandexMetrica.class, "deeplinkParameters", DATA);

        start(new RetentionModule());

        assertEquals(DATA, attribution);
    }
}
