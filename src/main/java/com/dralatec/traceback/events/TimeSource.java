package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeSource extends BaseConfig {

    private final boolean enabled = true;
    private final int cacheExpiry = (int) TimeUnit.HOURS.toMillis(DEFAULT_CACHE_EXPIRY_HOURS);
    private final int timeout = (int) TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT);
    private final int retryDelay = (int) TimeUnit.HOURS.toMillis(DEFAULT_RETRY_DELAY_HOURS);
    private final double ratio = DEFAULT_RATIO;
    private final boolean logging = false;
    private static final double DEFAULT_RATIO = 5d;
    private static final int DEFAULT_CACHE_EXPIRY_HOURS = 24;
    private static final int DEFAULT_RETRY_DELAY_HOURS = 12;
    private static final int DEFAULT_TIMEOUT = 5;
    private NetworkSettings requests;
    private FeatureFlags config;
    private ClientIdentity metrics;
    private Dispatcher dispatcher;
    private boolean debug;
    private boolean paused;
    private PathBuilder pathBuilder;
    private ReportBuilder reportBuilder;
    private List<ConfigCallback> pendingStart;
    private List<ConfigCallback> pendingActions;
    Handler handler;
    AsyncKeyValueStore store;

    static int rotatingIndex;
    static int rotatingCounter;

    static {
        rotatingCounter=1;
        rotatingIndex=0;
    }

    public TimeSource(Context context, Dispatcher dispatcher, PathBuilder pathFactory,
               ConfigState state, boolean debug) {
        store = new AsyncKeyValueStore(context, decrypt(0, '\u0000', 28).intern(), decrypt(28, '\u0000', 20).intern());
        this.dispatcher = dispatcher;
        this.paused = false;
        this.debug = debug;
        this.pathBuilder = pathFactory;
        this.reportBuilder = new ReportBuilder(context, state);
        this.handler = new Handler(Looper.getMainLooper());
        initialize(loadConfig(), new SettingsStore());
        pendingStart = new ArrayList<>();
        pendingActions = new ArrayList<>();
    }

    private synchronized void initialize(JSONObject json, SettingsStore settings) {
        config = new FeatureFlags(settings);
        requests = new NetworkSettings(settings);
        metrics = new ClientIdentity(settings);
        updateConfig(json);
        setSettings(settings);
        int indexString = rotatingIndex;
        rotatingCounter=(indexString+101)%128;
        if ((indexString+101)%2==0) {
        }
    }

    public boolean isDebug() {
        rotatingIndex=(rotatingCounter+117)%128;
        if ((rotatingCounter+117)%2==0) {
        }
        boolean value = this.debug;
        rotatingCounter=(rotatingIndex+125)%128;
        if ((rotatingIndex+125)%2 != 0) {
        }
        return value;
    }

    public synchronized TraceSettings buildParams() {
        FeatureFlags flags = this.config;
        TraceSettings traceParams = new TraceSettings()
                .setEntries(flags.getSettings().getKeys())
                .setLimit(flags.getSettings().getPriority())
                .setItems(flags.getSettings().getExtraKeys())
                .setDepth(flags.getSettings().getTimeout())
                .setEnabled(flags.isSyncEnabled())
                .setActive(flags.isDebugEnabled());
        rotatingCounter=(rotatingIndex+103)%128;
        if ((rotatingIndex+103)%2==0) {
        }
        return traceParams;
    }

    public synchronized TimeResponse getUserInfo(boolean withPing) {
        TimeResponse response;
        rotatingIndex=(rotatingCounter+115)%128;
        switch ((rotatingCounter+115)%2 != 0 ? '4' : 28) {
            case 28:
                response = this.requests.createRequest(withPing);
                break;
            default:
                try {
                    response = this.requests.createRequest(withPing);
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        rotatingCounter=(rotatingIndex+49)%128;
        if ((rotatingIndex+49)%2==0) {
        }
        return response;
    }

    public synchronized SessionIdHolder getMetrics() {
        SessionIdHolder identity;
        rotatingIndex=(rotatingCounter+33)%128;
        switch ((rotatingCounter+33)%2 != 0 ? 'T' : 24) {
            case 24:
                identity = this.metrics.getIdentity();
                break;
            default:
                try {
                    identity = this.metrics.getIdentity();
                    ((TimeSource) null).superHashCode();
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        return identity;
    }

    @Override
    public synchronized void updateConfig(JSONObject json) {
        rotatingIndex=(rotatingCounter+101)%128;
        if ((rotatingCounter+101)%2 != 0) {
        }
        super.updateConfig(json);
        this.config.updateConfig(json);
        this.requests.updateConfig(json);
        this.metrics.updateConfig(json);
        rotatingIndex=(rotatingCounter+13)%128;
        if ((rotatingCounter+13)%2 != 0) {
        }
    }

    public synchronized void setPaused(boolean value) {
        rotatingIndex=(rotatingCounter+21)%128;
        if ((rotatingCounter+21)%2 != 0) {
        }
        this.paused = value;
        rotatingIndex=(rotatingCounter+51)%128;
        if ((rotatingCounter+51)%2 != 0) {
        }
    }

    public synchronized boolean isPaused() {
        boolean result;
        rotatingCounter=(rotatingIndex+115)%128;
        switch ((rotatingIndex+115)%2 == 0 ? '.' : 17) {
            case 17:
                result = this.paused;
                break;
            default:
                try {
                    result = this.paused;
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
        }
        return result;
    }

    public void dispatch(final AgentSettings key, final ConfigCallback callback) {
        getSettings().load(key, new SafeRunnable() {
            @Override
            public void safeRun() {
                callback.onReady(TimeSource.this);
            }
        });
        rotatingCounter=(rotatingIndex+93)%128;
        switch ((rotatingIndex+93)%2 == 0 ? 'A' : 8) {
            case 8:
                return;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    private JSONObject loadConfig() {
        rotatingIndex=(rotatingCounter+115)%128;
        if ((rotatingCounter+115)%2 != 0) {
        }
        String blob = this.store.get(decrypt(48, '\u0000', 13).intern());
        if (blob != null) {
            try {
                return new JSONObject(blob);
            } catch (JSONException e) {
                // a stored value that cannot be parsed is replaced by an empty config
            }
        }
        JSONObject json = new JSONObject();
        rotatingCounter=(rotatingIndex+89)%128;
        if ((rotatingIndex+89)%2 == 0) {
        }
        return json;
    }

    public void sync() {
        setPaused(false);
        JSONObject payload = new JSONObject();
        try {
            payload = this.reportBuilder.buildReport(new JSONObject(), this.dispatcher.getStorage().isConnected(), true, false);
            rotatingCounter=(rotatingIndex+87)%128;
        } catch (JSONException e) {
            LogUtils.LogError(decrypt(61, '\uf997', 19).intern(), decrypt(80, '\u90da', 25).intern(), e);
        }
        this.dispatcher.submit(this.pathBuilder.buildPath(decrypt(105, '\u0000', 6).intern()), payload, new SyncResponseCallback(this));
        rotatingIndex=(rotatingCounter+101)%128;
        if ((rotatingCounter+101)%2 != 0) {
        }
    }

    synchronized void flushPending() {
        rotatingCounter=(rotatingIndex+113)%128;
        if ((rotatingIndex+113)%2 == 0) {
        }
        if (this.handler != null) {
            this.handler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    TimeSource.this.setPaused(true);

                    for (ConfigCallback callback : pendingStart) {
                        callback.onReady(TimeSource.this);
                    }
                    TimeSource.this.pendingStart.clear();

                    for (ConfigCallback callback : pendingActions) {
                        callback.onReady(TimeSource.this);
                    }
                }
            });
        }
        rotatingCounter=(rotatingIndex+83)%128;
        if ((rotatingIndex+83)%2 == 0) {
        }
    }

    public synchronized void addListener(final ConfigCallback callback, final boolean persistent) {
        rotatingCounter=(rotatingIndex+25)%128;
        if ((rotatingIndex+25)%2 == 0) {
        }
        if (this.handler != null) {
            this.handler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    if (persistent) {
                        pendingActions.add(callback);
                    }
                    if (isPaused()) {
                        callback.onReady(TimeSource.this);
                    } else if (!persistent) {
                        pendingStart.add(callback);
                    }
                }
            });
            rotatingIndex=(rotatingCounter+45)%128;
        }
        rotatingCounter=(rotatingIndex+103)%128;
        switch ((rotatingIndex+103)%2 == 0 ? 92 : 76) {
            case 76:
                return;
            default:
                try {
                    int quotient = 61 / 0;
                    return;
                } catch (Throwable th) {
                    throw th;
                }
        }
    }

    public boolean isEnabled() {
        boolean result;
        rotatingCounter=(rotatingIndex+11)%128;
        switch ((rotatingIndex+11)%2 == 0 ? 15 : 10) {
            case 15:
                result = getConfig().optBoolean(decrypt(26, '\u0000', 3).intern(), true);
                break;
            default:
                result = getConfig().optBoolean(decrypt(111, '\u0000', 3).intern(), false);
                break;
        }
        return result;
    }

    public double getRatio() {
        double value;
        rotatingIndex=(rotatingCounter+29)%128;
        switch ((rotatingCounter+29)%2 != 0 ? 94 : 9) {
            case 94:
                value = getConfig().optDouble(decrypt(26, '\u0000', 2).intern(), DEFAULT_RATIO);
                break;
            default:
                value = getConfig().optDouble(decrypt(114, '\u0000', 3).intern(), DEFAULT_RATIO);
                break;
        }
        rotatingCounter=(rotatingIndex+71)%128;
        if ((rotatingIndex+71)%2 == 0) {
        }
        return value;
    }

    public boolean isAutoSend() {
        boolean result;
        rotatingCounter=(rotatingIndex+105)%128;
        switch ((rotatingIndex+105)%2 == 0 ? 17 : 2) {
            case 2:
                result = getConfig().optBoolean(decrypt(117, '\u0000', 3).intern(), true);
                break;
            default:
                result = getConfig().optBoolean(decrypt(52, '\u0000', 3).intern(), false);
                break;
        }
        return result;
    }

    public int getMaxAge() {
        rotatingCounter=(rotatingIndex+69)%128;
        if ((rotatingIndex+69)%2 == 0) {
        }
        int age = getConfig().optInt(decrypt(120, '\u0000', 3).intern(), this.cacheExpiry);
        rotatingIndex=(rotatingCounter+49)%128;
        switch ((rotatingCounter+49)%2 == 0 ? 1 : 0) {
            case 0:
                try {
                    int length = ((Object[]) null).length;
                    return age;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return age;
        }
    }

    public int getTimeout() {
        int result;
        rotatingCounter=(rotatingIndex+23)%128;
        switch ((rotatingIndex+23)%2 == 0 ? 14 : 53) {
            case 53:
                result = getConfig().optInt(decrypt(123, '\u0000', 3).intern(), this.timeout);
                break;
            default:
                result = getConfig().optInt(decrypt(70, '\u0000', 2).intern(), this.timeout);
                break;
        }
        return result;
    }

    public int getRetryInterval() {
        rotatingCounter=(rotatingIndex+89)%128;
        if ((rotatingIndex+89)%2 == 0) {
        }
        int retryInterval = getConfig().optInt(decrypt(126, '\udcb8', 3).intern(), this.retryDelay);
        rotatingIndex=(rotatingCounter+65)%128;
        switch ((rotatingCounter+65)%2 != 0 ? 4 : 97) {
            case 4:
                try {
                    ((TimeSource) null).superHashCode();
                    return retryInterval;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                return retryInterval;
        }
    }

    public static List<String> newList() {
        List<String> list = new ArrayList<>();
        rotatingIndex=(rotatingCounter+103)%128;
        if ((rotatingCounter+103)%2 != 0) {
        }
        return list;
    }

    // Adds half of the request duration to the stored server time, if present
    static void compensateLatency(JSONObject json, long duration) {
        int step = rotatingCounter + 63;
        rotatingIndex = step % 128;
        boolean present;
        if (step % 2 != 0) {
            present = json.has(decrypt(24563, '\uf91a', 2).intern());
        } else {
            present = json.has(decrypt(129, '\uf91a', 3).intern());
        }
        if (present) {
            try {
                json.put(decrypt(129, '\uf91a', 3).intern(), json.optLong(decrypt(129, '\uf91a', 3).intern()) + duration / 2L);
                return;
            } catch (JSONException e) {
                // the value is left unchanged
            }
        }
        step = rotatingCounter + 57;
        rotatingIndex = step % 128;
    }

    static String decrypt(int offset, char xor, int count) {
        char[] chars;
        int i;
        rotatingCounter=(rotatingIndex+29)%128;
        switch ((rotatingIndex+29)%2 == 0 ? '@' : ' ') {
            case ' ':
                chars = new char[count];
                i = 0;
                break;
            default:
                chars = new char[count];
                i = 1;
                break;
        }
        while (true) {
            switch (i < count ? '\u0000' : '\u0001') {
                case '\u0001':
                    String result = new String(chars);
                    int step = rotatingIndex;
                    rotatingCounter = (step + 117) % 128;
                    switch ((step + 117) % 2 != 0 ? ' ' : '(') {
                        case '(':
                            try {
                                int length = ((Object[]) null).length;
                                return result;
                            } catch (Throwable th) {
                                throw th;
                            }
                        default:
                            return result;
                    }
                default:
                    chars[i] = (char) ((int) ((((long) encodedChars[(i + offset)]) ^ (((long) i) * decodeKey)) ^ ((long) xor)));
                    i++;
            }
        }
    }

private static char[] encodedChars=
new char[]
  {};

private static long decodeKey=6774101839514283135L;
private int superHashCode(){return super.hashCode();}
}
