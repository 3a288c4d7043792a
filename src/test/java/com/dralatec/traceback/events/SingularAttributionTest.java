/*
 * Checks that SingularAttribution reports Singular's attribution data as a string map once a
 * session has started, and otherwise only marks that attribution was requested. Each test sets
 * Singular's static session flag and attribution JSON by reflection, starts the module, and idles
 * the main looper so posted work has run before the assertions.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SingularAttributionTest {

    private Map<String, String> received;

    private final AttributionListener2 listener = new AttributionListener2() {
        @Override
        public void onAttribution(String source, Map<String, String> attribution, String deviceId) {
            received = attribution;
        }
    };

    /**
     * Resets both static fields after each test, since they outlive the test instance.
     */
    @After
    public void resetSingular() {
        ReflectionHelpers.setStaticField(Singular.class, "sessionStarted", false);
        ReflectionHelpers.setStaticField(Singular.class, "attributionData", null);
    }

    @Test
    public void reportsTheAttributionOfAStartedSession() throws Exception {
        ReflectionHelpers.setStaticField(Singular.class, "sessionStarted", true);
        ReflectionHelpers.setStaticField(Singular.class, "attributionData", new JSONObject("{\"network\":\"ads\"}"));

        SingularAttribution attribution = new SingularAttribution();
        attribution.start(RuntimeEnvironment.getApplication(), listener);
        shadowOf(Looper.getMainLooper()).idle();

        // The attribution JSON becomes a one-entry string map from network to ads.
        assertEquals(Collections.singletonMap("network", "ads"), received);
    }

    @Test
    public void waitsWhileNoSessionIsStarted() throws Exception {
        ReflectionHelpers.setStaticField(Singular.class, "attributionData", new JSONObject("{\"network\":\"ads\"}"));

        SingularAttribution attribution = new SingularAttribution();
        attribution.start(RuntimeEnvironment.getApplication(), listener);
        shadowOf(Looper.getMainLooper()).idle();

        // With no session started nothing is delivered, but attributionRequested is left true,
        // which records the pending request.
        assertNull(received);
        assertEquals(true, attribution.attributionRequested);
    }
}
