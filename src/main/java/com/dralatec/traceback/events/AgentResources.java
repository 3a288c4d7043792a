package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.traceback.JsCallback;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The JS host of the agent: one script scope on a thread of its own, where the connectors' utility
 * scripts are evaluated and their functions called. The work is done by the Rhino engine, interpreted
 * (optimization level -1) so that it also runs on a device.
 */
final class AgentResources {

    private HandlerThread thread;
    private Handler handler;
    private Scriptable scope;

    AgentResources(Context context) {
        thread = new HandlerThread("DralatecScript");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Runs the task on the script thread */
    void post(Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }

    /** Enters the engine on the current thread; the caller exits it */
    org.mozilla.javascript.Context enter() {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        cx.setOptimizationLevel(-1);
        if (scope == null) {
            scope = cx.initStandardObjects();
        }
        return cx;
    }

    Scriptable getScope() {
        return scope;
    }

    /**
     * Calls the function of the given dotted name (an object path ending with the function) with the
     * arguments, and hands its result, as a string, to the callback. Runs on the script thread.
     */
    void invokeFunction(JsCallback callback, String name, Object[] args) {
        String result;
        org.mozilla.javascript.Context cx = enter();
        try {
            Scriptable owner = scope;
            String[] path = name.split("\\.");
            for (int i = 0; i < path.length - 1; i++) {
                owner = (Scriptable) ScriptableObject.getProperty(owner, path[i]);
            }
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = args[i] == null ? null : args[i].toString();
            }
            Function function = (Function) ScriptableObject.getProperty(owner, path[path.length - 1]);
            result = org.mozilla.javascript.Context.toString(function.call(cx, scope, owner, jsArgs));
        } catch (Exception e) {
            callback.onError(name + ": " + e);
            return;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        callback.onResult(result);
    }

    /** Stops the script thread */
    void release() {
        if (thread != null) {
            thread.quit();
        }
        thread = null;
        handler = null;
    }
}
