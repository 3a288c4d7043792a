/*
 * Tracks device connectivity by registering itself, at construction, for one broadcast action and
 * keeping a connected flag guarded by the instance lock. onReceive checks the action and a boolean
 * extra, queries the active network, stores the result and calls onStateChanged on listeners only
 * when connected. Listeners live in a set guarded by the same lock, and callbacks run on a copy so
 * listeners can add or remove themselves during a callback. unregister releases the registration
 * made in the constructor. The static block fills the character table and key before any string is
 * decoded.
 */
package com.dralatec.traceback.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NetworkReceiver extends BroadcastReceiver {
	
    private static long decodeKey;
    private static char[] encodedChars;
    private static final String logTag;

	private Context context;
	private boolean connected = false;
	/**
	 * A HashSet keeps each listener once, however often it is added.
	 */
	private Set<NetworkListener> listeners = new HashSet<NetworkListener>();
		
	public NetworkReceiver(Context context) {
		
		// The application context is kept so the receiver holds no shorter-lived context, and
		// registration and unregistration use the same one.
		this.context = context.getApplicationContext();
		
		LogUtils.LogDebug(logTag, decodeString('\u73f1', 0, 30).intern());
		
		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction(decodeString('\ue60e', 30, 36).intern());
		this.context.registerReceiver(this, connectivityFilter);
	}
		
	public final void unregister() {
		this.context.unregisterReceiver(this);
	}
		
	public synchronized final void addListener(NetworkListener listener) {
		listeners.add(listener);
	}
		
	public synchronized final void removeListener(NetworkListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * The copy is taken under the lock, so iteration and callbacks run without holding it.
	 */
	private synchronized Set<NetworkListener> copyListeners() {
		return new HashSet<NetworkListener>(listeners); 
	}
	
	private void notifyListeners() {
		for(NetworkListener listener: copyListeners()) {
			listener.onStateChanged();
		}
	}
	
	// Walks a snapshot of the listeners without notifying them.
	private void visitListeners() {
		Iterator<NetworkListener> iterator = copyListeners().iterator();
		while(iterator.hasNext()) {
			iterator.next();
		}
	}

	
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			if(!intent.getAction().equals(decodeString('\ue60e', 30, 36).intern())) {
				return;
			}
			LogUtils.LogDebug(logTag, decodeString('\ua4dd', 66, 27).intern());
			// When this extra is true, the flag is cleared without querying ConnectivityManager.
			if (!intent.getBooleanExtra(decodeString('\ub05d', 93, 14).intern(), false)) {

				ConnectivityManager cm = (ConnectivityManager)(this.context.getSystemService(decodeString('\0', 175, 12).intern()));
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				// This local shadows the field, which changes only through setConnected.
				boolean connected = false;
				// getActiveNetworkInfo returns null when no network is active, which counts as
				// disconnected.
				if (networkInfo != null && networkInfo.isConnected()) {
					LogUtils.LogDebug(logTag, decodeString('\u1651', 156, 8).intern() + networkInfo.getTypeName() + decodeString('\0', 164, 11).intern());
					connected = true;
				}
				
				// Listeners are called on every connected broadcast, even if already connected; a
				// disconnect updates the flag without calling them.
				if(connected) {
					this.setConnected(true);
					this.notifyListeners();
				} else {
					this.setConnected(false);
					this.visitListeners();
				}
			} else {
				LogUtils.LogDebug(logTag, decodeString('\u734a', 107, 31).intern());
				Iterator<NetworkListener> iterator = this.copyListeners().iterator();
				while(iterator.hasNext()) {
					iterator.next();
				}
				this.setConnected(false);
			}
		} catch(Exception e) {
			// Any exception, such as a null action, is reported here and leaves the flag as it
			// was.
			ErrorReporter.logError(logTag, decodeString('\0', 138, 18).intern(), e, false);
		}
	}
	
	/**
	 * Synchronized so a reader sees the value written on the broadcast thread.
	 */
	public synchronized final boolean isConnected() {
		return connected;
	}

	private synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	// Decodes an obfuscated string from the character table.
	private static String decodeString(char seed, int offset, int length) {
		// Each output character is table[offset + i] XOR the low 16 bits of i * decodeKey XOR
		// seed, so at i = 0 only the seed changes the table character; offset + length must stay
		// within the table.
		char[] chars = new char[length];
		int i = 0;
		while(i < length) {
			chars[i] = (char) (encodedChars[offset + i] ^ (i * decodeKey) ^ seed);
			i++;
		}
		return new String(chars);		
	}

	static {
		// This must run before logTag is set, because decodeString reads encodedChars and
		// decodeKey.
		initTables();
		logTag = decodeString('\0', 187, 27).intern();
	}
	
	static void initTables() {	
		encodedChars =  (new char [] {
		});
		
		decodeKey = 2616456375572045689L;
	}
	
	
}
