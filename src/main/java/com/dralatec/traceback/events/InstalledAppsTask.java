/*
 * Lists the installed applications on a worker thread and delivers the result to a callback on the
 * main thread. AppInfoProvider creates one task per request and posts it through ThreadHelper. The
 * task reads the package manager through the owner's application context.
 */
package com.dralatec.traceback.events;

import android.content.pm.ApplicationInfo;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Perform an iteration across the installed application packages and callback some listener with
 * the list as an argument
 */
final class InstalledAppsTask extends SafeRunnable {

    private AppInfoProvider owner;
    final AppInfoProvider.AppInfoCallback callback;

    /**
     * The owner supplies the context for the query, and the callback receives the list on the main
     * thread once per run.
     */
    InstalledAppsTask(AppInfoProvider owner, AppInfoProvider.AppInfoCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Starting with an empty list means that if the query throws, the callback still gets an
        // empty list rather than null.
        List<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();
        try {
            installedApps = owner.context.getPackageManager().getInstalledApplications(0);
        } catch (Exception e) {
            LogUtils.LogError(decodeString("").intern(),
                    new StringBuilder().append(decodeString("").intern()).append(e.getLocalizedMessage()).toString());
        }

        // A final copy is needed for the anonymous runnable to capture it, so the callback runs on
        // the main thread rather than the worker.
        final List<ApplicationInfo> apps = installedApps;
        ThreadHelper.runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                callback.onAppsReady(apps);
            }
        });
    }

    private static char keyA = '\u0405';
    private static char keyB = '\u2400';
    private static char keyC = '\ufe5c';
    private static char keyD = '\u3089';

    /**
     * Decodes an obfuscated string constant two chars at a time; the first decoded char holds
     * the length of the result.
     */
    private static String decodeString(String str) {
        char[] encry = str != null ? str.toCharArray() : null;
        char[] ensry = new char[encry.length];
        char[] decry = new char[2];
        // Chars are transformed in pairs through CharPairCipher, with the four key chars passed in
        // the order D, B, C, A.
        for (int i = 0; i < encry.length; i += 2) {
            decry[0] = encry[i];
            decry[1] = encry[i + 1];
            CharPairCipher.transformPair(decry, keyD, keyB, keyC, keyA);
            ensry[i] = decry[0];
            ensry[i + 1] = decry[1];
        }
        // The first transformed char gives the result length, and the text itself starts at index
        // 1.
        String string = new String(ensry, 1, ensry[0]);
        return string;
    }

}
