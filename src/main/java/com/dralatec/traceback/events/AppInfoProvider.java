package com.dralatec.traceback.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides application and package information.
 */
public final class AppInfoProvider {

    /**
     * A callback interface to consume a flattened list of installed apps
     */
    public interface AppInfoCallback {
        void onAppsReady(List<ApplicationInfo> apps);
    }

    /**
     * A callback interface to consume a flattened list of installed app package names
     */
    public interface PackageNamesCallback {
        void onPackageNamesReady(List<String> packageNames);
    }

    Context context;

    public AppInfoProvider(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Iterate across the installed applications and call back with a list containing the subset
     * of listedPackages that are installed.
     */
    public final void filterInstalledPackages(final List<String> listedPackages,
                                                final PackageNamesCallback callback) {
        AppInfoCallback listener = new AppInfoCallback() {
            @Override
            public void onAppsReady(List<ApplicationInfo> apps) {
                List<String> installedPackages = new ArrayList<String>();
                for (ApplicationInfo app : apps) {
                    if (listedPackages.contains(app.packageName)) {
                        installedPackages.add(app.packageName);
                    }
                }
                callback.onPackageNamesReady(installedPackages);
            }
        };
        ThreadHelper.postToWorker(new InstalledAppsTask(this, listener));
    }

    /**
     * Retrieve a list of installed applications and call back
     */
    public final void listInstalledApps(AppInfoCallback callback) {
        ThreadHelper.postToWorker(new InstalledAppsTask(this, callback));
    }

    /**
     * Retrieve the time (in millis since epoch) that this application was first installed.
     * Never throws... returns 0L if it can't check
     */
    public final long getFirstInstallTime(String packageName) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Throwable t) {
            // ignored
        }
        return 0L;
    }

    /**
     * Retrieve the time this application was updated...(in millis since epoch)
     * never throws... returns 0 if it can't check
     */
    public final long getLastUpdateTime(String packageName) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (Throwable t) {
            // ignored
        }

        return 0L;
    }

    /**
     * @return true if the item with the given packageName is installed
     */
    public final boolean isInstalled(String packageName) {
        return queryApplicationInfo(packageName) != null;
    }

    /**
     * @return the UID of a fixed package, or -1 if it can't be found
     */
    public final int getUid() {
        ApplicationInfo info =
                queryApplicationInfo(decodeString(new int[]{}, 19).intern());
        return info != null ? info.uid : -1;
    }

    /**
     * Query the installed packages for a given package name.
     * If packageName is not installed or the query fails, null is returned.
     * @return an ApplicationInfo for the given packageName
     */
    private ApplicationInfo queryApplicationInfo(String packageName) {
        ApplicationInfo installedApp = null;
        try {
            installedApp = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException notFound) {
            // ignored
        } catch (Exception e) {
            LogUtils.LogError(decodeString(new int[]{}, 21).intern(),
                    new StringBuilder().append(decodeString(new int[]{}, 34).intern()).append(e.getLocalizedMessage()).toString());
        }
        return installedApp;
    }

    private static int[] keyWords = new int[]{};

    /**
     * Decodes an obfuscated string constant, four chars per block.
     */
    private static String decodeString(int[] data, int length) {
        char[] block = new char[4];
        char[] out = new char[data.length * 2];
        int[] keySchedule = keyWords.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.transformBlock(block, keySchedule, false);
            out[i * 2] = block[0];
            out[i * 2 + 1] = block[1];
            out[i * 2 + 2] = block[2];
            out[i * 2 + 3] = block[3];
        }
        String result = new String(out, 0, length);
        return result;
    }

}
