package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;

final class RecordRepository$4 extends SafeRunnable{
    private JsonMessage message;
    private Runnable callback;
    private static long seedKey = 7652273589492635881L;
    private RecordRepository repository;
    private static int opCounter = 0;
    private static int opIndex = 1;
    RecordRepository$4(RecordRepository repository, JsonMessage message,Runnable callback) {
        this.repository=repository;
        this.message=message;
        this.callback=callback;
    }
    @Override
    public final void safeRun() {
        int count = RecordRepository.storeOf(repository)
                .count(RecordRepository.prefixedKey(repository, decodeString("").intern()));
        if (count <= RecordRepository.maxCountOf(repository)) {
            String key = RecordRepository.recordKey(repository, message);
            if (TextUtils.isEmpty(key)) {
                int next = opIndex + 105;
                opCounter = next % 128;
                LogUtils.LogError(RecordRepository.logTag(repository),
                        decodeString("").intern());
                if (next % 2 != 0) {
                    int guard = 56 / 0;
                }
                int after = opCounter + 67;
                opIndex = after % 128;
                if (after % 2 == 0) {
                    ((RecordRepository$4) null).superHashCode();
                }
                return;
            }
            String data;
            try {
                data = message.toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            LogUtils.LogDebug(RecordRepository.logTag(repository),
                    decodeString("").intern(), data);
            RecordRepository.storeOf(repository).put(key, data);
        }

        if (callback != null) {
            int next = opCounter + 49;
            opIndex = next % 128;
            ThreadHelper.runOnMainThread(callback);
        }
    }
    private static String decodeString(String str) {
        char[] temp;
        if (str != null) {
            int next = opCounter + 89;
            opIndex = next % 128;
            temp = str.toCharArray();
            int after = opCounter + 97;
            opIndex = after % 128;
        } else {
            temp = null;
        }
        char seed = temp[0];
        char[] result = new char[temp.length - 1];
        for (int i = 1; i < temp.length; i++) {
            int next = opIndex + 67;
            opCounter = next % 128;
            result[i - 1] = (char)(temp[i] ^ (i * seed) ^ seedKey);
        }
        return new String(result);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
