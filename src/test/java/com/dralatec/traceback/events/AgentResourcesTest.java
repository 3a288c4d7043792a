/*
 * Runs scripts on AgentResources' own thread through EvaluateScriptTask and invokeFunction. A
 * JsCallback queues each result or error as text for the test thread to wait on. One test loads a
 * script that defines a function and then calls it. The other checks that a syntax error and a
 * call to a missing function both come back as errors.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralatec.traceback.JsCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentResourcesTest {

    private final AgentResources engine = new AgentResources(RuntimeEnvironment.getApplication());
    /**
     * The blocking queue carries callback results from the engine's thread to the test thread,
     * since they arrive asynchronously.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    private final JsCallback callback = new JsCallback() {
        @Override
        public void onResult(String result) {
            results.add("result " + result);
        }

        @Override
        public void onError(String errorMessage) {
            results.add("error " + errorMessage);
        }
    };

    @After
    public void release() {
        engine.release();
    }

    /**
     * Waits up to ten seconds for the next callback and returns null on timeout, so a missing
     * callback fails the test instead of hanging it.
     */
    private String next() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void evaluatesAScriptOnItsThreadAndCallsItsFunctions() throws Exception {
        engine.post(new EvaluateScriptTask(engine,
                "var utils = { join: function(a, b) { return a + '-' + b; } }; 'loaded'", callback));
        assertEquals("result loaded", next());

        // invokeFunction runs inside a task posted to the engine, so it uses the same thread that
        // evaluated the script. The function is named by its dotted path, and the arguments "ad"
        // and 7 are joined to give ad-7.
        engine.post(new Runnable() {
            @Override
            public void run() {
                engine.invokeFunction(callback, "utils.join", new Object[]{"ad", 7});
            }
        });
        assertEquals("result ad-7", next());
    }

    @Test
    public void reportsScriptAndCallFailuresAsErrors() throws Exception {
        engine.post(new EvaluateScriptTask(engine, "var broken = ;", callback));
        assertTrue(next().startsWith("error "));

        engine.post(new Runnable() {
            @Override
            public void run() {
                engine.invokeFunction(callback, "utils.missing", new Object[0]);
            }
        });
        // The error text is expected to begin with the path of the function that could not be
        // called.
        assertTrue(next().startsWith("error utils.missing"));
    }
}
