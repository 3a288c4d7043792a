package com.dralatec.traceback.events;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IDralatecConnector;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base implementation of {@link IDralatecConnector}.
 * Holds the application context, the agent, the registered ad listeners, the web view script,
 * the JS context created from the utils script and the connector's own configuration.
 */
public abstract class BaseConnector implements IDralatecConnector {

    public static final String TAG = "DRALATEC DralatecConnectorInternal";
    private static int stateLow = 0;
    private static int stateHigh = 1;
    private static char[] cipherChars = {};
    private static long cipherKey = 1632126920055769994L;

    private Context appContext;
	private IAgent agent;
	private List<IConnectorAdListener> adListeners;
	private String webViewScript;
	private JSONObject localConfig;
    private JsContext jsContext;

    protected BaseConnector(Context context, IAgent agent) {
        this.appContext = context.getApplicationContext();
        this.agent = agent;
        this.adListeners = new ArrayList<IConnectorAdListener>();
        localConfig = new JSONObject();
    }
	
    /**
     * @see com.dralatec.traceback.IDralatecConnector#setConfig(SessionIdHolder)
     */
	@Override
	public void setConfig(SessionIdHolder config) {
        int outer = stateLow + 89;
        stateHigh = outer % 128;
        for (IConnectorAdListener l : adListeners) {
            int i = stateLow + 29;
            stateHigh = i % 128;
            if (i % 2 == 0) {
            }
            l.setConfig(config);
        }
    }

    /**
     * @see IDralatecConnector#getContext()
     */
    @Override
	public Context getContext() {
        int i = stateHigh + 65;
        stateLow = i % 128;
        if (i % 2 != 0) {
        }
        Context context = this.appContext;
        int i2 = stateHigh + 91;
        stateLow = i2 % 128;
        if (i2 % 2 != 0) {
        }
        return context;
    }

    /**
     * @see IDralatecConnector#getAgent()
     */
    @Override
	public IAgent getAgent() {
        int i = stateLow + 5;
        stateHigh = i % 128;
        if (i % 2 == 0) {
        }
        IAgent iAgent = this.agent;
        int i2 = stateLow + 17;
        stateHigh = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return iAgent;
    }

    /**
     * @see com.dralatec.traceback.IDralatecConnector#addAdListener(IConnectorAdListener)
     */
    @Override
	public void addAdListener(IConnectorAdListener l) {
        int i = stateLow + 83;
        stateHigh = i % 128;
        if (i % 2 == 0) {
        }
        adListeners.add(l);
        int i2 = stateLow + 99;
        stateHigh = i2 % 128;
        if ((i2 % 2 == 0 ? 'b' : '/') != '/') {
        }
    }

