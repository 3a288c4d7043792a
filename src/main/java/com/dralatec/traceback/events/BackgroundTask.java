/*
 * Runs a request's Dispatcher.Loader off the main thread and hands the outcome to a
 * ResponseCallback. If the dispatcher's NetworkReceiver reports no connection, nothing is loaded:
 * a ReadyCallback is registered so the request is dispatched again later. Otherwise a non-null
 * payload goes to SendRunnable and a null one to ReportRunnable, both posted to the main thread
 * through ThreadHelper. An exception from loading or logging reaches the callback directly, on the
 * background thread.
 */
package com.dralatec.traceback.events;

import android.os.AsyncTask;

import com.dralatec.traceback.LogUtils;

final class BackgroundTask extends AsyncTask<Object, Object, Object> {

    /**
     * Gives this task the dispatcher's networkReceiver, and gives ReadyCallback a way back to
     * dispatch for the retry.
     */
    final Dispatcher owner;
BackgroundTask(Dispatcher dispatcher) {
        super();
        owner = dispatcher;
    }


    @Override
    protected final Object
    doInBackground(Object... parameters) {

        // The caller must pass the callback first and the loader second; any other order makes
        // these casts throw ClassCastException.
        ResponseCallback callback = (ResponseCallback) parameters[0];
        Dispatcher.Loader loader = (Dispatcher.Loader) parameters[1];
        // When offline, the task returns null at once. The retry runs as a new task that
        // ReadyCallback starts, not as this one.
        if(this.owner.networkReceiver.isConnected() == false) {
            owner.networkReceiver.addListener(new ReadyCallback(this, callback, loader));

        } else {
                try {
                    // load runs on the background thread, so a blocking network call here does not
                    // stall the main thread.
                    Payload payload = loader.load();
                    if (payload != null) {
                        String body = HttpUtils.getBody(payload);
                        LogUtils.LogDebug(Dispatcher.tag, decode("", 46, (byte) 117).intern() + body);

                        // Delivery is posted to the main thread, so the callback code runs there
                        // and not on this worker.
                        ThreadHelper.runOnMainThread(new SendRunnable(this, callback, payload));
                        return null;
                    } else {
                        // The payload is always null on this branch, so ReportRunnable reports the
                        // status code -1.
                        ThreadHelper.runOnMainThread(
                                    new ReportRunnable(this,
                                            payload,
                                            callback));

                    }
                } catch (Exception e) {
                    // Unlike the other two outcomes, this error reaches the callback on the
                    // background thread with a null payload.
                    callback.onError(null, decode("", 30, (byte) 34).intern() + e.getLocalizedMessage());
                    return null;
            }
        }
        // Reached after the offline and null-payload branches; the task's result is always null.
        return null;
    }

    /**
     * salt is passed to every CharMath call in decode, and alphabet is the table that the
     * CharMath.wrap results index.
     */
    private static char salt = 5;
    private static char[] alphabet = "".toCharArray();

    // Decodes an obfuscated string by working on pairs of chars against a lookup table.
    private static String decode(String text, int length, byte key) {

        char[] chars = text != null ? text.toCharArray() : null;
        char[] table = alphabet;
        char saltValue = salt;
        char[] outChars = new char[length];

        // An odd length has its last char shifted down by key on its own, leaving an even count
        // for the pair loop; with length 5, index 4 is shifted and the pairs are (0,1) and (2,3).
        if (length % 2 != 0) {
            length--;
            outChars[length] = (char) (chars[length] - key);
        }

        if (length > 1) {
                for (int index = 0; index < length; index += 2) {
                    char leftRaw = chars[index];
                    char rightRaw = chars[index + 1];

                    // Two equal chars skip the table and are each shifted down by key.
                    if (leftRaw == rightRaw) {
                        outChars[index] = (char) (leftRaw - key);
                        outChars[index + 1] = (char) (rightRaw - key);
                    } else {
                            int leftRow = CharMath.row(leftRaw, saltValue);
                            int leftCol = CharMath.col(leftRaw, saltValue);
                            int rightRow = CharMath.row(rightRaw, saltValue);
                            int rightCol = CharMath.col(rightRaw, saltValue);
                            // Same column: each char keeps its column and takes the
                            // CharMath.inverse of its row.
                            if (leftCol == rightCol) {
                                int leftInverse = CharMath.inverse(leftRow, saltValue);
                                int rightInverse = CharMath.inverse(rightRow, saltValue);

                                int leftWrap = CharMath.wrap(leftInverse, leftCol, saltValue);
                                int rightWrap = CharMath.wrap(rightInverse, rightCol, saltValue);
                                outChars[index] = table[leftWrap];
                                outChars[index + 1] = table[rightWrap];
                            } else if (leftRow == rightRow) {
                                int leftInverse = CharMath.inverse(leftCol, saltValue);
                                int rightInverse = CharMath.inverse(rightCol, saltValue);

                                int leftWrap = CharMath.wrap(leftRow, leftInverse, saltValue);
                                int rightWrap = CharMath.wrap(rightRow, rightInverse, saltValue);
                                outChars[index] = table[leftWrap];
                                outChars[index + 1] = table[rightWrap];
                            } else {
                                int leftWrap = CharMath.wrap(leftRow, rightCol, saltValue);
                                int rightWrap = CharMath.wrap(rightRow, leftCol, saltValue);

                                outChars[index] = table[leftWrap];
                                outChars[index + 1] = table[rightWrap];
                            }
                    }

                }
        }
        return new String(outChars);
    }
}
