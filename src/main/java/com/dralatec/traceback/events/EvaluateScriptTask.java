package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

/**
 * Evaluates a script in the scope of the JS host, on its thread, and hands the script's value, as a
 * string, to the callback.
 */
final class EvaluateScriptTask extends SafeRunnable {
    private AgentResources engine;
    private String source;
    private JsCallback callback;

    EvaluateScriptTask(AgentResources engine, String source, JsCallback callback) {
        this.engine = engine;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        String result;
        org.mozilla.javascript.Context cx = engine.enter();
        try {
            result = org.mozilla.javascript.Context.toString(
                    cx.evaluateString(engine.getScope(), source, "script", 1, null));
        } catch (Exception e) {
            callback.onError(e.toString());
            return;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        callback.onResult(result);
    }
}
