/*
 * Re-runs overlay attachment whenever the layout of one watched view group changes, so a touch
 * overlay can still be placed after views are added to that group. Each layout change passes the
 * tracker and group given at construction, plus this listener itself, to
 * TouchTracker.attachOverlay. Any failure is caught and reported through ErrorReporter so it never
 * escapes the layout pass.
 */
package com.dralatec.traceback.events;

import android.view.View;
import android.view.ViewGroup;

/**
 * Added to a ViewGroup to check for newly added Views.
 *
 */
final class LayoutListener implements View.OnLayoutChangeListener {

    private static int[] cipherKey = {};

    private TouchTracker monitor;

    private ViewGroup group;

    LayoutListener(TouchTracker monitor, ViewGroup group) {
        this.monitor = monitor;
        this.group = group;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            TouchTracker.attachOverlay(this.monitor, this.group, this);
        } catch (Throwable t) {
            ErrorReporter.logError(decode(new int[]{}, 33).intern(),
                    decode(new int[]{}, 23).intern(), t, false);
        }
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        // Each int carries two chars, one in its high 16 bits and one in its low 16 bits, so the
        // buffer is twice the input length; the length argument then trims the padding from the
        // last block.
        char[] chars = new char[data.length << 1];
        // A fresh copy of the key is made on every call, so BlockCipher.process always starts from
        // the same key state.
        int[] key = (int[]) cipherKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.process(block, key, false);
            chars[i << 1] = block[0];
            chars[(i << 1) + 1] = block[1];
            chars[(i << 1) + 2] = block[2];
            chars[(i << 1) + 3] = block[3];
        }
        return new String(chars, 0, length);
    }
}
