package com.dralatec.traceback.example;

import android.app.Application;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.LogUtils;

/**
 * An example host app: it starts the SDK in its onCreate, the way an app does, and says where the start
 * stopped, if it did.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logDebug = true;
        try {
            DralatecTraceback.start(this, "example-app-key");
            System.out.println("The SDK started.");
        } catch (Throwable stop) {
            System.out.println("The SDK start stopped here:");
            stop.printStackTrace(System.out);
        }
    }
}
