package com.dralatec.traceback.events;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

/**
 * Wraps the non-encrypted {@link Keeva} API, with variants that run on a background thread.
 */
public final class AsyncKeyValueStore {
public interface BooleanCallback {
        void onBoolean(boolean result);
    }

    public interface DoneCallback {
        void onDone();
    }

    public interface StringCallback {
        void onString(String value);
    }

    public interface MapCallback {
        void onMap(HashMap<String, String> values);
    }

/**
 * Key table for decodeString. Each call decodes with its own clone, so any change made to the
 * array while processing never carries into the next call.
 */
private static int[] decodeKeys;

private static Handler handler;

private Keeva keeva;

static {
		
		AsyncKeyValueStore.decodeKeys = new int[] { 203946561, 398286367, -1178390804, 962040519, -1469680378, -298188528,
				-1823838868, 1073439041, -866279037, 1082101917, -140284594, 2119893209, 1299034005, 1170805689, 1163182780,
				-1847216351, -1449558924, 1887927498 };
	}

/**
 * Returns the shared background {@link Handler}, starting its thread on first use.
 */
public static synchronized Handler getHandler() {
		// The check runs under the class lock, so only one HandlerThread is ever started. Every
		// async method posts to it, so tasks run one at a time in the order they were posted.
		if (AsyncKeyValueStore.handler == null) {
			final HandlerThread thread = new HandlerThread(decodeString(new int[] { 1879764103, 722908707, 10372640, 1798065547, -1385737978,
					-343231577, -248460791, -544359424 }, 15).intern());
			thread.start();

			AsyncKeyValueStore.handler = new Handler(thread.getLooper());
		}

		return AsyncKeyValueStore.handler;
	}

/**
 * Constructor.
 *
 * @param context the {@link Context} to run in
 * @param namespace the {@link Keeva} namespace
 * @param encryptionKey the {@link Keeva} encryption key
 */
public AsyncKeyValueStore(final Context context, final String namespace, final String encryptionKey) {
		// Using |= means creating a store can switch debug logging on but never off.
		KeevaConfig.logDebug |= LogUtils.logDebug;
		keeva = new Keeva(context, namespace, encryptionKey);
	}

/**
 * See {@link Keeva#countForNonEncryptedQuery(String)}.
 */
public final int count(final String query) {
		return keeva.countForNonEncryptedQuery(query);
	}

/**
 * See {@link Keeva#getForNonEncryptedQuery(String)}.
 */
public final HashMap<String, String> query(final String query) {
		return keeva.getForNonEncryptedQuery(query);
	}

/**
 * Runs {@link #query(String)} on the background thread and calls {@link MapCallback#onMap(HashMap)} with the result.
 */
public final void queryMapAsync(final String query, final MapCallback callback) {
		getHandler().post(new QueryMapTask(this, query, callback));
	}

/**
 * See {@link Keeva#getForNonEncryptedQuery(String, int)}.
 */
public final HashMap<String, String> queryWithLimit(final String query, final int limit) {
		return keeva.getForNonEncryptedQuery(query, limit);
	}

/**
 * See {@link Keeva#getForNonEncryptedKey(String)}.
 */
public final String get(final String key) {
		return keeva.getForNonEncryptedKey(key);
	}

/**
 * Runs {@link #get(String)} on the background thread and calls {@link StringCallback#onString(String)} with the result.
 */
public final void getAsync(final String key, final StringCallback callback) {
		// Posted on the same thread as putAsync and removeAsync, so a get posted after a put sees
		// the value that put wrote.
		getHandler().post(new GetAsyncTask(this, key, callback));
	}

/**
 * See {@link Keeva#removeForNonEncryptedKey(String)}.
 */
public final void remove(final String key) {
		keeva.removeForNonEncryptedKey(key);
	}

/**
 * Runs {@link #remove(String)} on the background thread.
 */
public final void removeAsync(final String key) {
		getHandler().post(new RemoveTask(this, key));
	}

/**
 * See {@link Keeva#putForNonEncryptedKey(String, String)}.
 */
public final void put(final String key, final String value) {
		keeva.putForNonEncryptedKey(key, value);
	}

/**
 * Runs {@link #put(String, String)} on the background thread.
 */
public final void putAsync(final String key, final String value) {
		getHandler().post(new PutAsyncTask(this, key, value));
	}

/**
 * Saves the key/value along with the time stamp of the save. This allows to check for expiry using
 * {@link #isExpired(String, long)} or {@link #isExpiredAsync(String, long, BooleanCallback)}.
 *
 * See {@link Keeva#putForNonEncryptedKey(String, String)}.
 */
public final void putWithTimestamp(final String key, final String value) {
		// The value is written before its time stamp. If the second write fails, the key has no
		// time stamp and isExpired reports true.
		keeva.putForNonEncryptedKey(key, value);
		// The time stamp lives under the key plus a fixed suffix. isExpired must build the same
		// suffix, or every entry reads as expired.
		final String timestampKey = key + decodeString(new int[] { -1788421339, 1034722378, 1712341013, -233475711, 1509987069, 1598004983 }, 11).intern();
		final String timestamp = Long.toString(TracebackUtils.currentTimeMillis());
		keeva.putForNonEncryptedKey(timestampKey, timestamp);
	}

/**
 * Runs {@link #putWithTimestamp(String, String)} on the background thread.
 */
public final void putWithTimestampAsync(final String key, final String value) {
		getHandler().post(new PutWithTimestampTask(this, key, value));
	}

/**
 * Used together with {@link #putWithTimestamp(String, String)}. Returns true if no time stamp was saved for the key, or
 * if it was saved by {@link #putWithTimestamp(String, String)} at least a certain amount of milliseconds ago.
 */
public final boolean isExpired(final String key, final long expiryMilliseconds) {
		final String timestampKey = key + decodeString(new int[] { -1788421339, 1034722378, 1712341013, -233475711, 1509987069, 1598004983 }, 11).intern();
		final String timestamp = keeva.getForNonEncryptedKey(timestampKey);
		// Example: saved at 1000, checked at 6000 with expiry 5000 gives 5000 >= 5000, so it is
		// expired. An expiry of 0 or less is always expired. A stored time stamp that is not a
		// number makes parseLong throw.
		return timestamp == null || TracebackUtils.currentTimeMillis() - Long.parseLong(timestamp) >= expiryMilliseconds;
	}

/**
 * Runs {@link #isExpired(String, long)} on the background thread and calls {@link BooleanCallback#onBoolean(boolean)} with
 * the result.
 */
public final void isExpiredAsync(final String key, final long expiryMilliseconds, final BooleanCallback callback) {
		getHandler().post(new IsExpiredAsyncTask(this, key, expiryMilliseconds, callback));
	}

/**
 * Decodes an obfuscated string literal, returning its first {@code version} characters.
 */
private static String decodeString(int[] string, int version)
	{
		// Two chars are produced per int. For example, 6 ints give 12 chars, and version 11 keeps
		// the first 11. The loop reads ints in pairs, so the array length must be even, and
		// version must not exceed twice the length.
		final int requiredPadding = string.length << 1;
		final char[] buffer = new char[4];
		final char[] result = new char[requiredPadding];
		final int[] keys = decodeKeys.clone();
		for (int k = 0; k < string.length;)
		{
			// Each int supplies two chars: its high 16 bits, then its low 16 bits.
			buffer[0] = (char)(string[k] >> 16);
			buffer[1] = (char)string[k];
			buffer[2] = (char)(string[k + 1] >> 16);
			buffer[3] = (char)string[k + 1];
			BlockCipher.process(buffer, keys, false);
			result[k << 1] = buffer[0];
			result[(k << 1) + 1] = buffer[1];
			result[(k << 1) + 2] = buffer[2];
			result[(k << 1) + 3] = buffer[3];
			k += 2;
		}
return new String(result, 0, version);
	}
}
