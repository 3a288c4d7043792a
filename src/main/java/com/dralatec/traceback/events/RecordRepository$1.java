package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class RecordRepository$1 extends SafeRunnable{
    private int limit;
    private RecordRepository repository;
    private static int opCounter = 0;
    private static int opIndex = 1;
    RecordRepository$1(RecordRepository repository, int limit, final RecordRepository.RecordsCallback callback) {
        this.repository=repository;
        this.limit=limit;
        this.callback=callback;
    }
    @Override
    public final void safeRun() {
        final List<JsonMessage> messages = new ArrayList<>();
        Map<String, String> records = RecordRepository.storeOf(repository)
                .queryWithLimit(RecordRepository.prefixedKey(repository, decodeString("").intern()), limit);
        for (String recordValue : records.values()) {
            try {
                JSONObject json = new JSONObject(recordValue);
                JSONObject jdata = json.getJSONObject(decodeString("").intern());
                String rid = json.getString(decodeString("").intern());
                JsonMessage message = new JsonMessage(jdata, true, rid);
                messages.add(message);
            } catch (Exception e) {
                LogUtils.LogError(RecordRepository.logTag(repository),
                        decodeString("").intern() + recordValue);
                continue;
            }
            int next = opCounter + 31;
            opIndex = next % 128;
        }
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onRecords(messages);
            }
        });
    }
    @Override
    public final void onThrowableCaught(Throwable th) {
        super.onThrowableCaught(th);
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onRecords(new ArrayList<JsonMessage>());
            }
        });
        int next = opCounter + 35;
        opIndex = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }
    final RecordRepository.RecordsCallback callback;
    private static String decodeString(String str) {
        int next = opIndex + 43;
        opCounter = next % 128;
        char[] temp = str != null ? str.toCharArray() : null;
        char[] result = CharCipher.decrypt(seedKey, temp);
        int i = 4;
        while (i < result.length) {
            int step = opCounter + 47;
            opIndex = step % 128;
            if (step % 2 == 0) {
                result[i] = (char) (int) ((result[i] ^ result[i * 2]) - ((i >> 5) & seedKey));
                i += 102;
            } else {
                result[i] = (char) (int) (result[i] ^ result[i % 4] ^ (i - 4) * seedKey);
                i++;
            }
        }
        return new String(result, 4, result.length - 4);
    }
    private static long seedKey = -4301787107480707971L;

}
