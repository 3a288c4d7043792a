package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

import org.json.JSONObject;

/**
 * Stores records in a key-value store under a common key prefix.
 */
public final class RecordRepository {
    // Counters driving the integrity guards; a guard throws when its branch is taken.
    static int opCounter = 0;
    static int opIndex = 1;
    private static int decodeKey = 176;
    private boolean active = false;
    String tag = "";
    String prefix = "";
    int maxCount = 0;

    AsyncKeyValueStore store;

    public interface CountCallback {
        void onCount(int count);
    }

    public interface RecordsCallback {
        void onRecords(List<JsonMessage> records);
    }

    /**
     * @param tag    tag used in the log messages of this repository.
     * @param prefix prefix prepended to the keys of the stored records.
     * @param store  the KV store to use for persistence
     */
    public RecordRepository(String tag, String prefix, AsyncKeyValueStore store) {
        this.prefix = prefix;
        this.maxCount = 10000;
        this.tag = tag;
        this.store = store;
    }

    public static JsonMessage parseRecord(JSONObject object) {
        JsonMessage message = new JsonMessage(object);
        int next = opIndex + 77;
        opCounter = next % 128;
        return message;
    }

    public final void loadRecords(int limit, RecordsCallback callback) {
        AsyncKeyValueStore.getHandler().post(new RecordRepository$1(this, limit, callback));
        int next = opIndex + 67;
        opCounter = next % 128;
    }

    public final void countRecords(CountCallback callback) {
        AsyncKeyValueStore.getHandler().post(new RecordRepository$3(this, callback));
        int next = opIndex + 123;
        opCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final void saveRecord(JsonMessage message, Runnable callback) {
        AsyncKeyValueStore.getHandler().post(new RecordRepository$4(this, message, callback));
        int next = opIndex + 85;
        opCounter = next % 128;
    }

    public final void persistRecord(final JsonMessage message) {
        AsyncKeyValueStore.getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                storeOf(RecordRepository.this).remove(recordKey(RecordRepository.this, message));
            }
        });
        int next = opIndex + 67;
        opCounter = next % 128;
        if (next % 2 != 0) {
            ((RecordRepository) null).superHashCode();
        }
    }

    static AsyncKeyValueStore storeOf(RecordRepository repository) {
        int next = opIndex + 117;
        opCounter = next % 128;
        AsyncKeyValueStore store = repository.store;
        int after = opCounter + 51;
        opIndex = after % 128;
        if (after % 2 == 0) {
            int guard = 13 / 0;
        }
        return store;
    }

    static int maxCountOf(RecordRepository repository) {
        int next = opCounter + 67;
        opIndex = next % 128;
        int maxCount = repository.maxCount;
        int after = opCounter + 59;
        opIndex = after % 128;
        return maxCount;
    }

    static String prefixedKey(RecordRepository repository, String suffix) {
        String key = repository.prefix + suffix;
        int next = opCounter + 9;
        opIndex = next % 128;
        if (next % 2 == 0) {
            ((RecordRepository) null).superHashCode();
        }
        return key;
    }

    static String logTag(RecordRepository repository) {
        String logTag = decodeString(259, false, 21, 15, "").intern() + repository.tag
                + decodeString(217, true, 1, 1, "").intern();
        int next = opIndex + 59;
        opCounter = next % 128;
        return logTag;
    }

    static String recordKey(RecordRepository repository, JsonMessage message) {
        String recordId = message.getRecordId();
        String key = repository.prefix + recordId;
        int next = opCounter + 5;
        opIndex = next % 128;
        return key;
    }

    static String decodeString(int offset, boolean reverse, int length, int shift, String str) {
        char[] src = str != null ? str.toCharArray() : null;
        char[] temp = new char[length];
        for (int i = 0; i < length; i++) {
            int next = opCounter + 61;
            opIndex = next % 128;
            temp[i] = (char)(src[i] + offset);
            temp[i] -= decodeKey;
        }
        if (shift > 0) {
            int next = opIndex + 97;
            opCounter = next % 128;
            char[] backup = new char[length];
            System.arraycopy(temp, 0, backup, 0, length);
            System.arraycopy(backup, 0, temp, length - shift, shift);
            System.arraycopy(backup,shift, temp ,0,length - shift);
        }
        if (reverse) {
            int next = opCounter + 31;
            opIndex = next % 128;
            int midMark = length >> 1;
            for (int i = 0; i < midMark; i++) {
                char tmp = temp[i]; temp[i] = temp[length - i - 1]; temp[length - i - 1] = tmp;
            }
        }
        return new String(temp);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
