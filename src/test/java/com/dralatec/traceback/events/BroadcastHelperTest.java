/*
 * Checks that BroadcastHelper delivers an intent only to receivers whose filter matches its
 * action, only once the main looper runs, and never after the receiver is unregistered.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastHelperTest {

    private final List<String> received = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
        }
    };

    @Test
    public void deliversTheEventsOfItsActionOnTheMainThreadUntilUnregistered() {
        BroadcastHelper helper = BroadcastHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.registerReceiver(receiver, new IntentFilter("ad_shown"));

        helper.sendBroadcast(new Intent("ad_shown"));
        helper.sendBroadcast(new Intent("ad_closed"));
        // ad_closed matches no filter, and nothing is delivered until the main looper idles. So
        // the count is zero before the idle and one after it.
        assertEquals(0, received.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());

        // After unregistering, a matching broadcast reaches no one, so the count stays at one.
        helper.unregisterReceiver(receiver);
        helper.sendBroadcast(new Intent("ad_shown"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }
}