    /**
     * @see IDralatecConnector#loadWebViewJs(String, String, String)
     */
    @Override
	public void loadWebViewJs(String localBootstrapJSPath, String dataPrefix, String remoteBootstrapJSUrl) {
        // first load the local (default) script
        setWebViewScript(localBootstrapJSPath);

        final BaseConnector self = this;

        // once the agent delivers the remote js, replace the script and set up the ad listeners again
        final OnValueReceivedListener onWebViewBootstrapJsListener = new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String key, String remoteValue) {
                // replace the script - preferring the remote one
                self.setWebViewScript(remoteValue);

                // setup the ad listeners with the new script.
                for (IConnectorAdListener l : self.adListeners) {
                    l.setupListeners();
                }
            }
        };

        String cachedWebViewJs = getAgent().getWebViewJs(dataPrefix, remoteBootstrapJSUrl, onWebViewBootstrapJsListener);
			
		setWebViewScript(cachedWebViewJs);
    }


    protected final synchronized String getWebViewScript() {

        int i = stateLow + 29;
        stateHigh = i % 128;
        if (!(i % 2 == 0)) {
        }
        String str = this.webViewScript;
        int i2 = stateLow + 113;
        stateHigh = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return str;
    }

    /**
     * @see IDralatecConnector#loadUtilsJs(String, String, String)
     */
    @Override
	public void loadUtilsJs(String localBootstrapJSPath, String dataPrefix, String remoteBootstrapJSUrl) {
        // first load the local (default) script
        initJsContext(localBootstrapJSPath);

        final BaseConnector self = this;

        // once the agent delivers the remote js, recreate the JS context from it
        final OnValueReceivedListener onUtilsBootstrapJsListener = new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String key, String remoteValue) {
                // replace the script - preferring the remote one
                self.initJsContext(remoteValue);
            }
        };

        String cachedUtilsJs = getAgent().getUtilsJs(dataPrefix, remoteBootstrapJSUrl, onUtilsBootstrapJsListener);

        initJsContext(cachedUtilsJs);
    }

    protected final void callJsFunction(JsCallback jsCallback, String jsFuncName, Object... jsonArgs) {
        int i = stateLow + 103;
        stateHigh = i % 128;
        getJsContext().callFunction(jsCallback, jsFuncName, jsonArgs);
    }

    private synchronized JsContext getJsContext() {
        JsContext jsContext2;
        int i = stateHigh + 33;
        stateLow = i % 128;
        jsContext2 = this.jsContext;
        int i2 = stateLow + 117;
        stateHigh = i2 % 128;
        return jsContext2;
    }

    /**
     * @see IDralatecConnector#loadRemoteConfig(String, String, String)
     */
    @Override
	public void loadRemoteConfig(String localBootstrapPath, String dataPrefix, String remoteBootstrapJSUrl) {
        // first load the local (default) config
        parseLocalConfig(localBootstrapPath);

        final BaseConnector self = this;

        // once the agent delivers the remote config, parse it in place of the local one
        final OnValueReceivedListener onBootstrapDataReceivedListener = new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String key, String remoteValue) {
                // replace the config - preferring the remote one
                self.parseLocalConfig(remoteValue);
            }
        };

        String cachedConfig = getAgent().getConfig(dataPrefix, remoteBootstrapJSUrl, onBootstrapDataReceivedListener);
        parseLocalConfig(cachedConfig);
        int i = stateHigh + 7;
        stateLow = i % 128;
    }

    protected final synchronized JSONObject getMergedConfig() {
        int i = stateHigh + 93;
        stateLow = i % 128;
        if (i % 2 != 0) {
        }
        JSONObject cloneOfCommon = getAgent().copyJSONObject(getAgent().getCommonConfig());
        getAgent().copyJSONEntries(cloneOfCommon, localConfig);
        int i2 = stateLow + 115;
        stateHigh = i2 % 128;
        if (i2 % 2 == 0) {
        }
        return cloneOfCommon;
    }

    /**
     * @see IDralatecConnector#shutdown()
     */
    @Override
	public void shutdown() {
    	
    	int i = stateLow + 19;
        stateHigh = i % 128;
        if (!(i % 2 == 0)) {
        	
        }
    	
        for (Iterator<IConnectorAdListener> iterator = adListeners.iterator(); iterator.hasNext();) {
            int interval = stateHigh + 19;
			stateLow = interval % 128;
			if (!(interval % 2 != 0)) {
            	
            }
            IConnectorAdListener l = iterator.next();
            l.unregisterFromAllEvents();
            l.destroy();
        }        	

        int i2 = stateHigh + 123;
        stateLow = i2 % 128;
        if (!(i2 % 2 != 0)) {
        }
    }


    /**
     * @see IDralatecConnector#getFullSdkVersion()
     */
    @Override
    public String getFullSdkVersion() {
    	
    	int i = stateHigh + 67;
        stateLow = i % 128;
        if (i % 2 != 0) {
        	
        }
        
        String s1 = getSdkVersion();
        
        int i2 = stateHigh + 93;
        stateLow = i2 % 128;
        if (i2 % 2 != 0) {
        }
        return s1;
    }

    private synchronized void setWebViewScript(String webViewScript) {
        int i = stateLow + 59;
        stateHigh = i % 128;
        if (TextUtils.isEmpty(webViewScript)) {
            return;
        }
        this.webViewScript = webViewScript;
        int i2 = stateLow + 71;
        stateHigh = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }

    private synchronized void initJsContext(String js) {
        int i = stateLow + 41;
        stateHigh = i % 128;
        if (i % 2 == 0) {
        }
        if (!TextUtils.isEmpty(js)) {
        	int i2 = stateHigh + 101;
            stateLow = i2 % 128;
            this.jsContext = getAgent().createJsContext(js);
        }
    }

    private synchronized void parseLocalConfig(String localConfigJson) {
        if (!TextUtils.isEmpty(localConfigJson)) {
            try {
                localConfig = new JSONObject(localConfigJson);
                int i = stateLow + 49;
                stateHigh = i % 128;
                return;
            } catch (JSONException e) {
                ErrorReporter.logError(decodeString('\0', 0, 30).intern(), decodeString('\0', 30, 33).intern(), e, false);
            }
        }
        int i = stateLow + 87;
        stateHigh = i % 128;
    }


	private static String decodeString(char c, int offset, int length) {
        int i = stateLow + 43;
        stateHigh = i % 128;
        if (!(i % 2 == 0)) {
        }
        char[] buf = new char[length];
        int i2 = 0;
        while (true) {
            if ((i2 < length ? 'P' : '`') != 'P') {
                String str = new String(buf);
                int i3 = stateLow + 97;
                stateHigh = i3 % 128;
                return str;
            } else {
                int i4 = stateHigh + 65;
                stateLow = i4 % 128;
                if (!(i4 % 2 == 0)) {
                }
                buf[i2] = (char) (((cipherChars[i2 + offset] ^ (((long) i2) * cipherKey)) ^ c) & 65535);
                i2++;
            }
        }
    }
}
