/*
 * Passes a MediaPlayer completion event to two listeners. The second runs first, and any Exception
 * it throws is handed to ErrorReporter.logError; the first then runs only if it is non-null, with
 * nothing catching its exceptions. decodeString rebuilds the log texts.
 */
package com.dralatec.traceback.events;

import android.media.MediaPlayer;

public final class ChainedCompletionListener implements MediaPlayer.OnCompletionListener {
    private static int counterA = 0;
    private static int counterB = 1;
    private static long key = 712135613032712890L;
    private MediaPlayer.OnCompletionListener firstListener;
    private MediaPlayer.OnCompletionListener secondListener;

    public ChainedCompletionListener(MediaPlayer.OnCompletionListener listener, MediaPlayer.OnCompletionListener secondListener) {
        this.firstListener = listener;
        this.secondListener = secondListener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int a = counterA + 53;
        counterB = a % 128;
        try {
            // A null secondListener raises NullPointerException here, which is caught and logged,
            // so firstListener still runs.
            this.secondListener.onCompletion(mediaPlayer);
        } catch (Exception e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
        }
        if (this.firstListener != null) {
            int b = (counterA + 19) % 128; counterB = b;
            if (b % 2 == 0) {
                this.firstListener.onCompletion(mediaPlayer);
                // always throws ArithmeticException
                int failure = 70 / 0;
            } else {
                this.firstListener.onCompletion(mediaPlayer);
            }
        }
    }

    /**
     * Runs CharCipher.transform with key. Its first four chars act as a seed: each later char i is
     * xored with seed[i % 4] and with (i - 4) * key cut to 16 bits. Only chars from index 4 onward
     * are returned, so the transform must yield at least four.
     */
    private static String decodeString(String data) {
        int k = counterB + 115; counterA = k % 128;
        char[] arr;
        if (data != null) {
            int j = counterB + 63;
            counterA = j % 128;
            arr = data.toCharArray();
        } else {
            arr = null;
        }
        char[] sequence = arr;
        char[] result = CharCipher.transform(key, sequence);

        for (int i = 4; i < result.length; i++) {
            char mask = (char) ((i - 4) * key);
            result[i] = (char) ((result[i] ^ result[i % 4]) ^ mask);
        }

        String output = new String(result, 4, result.length - 4);
        int l = (counterA + 111) % 128;
        counterB = l;
        return output;
    }
}
