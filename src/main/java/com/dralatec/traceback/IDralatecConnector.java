package com.dralatec.traceback;

import android.content.Context;

import com.dralatec.traceback.events.SessionIdHolder;

/**
 * A connector to one ad SDK, created by class name with a (Context, IAgent) constructor.
 */
public interface IDralatecConnector {

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    /** Version of the ad SDK present in the app */
    String getSdkVersion();

    String getFullSdkVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();

    String getMinAgentVersion();

    void initialize();

    void setConfig(SessionIdHolder config);

    Context getContext();

    IAgent getAgent();

    void addAdListener(IConnectorAdListener listener);

    void loadWebViewJs(String localBootstrapJSPath, String dataPrefix, String remoteBootstrapJSUrl);

    void loadUtilsJs(String localBootstrapJSPath, String dataPrefix, String remoteBootstrapJSUrl);

    void loadRemoteConfig(String localBootstrapPath, String dataPrefix, String remoteBootstrapJSUrl);

    void shutdown();
}
