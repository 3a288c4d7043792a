package com.dralatec.traceback.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages sending and receiving Local Events. It is responsible for tracking
 * arguments of events, so that they can be delivered intact with the events.
 * <p/>
 * Each event can have any number of arguments.
 */
public class LocalEventDispatcher {
    private static Map<String, Object> pendingArgs = new HashMap<String, Object>();
    private static Map<String, Integer> receiverCounts = new HashMap<String, Integer>();
    private static Map<String, Integer> receiverKeys = new HashMap<String, Integer>();

    /**
     * Sends a local event to be handled by listeners. Any number of arguments are supported.
     *
     * @param context   The context to send the event from
     * @param eventName The event name
     * @param eventData The event data
     * @param args      Any arguments you want to send
     */
    public static void sendEvent(Context context, String eventName, JSONObject eventData, Object ... args) {
        Intent intent = new Intent(eventName).putExtra(JsonKeys.EVENT_DATA, eventData.toString());

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                String id = storeArgument(arg, eventName);

                intent.putExtra(JsonKeys.ARG_PREFIX + i, id);
            }
        }

        BroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Creates an id, stores the supplied argument with this id as key, and returns the id.
     * @param arg A parameter of an event
     * @return An id linked to that parameter
     */
    private static synchronized String storeArgument(Object arg, String eventName) {
        String uuid = UUID.randomUUID().toString();

        pendingArgs.put(uuid, arg);
        receiverKeys.put(eventName + decodeString("", 1, (byte) 59).intern() + uuid, receiverCounts.get(eventName));

        return uuid;
    }

    /**
     * Looks up and returns the corresponding argument for a given id from the pending list.
     * @param id The id of the parameter
     * @return The parameter object
     */
    @SuppressWarnings("WeakerAccess")
    private static synchronized Object fetchArgument(String id) {
        Object arg = null;

        if (id != null) {
            arg = pendingArgs.get(id);
        }

        return arg;
    }

    /**
     * Registers a LocalEvent to be received with a given event name
     * @param context The context to register in
     * @param eventName A string representing the event
     * @param event A LocalEvent representing the event
     */
    public static void registerEvent(Context context, final String eventName, final LocalEvent event) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private final char[] data = {};
            private final long xorKey = -1045609133120060511L;

            @Override
            public final void onReceive(Context context, Intent intent) {
                String split = decode('\0', 84, 1).intern();
                String TAG = decode('\0', 0, 32).intern();

                LogUtils.LogDebug(TAG, decode('\uedd7', 32, 15).intern() + intent.getAction() + decode('\0', 47, 13).intern() + intent.getExtras());
                JSONObject eventData = new JSONObject();
                List<Object> argValues = new ArrayList<Object>();
                List<String> argIds = new ArrayList<String>();

                try {
                    // Retrieves the JSON data for the event.
                    String jsonString = intent.getStringExtra(JsonKeys.EVENT_DATA);
                    eventData = (jsonString != null) ? new JSONObject(jsonString) : eventData;

                    // Retrieves the event arguments.
                    for (int i = 0; true; i++) {
                        String argId = intent.getStringExtra(JsonKeys.ARG_PREFIX + i);

                        if (argId == null) {
                            break;
                        }

                        argIds.add(argId);
                        Object arg = fetchArgument(argId);
                        argValues.add(arg);

                        LogUtils.LogDebug(TAG, decode('\ueb4c', 60, 13).intern() + arg + decode('\0', 73, 11).intern() + argId);
                    }

                    // Performs the cleanup for all the event arguments.
                    synchronized (LocalEventDispatcher.class) {
                        for (String uuid : argIds) {

                            Integer count = receiverKeys.get(intent.getAction() + split + uuid);
                            if (count == null || count == 1) {
                                pendingArgs.remove(uuid);
                                receiverKeys.remove(eventName + split + uuid);
                            } else {
                                receiverKeys.put(eventName + split + uuid, count - 1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(TAG, decode('\ub71b', 85, 39).intern() + eventName);
                    LogUtils.LogError(TAG, decode('\0', 124, 8).intern() + e.getLocalizedMessage());
                }

                // Delivers the event to its listener.
                try {
                    event.onEvent(eventData, argValues.toArray());
                } catch (Throwable e) {
                    try {
                        String simpleClassName = eventName;
                        if (eventName.contains(split)) {
                            simpleClassName = simpleClassName.substring(simpleClassName.indexOf(split) + 1);
                        }

                        ErrorReporter.logTraced(TAG, decode('\u45c6', 132, 21).intern() + eventName, decode('\u2c9d', 153, 6).intern() + simpleClassName + decode('\ua376', 159, 1).intern(), e);

                        LogUtils.LogError(TAG, decode('\u45c6', 132, 21).intern() + simpleClassName);
                        LogUtils.LogError(TAG, decode('\ue392', 160, 8).intern(), e);
                    } catch(Exception e2) {     // Errors while reporting are ignored.
                    }
                }
            }

            // Decodes an obfuscated string from the data table.
            private String decode(char mask, int offset, int length) {
                char[] chars = new char[length];
                for (int n = 0; n < length; n++) {
                    chars[n] = (char) (data[offset + n] ^ n * xorKey ^ mask);
                }
                return new String(chars);
            }
        };

        event.setBroadcastReceiver(receiver);
        BroadcastHelper.getInstance(context).registerReceiver(receiver, new IntentFilter(eventName));

        synchronized (LocalEventDispatcher.class) {
            Integer count = receiverCounts.get(eventName);
            if (count == null) {
                count = 0;
            }
            receiverCounts.put(eventName, count + 1);
        }
    }

    /**
     * Removes a LocalEvent receiver from this context
     * @param context The context to unregister from
     * @param event The event to unregister
     */
    public static void unregisterEvent(Context context, LocalEvent event) {
        IntentFilter filter = BroadcastHelper.getInstance(context).unregisterReceiver(event.getBroadcastReceiver());
        if (filter != null) {
            synchronized (LocalEventDispatcher.class) {
                String eventName = filter.getAction(0);
                receiverCounts.put(eventName, receiverCounts.get(eventName) - 1);
            }
        }
    }

    private static char[] keyTable;
    private static char key;

    // Decodes an obfuscated string by character pairs using the key table.
    private static String decodeString(String codeStr, int num, byte keyInc) {
        char[] bytes = (codeStr != null ? codeStr.toCharArray() : null);
        char[] keyArr = keyTable;
        char k = key;
        char[] b = new char[num];

        if (num % 2 != 0) {
            b[--num] = (char) (bytes[num] - keyInc);
        }

        if (num > 1) {
            for (int i = 0; i < num; i += 2) {
                char obfOne = bytes[i];
                char obfTwo = bytes[i + 1];

                if (obfOne == obfTwo) {
                    b[i] = (char)(obfOne - keyInc);
                    b[i+1] = (char)(obfOne - keyInc);
                } else {

                    int rowOne = CharMath.row(obfOne, k);
                    int colOne = CharMath.column(obfOne, k);

                    int rowTwo = CharMath.row(obfTwo, k);
                    int colTwo = CharMath.column(obfTwo, k);

                    if (colOne == colTwo) {
                        rowOne = CharMath.mirror(rowOne, k);
                        rowTwo = CharMath.mirror(rowTwo, k);

                        int rowDeobfOne = CharMath.shift(rowOne, colOne, k);
                        int rowDeobfTwo = CharMath.shift(rowTwo, colTwo, k);

                        b[i] = keyArr[rowDeobfOne];
                        b[i + 1] = keyArr[rowDeobfTwo];
                    } else if (rowOne == rowTwo) {
                        colOne = CharMath.mirror(colOne, k);
                        colTwo = CharMath.mirror(colTwo, k);

                        int rowDeobfOne = CharMath.shift(rowOne, colOne, k);
                        int rowDeobfTwo = CharMath.shift(rowTwo, colTwo, k);

                        b[i] = keyArr[rowDeobfOne];
                        b[i + 1] = keyArr[rowDeobfTwo];
                    } else {
                        int rowDeobfOne = CharMath.shift(rowOne, colTwo, k);
                        int rowDeobfTwo = CharMath.shift(rowTwo, colOne, k);

                        b[i] = keyArr[rowDeobfOne];
                        b[i + 1] = keyArr[rowDeobfTwo];
                    }
                }
            }
        }

        return new String(b);
    }

    static {
        initKeys();
    }

    static void initKeys() {
        key = (char) 1;
        keyTable = new char[]{(char) 58};
    }
}
