/* Stand-in for the maker's own storage library (com.dralatec.keeva), which no registry serves: a durable
 * key-value store per namespace on Android's SQLite. Only the non-encrypted calls that the SDK makes are here;
 * the encryption key is kept for the signature and not used. */
package com.dralatec.keeva;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Keeva {

    private static final String TAG = "Keeva";
    private static final String DATABASE = "keeva.db";

    // One helper per database file; its SQLiteDatabase serializes the calls of all threads.
    private static final Map<String, Helper> helpers = new HashMap<String, Helper>();

    private final Helper helper;
    private final String namespace;

    public Keeva(Context context, String namespace, String key) {
        this.namespace = namespace;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(DATABASE).getPath();
        synchronized (helpers) {
            Helper existing = helpers.get(path);
            if (existing == null) {
                existing = new Helper(app);
                helpers.put(path, existing);
            }
            helper = existing;
        }
    }

    public void putForNonEncryptedKey(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("namespace", namespace);
        values.put("key", key);
        values.put("value", value);
        // a replaced entry gets a new row id, so it counts as the newest
        helper.getWritableDatabase().insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (KeevaConfig.logDebug) {
            Log.d(TAG, "put " + namespace + "/" + key);
        }
    }

    /** The value stored under the key, or null */
    public String getForNonEncryptedKey(String key) {
        Cursor cursor = helper.getWritableDatabase().query("entries", new String[]{"value"},
                "namespace = ? AND key = ?", new String[]{namespace, key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void removeForNonEncryptedKey(String key) {
        helper.getWritableDatabase().delete("entries", "namespace = ? AND key = ?", new String[]{namespace, key});
    }

    /**
     * The entries whose key matches the pattern, oldest first. A pattern ending in a wildcard (% or *) matches
     * every key that starts with the rest of it, character for character; any other pattern matches one key.
     */
    public LinkedHashMap<String, String> getForNonEncryptedQuery(String pattern) {
        return getForNonEncryptedQuery(pattern, -1);
    }

    /** As {@link #getForNonEncryptedQuery(String)}, at most limit entries; a negative limit means all */
    public LinkedHashMap<String, String> getForNonEncryptedQuery(String pattern, int limit) {
        Cursor cursor = helper.getWritableDatabase().query("entries", new String[]{"key", "value"},
                where(pattern), args(pattern), null, null, "rowid", limit < 0 ? null : String.valueOf(limit));
        LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();
        try {
            while (cursor.moveToNext()) {
                entries.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    /** The number of entries whose key matches the pattern (see {@link #getForNonEncryptedQuery(String)}) */
    public int countForNonEncryptedQuery(String pattern) {
        Cursor cursor = helper.getWritableDatabase().rawQuery(
                "SELECT COUNT(*) FROM entries WHERE " + where(pattern), args(pattern));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static boolean isPrefix(String pattern) {
        return pattern.endsWith("%") || pattern.endsWith("*");
    }

    private static String where(String pattern) {
        return isPrefix(pattern) ? "namespace = ? AND substr(key, 1, length(?)) = ?" : "namespace = ? AND key = ?";
    }

    private String[] args(String pattern) {
        if (!isPrefix(pattern)) {
            return new String[]{namespace, pattern};
        }
        String prefix = pattern.substring(0, pattern.length() - 1);
        return new String[]{namespace, prefix, prefix};
    }

    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE entries (namespace TEXT NOT NULL, key TEXT NOT NULL, value TEXT, "
                    + "PRIMARY KEY (namespace, key))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
