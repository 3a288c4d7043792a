/*
 * Keeps JSON-backed records in an AsyncKeyValueStore, each under the repository's prefix followed
 * by its record id. The public methods only post work to the store's shared handler. Loading,
 * counting and saving go through three nested SafeRunnable classes, and removal through an
 * anonymous one. Results come back through callbacks run via ThreadHelper.runOnMainThread. The
 * nested runnables reach the store, prefix, cap and log tag through the static accessors. Most
 * methods also update the static opCounter and opIndex pair, which all instances share.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores records in a key-value store under a common key prefix.
 */
public final class RecordRepository {
    // Counters driving the integrity guards; a guard throws when its branch is taken.
    static int opCounter = 0;
    static int opIndex = 1;
    /**
     * Subtracted from every character in decodeString after the offset has been added.
     */
    private static int decodeKey = 176;
    private boolean active = false;
    String tag = "";
    String prefix = "";
    /**
     * Upper bound checked by SaveRecordRunnable before writing; the constructor sets it to 10000.
     */
    int maxCount = 0;

    AsyncKeyValueStore store;

    /**
     * Receives the count computed by CountRecordsRunnable, delivered through
     * ThreadHelper.runOnMainThread.
     */
    public interface CountCallback {
        void onCount(int count);
    }

    /**
     * Receives the parsed records. Entries that failed to parse are left out, and an empty list is
     * sent when the load task reports a throwable.
     */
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
        // The cap is fixed here rather than taken as an argument, so every repository uses 10000.
        this.maxCount = 10000;
        this.tag = tag;
        this.store = store;
    }

    /**
     * Uses the single-argument JsonMessage constructor, unlike the load path, which also passes a
     * flag and the stored record id.
     */
    public static JsonMessage parseRecord(JSONObject object) {
        JsonMessage message = new JsonMessage(object);
        int next = opIndex + 77;
        opCounter = next % 128;
        return message;
    }

    /**
     * Returns at once. The limit is handed to queryWithLimit on the handler thread, and the
     * callback runs later on the main thread.
     */
    public final void loadRecords(int limit, RecordsCallback callback) {
        AsyncKeyValueStore.getHandler().post(new LoadRecordsRunnable(this, limit, callback));
        int next = opIndex + 67;
        opCounter = next % 128;
    }

    public final void countRecords(CountCallback callback) {
        AsyncKeyValueStore.getHandler().post(new CountRecordsRunnable(this, callback));
        int next = opIndex + 123;
        opCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * The callback may be null. When given, it runs on the main thread after the key and JSON
     * checks pass, including when the record was not written because the cap was exceeded.
     */
    public final void saveRecord(JsonMessage message, Runnable callback) {
        AsyncKeyValueStore.getHandler().post(new SaveRecordRunnable(this, message, callback));
        int next = opIndex + 85;
        opCounter = next % 128;
    }

    /**
     * The posted task removes the entry under prefix plus the message's record id, which is the
     * same key saveRecord writes to.
     */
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

    /**
     * Static accessor the nested runnables use to reach the store field.
     */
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

    /**
     * Plain concatenation, so a null prefix or suffix puts the text null into the key.
     */
    static String prefixedKey(RecordRepository repository, String suffix) {
        String key = repository.prefix + suffix;
        int next = opCounter + 9;
        opIndex = next % 128;
        if (next % 2 == 0) {
            ((RecordRepository) null).superHashCode();
        }
        return key;
    }

    /**
     * Wraps the instance tag between two decoded fragments; intern makes repeated calls return the
     * same canonical String instances.
     */
    static String logTag(RecordRepository repository) {
        String logTag = decodeString(259, false, 21, 15, "").intern() + repository.tag
                + decodeString(217, true, 1, 1, "").intern();
        int next = opIndex + 59;
        opCounter = next % 128;
        return logTag;
    }

    /**
     * Builds the key that saveRecord writes and persistRecord removes: the prefix followed by
     * getRecordId().
     */
    static String recordKey(RecordRepository repository, JsonMessage message) {
        String recordId = message.getRecordId();
        String key = repository.prefix + recordId;
        int next = opCounter + 5;
        opIndex = next % 128;
        return key;
    }

    /**
     * Adds offset to each of the first length characters of str and subtracts decodeKey. It then
     * rotates the result left by shift and, if reverse is set, reverses it. For example, with
     * length 4 and shift 1, abcd becomes bcda, and reversing gives adcb. str must hold at least
     * length characters.
     */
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
            // Copying from a backup rather than from temp keeps the two overlapping moves from
            // reading slots that were already overwritten.
            System.arraycopy(temp, 0, backup, 0, length);
            System.arraycopy(backup, 0, temp, length - shift, shift);
            System.arraycopy(backup,shift, temp ,0,length - shift);
        }
        if (reverse) {
            int next = opCounter + 31;
            opIndex = next % 128;
            // For odd lengths the middle character stays where it is.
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

    private static final class LoadRecordsRunnable extends SafeRunnable{
        private int limit;
        private RecordRepository repository;
        private static int opCounter = 0;
        private static int opIndex = 1;
        LoadRecordsRunnable(RecordRepository repository, int limit, final RecordRepository.RecordsCallback callback) {
            this.repository=repository;
            this.limit=limit;
            this.callback=callback;
        }
        @Override
        public final void safeRun() {
            final List<JsonMessage> messages = new ArrayList<>();
            // Only the values of the returned map are read; its keys are ignored.
            Map<String, String> records = RecordRepository.storeOf(repository)
                    .queryWithLimit(RecordRepository.prefixedKey(repository, decodeString("").intern()), limit);
            for (String recordValue : records.values()) {
                // Any exception while parsing an entry is logged together with the raw value, and
                // that entry is skipped, so one bad record does not abort the whole load.
                try {
                    JSONObject json = new JSONObject(recordValue);
                    JSONObject jdata = json.getJSONObject(decodeString("").intern());
                    String rid = json.getString(decodeString("").intern());
                    // The stored id and the true flag are passed along with the nested data
                    // object.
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
            // The list is handed to the main thread only after the loop has finished filling it.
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
        /**
         * Applies CharCipher.decrypt with seedKey first. Each character from index 4 onward is
         * then reworked from earlier characters and seedKey. The first four characters are dropped
         * from the returned string.
         */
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

    private static final class CountRecordsRunnable extends SafeRunnable{
        private RecordRepository repository;
        private static int opCounter = 0;
        final RecordRepository.CountCallback callback;
        private static int opIndex = 1;
        CountRecordsRunnable(RecordRepository repository, RecordRepository.CountCallback callback) {
            this.repository=repository;
            this.callback=callback;
        }
        @Override
        public final void safeRun() {
            // The count is read on the handler thread and kept in a final local so the posted
            // runnable can deliver it.
            final int count = RecordRepository.storeOf(repository)
                    .count(RecordRepository.prefixedKey(repository, decodeString(215, true, 1, 1, "").intern()));
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onCount(count);
                }
            });
            int next = opCounter + 31;
            opIndex = next % 128;
            if (next % 2 == 0) {
                ((CountRecordsRunnable) null).superHashCode();
            }
        }
        /**
         * Same transform as RecordRepository.decodeString, but with this class's own decodeKey of
         * 173.
         */
        private static String decodeString(int offset, boolean reverse, int length, int shift, String str) {
            char[] temp;
            if (str != null) {
                int next = opIndex + 71;
                opCounter = next % 128;
                temp = str.toCharArray();
                int after = opIndex + 93;
                opCounter = after % 128;
            } else {
                temp = null;
            }
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char)(temp[i] + offset);
                result[i] -= decodeKey;
                int next = opCounter + 93;
                opIndex = next % 128;
            }
            if (shift > 0) {
                char[] backup = new char[length];
                System.arraycopy(result, 0, backup, 0, length);
                System.arraycopy(backup, 0, result, length - shift, shift);
                System.arraycopy(backup,shift, result ,0,length - shift);
            }
            if (reverse) {
                int midMark = length >> 1;
                for (int i = 0; i < midMark; i++) {
                    char tmp = result[i]; result[i] = result[length - i - 1]; result[length - i - 1] = tmp;
                }
            }
            return new String(result);
        }
        private static int decodeKey = 173;

        private int superHashCode() {
            return super.hashCode();
        }
    }

    private static final class SaveRecordRunnable extends SafeRunnable{
        private JsonMessage message;
        private Runnable callback;
        private static long seedKey = 7652273589492635881L;
        private RecordRepository repository;
        private static int opCounter = 0;
        private static int opIndex = 1;
        SaveRecordRunnable(RecordRepository repository, JsonMessage message,Runnable callback) {
            this.repository=repository;
            this.message=message;
            this.callback=callback;
        }
        @Override
        public final void safeRun() {
            // The count is taken before the write, so the record being saved is not included in
            // it.
            int count = RecordRepository.storeOf(repository)
                    .count(RecordRepository.prefixedKey(repository, decodeString("").intern()));
            // Because the test is <=, a save still goes through when exactly maxCount entries are
            // counted. Above that, the record is dropped without logging, but the callback still
            // runs.
            if (count <= RecordRepository.maxCountOf(repository)) {
                String key = RecordRepository.recordKey(repository, message);
                // An empty key is logged, and the task returns without running the callback.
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
                        ((SaveRecordRunnable) null).superHashCode();
                    }
                    return;
                }
                String data;
                // A serialisation failure prints the stack trace and also returns without running
                // the callback.
                try {
                    data = message.toJson().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                LogUtils.LogDebug(RecordRepository.logTag(repository),
                        decodeString("").intern(), data);
                // Written under the same key that persistRecord later removes.
                RecordRepository.storeOf(repository).put(key, data);
            }

            if (callback != null) {
                int next = opCounter + 49;
                opIndex = next % 128;
                ThreadHelper.runOnMainThread(callback);
            }
        }
        /**
         * The first character is a seed. Each later character at position i is XORed with i times
         * the seed and with seedKey, and the char cast keeps only the low 16 bits. The result is
         * therefore one character shorter than the input.
         */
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
}
