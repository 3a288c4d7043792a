/*
 * Checks permissions, copies package metadata into a caller's JSONObject and reports which of
 * several classes is on the classpath. Keys, the log tag, messages and markers all come from
 * decodeString, which mixes slices of charTable with keyMask and a key char per call. The static
 * counters stateA and stateB are rewritten on each call. Failures while filling the object are
 * logged and skipped, so later fields are still attempted.
 */
package com.dralatec.traceback.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PermissionChecker {
    private static final char[] charTable = {};

    /**
     * Multiplied by the character index inside decodeString, so each position of a decoded string
     * is masked differently.
     */
    private static final long keyMask = 1476370804107278499L;

    private static int stateA = 0;
    private static int stateB = 1;

    /**
     * checkCallingOrSelfPermission accepts the permission if either the calling process or this
     * one holds it; any result other than PERMISSION_GRANTED returns false.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean granted = true;
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            int i = stateB + 29;
            stateA = i % 128;
            switch (i % 2 != 0 ? 38 : 63) {
                default:
                    break;
            }
        } else {
            granted = false;
            int i = stateB + 3;
            stateA = i % 128;
            switch (i % 2 != 0 ? 31 : 51) {
                case 31:
                    try {
                        int i3 = 22 / 0;
                        break;
                    } catch (Throwable th) {
                        throw th;
                    }
                default:
                    break;
            }
        }
        return granted;
    }

    /**
     * The four writes are independent: a failure in one is logged and the later ones still run.
     * Only the package-name failure is logged at error level with the exception; the others go to
     * debug with the exception's message.
     */
    public static void addPackageInfo(Context context, JSONObject obj) {
        int i = stateA + 47;
        stateB = i % 128;
        if (i % 2 == 0) {
        }
        String tag = decodeString('\0', 2, 15).intern();
        String packageName = context.getPackageName();
        l0:
        {
            try {
                obj.put(decodeString('\u1091', 0, 2).intern(), packageName);
            } catch (JSONException exception) {
                LogUtils.LogError(tag, decodeString('\u4b51', 17, 34).intern(), exception);
                break l0;
            }
            int i2 = stateA + 121;
            stateB = i2 % 128;
            switch (i2 % 2 == 0 ? 24 : 14) {
                default:
                    break;
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            // getInstallerPackageName can return null, and JSONObject.put with a null value
            // removes the key instead of storing it.
            obj.put(decodeString('\0', 51, 2).intern(), pm.getInstallerPackageName(packageName));
        } catch (JSONException exception2) {
            LogUtils.LogDebug(tag, (decodeString('\0', 53, 52).intern()) + exception2.getLocalizedMessage());
        }
        try {
            // Flags 0 request only the basic fields. versionCode is stored as a string, so 12 is
            // stored as "12".
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            obj.put(decodeString('\0', 105, 2).intern(), Integer.toString(info.versionCode));
            obj.put(decodeString('\0', 107, 2).intern(), info.versionName);
        } catch (PackageManager.NameNotFoundException exception3) {
            LogUtils.LogDebug(tag, (decodeString('\0', 109, 33).intern()) + packageName + (decodeString('\u4936', 142, 10).intern()) + exception3.getLocalizedMessage());
        } catch (JSONException exception4) {
            LogUtils.LogDebug(tag, (decodeString('\0', 152, 46).intern()) + exception4.getLocalizedMessage());
        }
        try {
            // The application label is a CharSequence, converted with toString before it is
            // stored.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            obj.put(decodeString('\u886a', 198, 2).intern(), pm.getApplicationLabel(applicationInfo).toString());
        } catch (PackageManager.NameNotFoundException exception5) {
            LogUtils.LogDebug(tag, (decodeString('\0', 109, 33).intern()) + packageName + (decodeString('\u4936', 142, 10).intern()) + exception5.getLocalizedMessage());
        } catch (JSONException exception6) {
            LogUtils.LogDebug(tag, (decodeString('\u3203', 200, 43).intern()) + exception6.getLocalizedMessage());
        }
    }

    // Probes for known classes on the classpath and returns a marker for the one found.
    public static String detectFramework() {
        // Probes for a class by name. If it loads, that class's marker is returned; if not, a
        // second class is tried, and its marker or a fallback marker is returned. Which names and
        // markers are decoded in the first probe depends on the parity of stateB + 97.
        int i = 0;
        int i2 = stateB + 97;
        stateA = i2 % 128;
        int variant = i2 % 2 != 0 ? 0 : 1;
        String framework;
        try {
            switch (variant) {
                case 1: {
                    Class.forName(decodeString('\uc99b', 243, 30).intern());
                    framework = decodeString('\u2898', 273, 1).intern();
                    break;
                }
                default: {
                    Class.forName(decodeString('\uc99b', 23776, 40).intern());
                    framework = decodeString('\u2898', 29954, 1).intern();
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            try {
                Class.forName(decodeString('\ub32c', 274, 49).intern());
                return decodeString('\0', 323, 1).intern();
            } catch (ClassNotFoundException e2) {
                return decodeString('\0', 324, 1).intern();
            }
        }
        int i3 = stateA + 85;
        stateB = i3 % 128;
        switch (i3 % 2 != 0 ? 1 : i) {
            case 0:
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable th) {
                    throw th;
                }
            default:
                break;
        }
        return framework;
    }

    // Decodes a string from the character table, starting at the given offset.
    private static String decodeString(char key, int offset, int length) {
        char[] chars;
        int i3 = stateA + 9;
        stateB = i3 % 128;
        switch (i3 % 2 == 0 ? 51 : 66) {
            case 66:
                chars = new char[length];
                break;
            default:
                chars = new char[length];
                break;
        }
        int i4 = 0;
        // In the usual branch each output char is the table char at offset + i4, XORed with i4 *
        // keyMask and with key, then cut to its low 16 bits by the char cast. For example, at i4 =
        // 0 the result is charTable[offset] ^ key.
        while (i4 < length) {
            int i5 = stateA + 49;
            stateB = i5 % 128;
            switch (i5 % 2 == 0 ? 22 : 40) {
                case 40:
                    chars[i4] = (char) (int) (charTable[offset + i4] ^ i4 * keyMask ^ key);
                    i4++;
                    continue;
                default:
                    chars[i4] = (char) (int) (charTable[offset % i4] + (i4 | keyMask) | key);
                    i4 += 121;
                    continue;
            }
        }
        return new String(chars);
    }
}
