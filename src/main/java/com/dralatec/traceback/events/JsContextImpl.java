/*
 * Holds one script source and loads it on an engine lazily before running named functions in it.
 * callFunction wraps each request in a CallFunctionTask and posts it to the engine; that task
 * invokes the function directly or, while loaded is false, evaluates the source first and lets
 * CallResultHandler fill in prefix and suffix and set loaded. These package-visible fields are the
 * state shared between this class and both helpers.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

/**
 * Script context that loads its source on the first call and then invokes
 * functions through the engine.
 */
public final class JsContextImpl implements JsContext {
static int opCounter = 0;
static int opCounterAlt = 1;
/**
 * Put in front of each function name when invoking; assigned from the evaluation result.
 */
String prefix;
	String source;
	String suffix;
	private AgentResources engine;
	private static int charOffset = 150;
		private static char[] charTable = {};
	private static boolean useIndexTable = true;
	private static boolean useDirectOrder = true;
	boolean loaded;

	public JsContextImpl(AgentResources engine, String source){
		this.engine = engine;
		this.source = source;
	}

	/**
	 * Returns the prefix and the suffix joined by decoded separators.
	 */
	@Override
	public final String toString() {
		// Before loading, prefix and suffix are still null, and StringBuilder appends them as the
		// text null.
		String r = (new StringBuilder().append(decodeText(127, null, null,
				"").intern())).append(prefix)
				.append(decodeText(127, null, null, "").intern())
				.append(suffix)
				.append(decodeText(127, null, null, "").intern()).toString();
		opCounter=(85+opCounterAlt)%128;
switch(opCounter%2!=0?1:0){
case 0:
break;
default:
try{
	int quotient = 38 / 0;
}catch(Throwable exception){
	throw exception;
}
}
		return r;
	}

	/**
	 * Posts a task that loads this context if needed and then calls the
	 * function <code>name</code> with <code>arguments</code>, reporting to
	 * <code>callback</code>.
	 */
	@Override
	public final void callFunction(JsCallback callback, String name,
                                   Object... arguments) {
		opCounter=(103+opCounterAlt)%128;
if(opCounter%2!=0){
}
		// With no engine the request is dropped: no task is posted and the callback gets neither a
		// result nor an error.
		if (engine != null) {
			engine.post(
					new CallFunctionTask(this, engine, callback, name, arguments));

opCounterAlt=(1+opCounter)%128;
switch(opCounterAlt%2==0?1:0){
default:
break;
}
		}
	}

	// Decodes an obfuscated string constant.
	private static String decodeText(int keys, String offsets, int[] orders,
			String encoded) {
		try {
		opCounter=(51+opCounterAlt)%128;
if(opCounter%2!=0){
}
		byte[] buffer = null;
		if (encoded != null) {
			opCounter=(87+opCounterAlt)%128;
switch(opCounter%2!=0?5:22){
case 5:
			// ISO-8859-1 encodes one byte per char, so the buffer length equals the char count of
			// encoded for chars up to 0xFF.
			buffer = encoded.getBytes("ISO-8859-1");
				try{
	Object[] objectArray = null;
	int length = objectArray.length;
}catch(Throwable exception){
	throw exception;
}
				break;
default:
			buffer = encoded.getBytes("ISO-8859-1");
				break;
}
		}

		char[] characters = offsets == null ? null : offsets.toCharArray();
		char[] table = charTable;
		int add = charOffset;
		// useDirectOrder starts true and no shown code changes it, so this branch is the one that
		// runs: it walks the bytes from last to first, looks each up in charTable at byte plus
		// keys and subtracts charOffset; with keys 127, a byte of -3 reads index 124.
		if (useDirectOrder) {
			char[] result = new char[buffer.length];
			for (int i = 0; i < result.length; i++) {
				byte code = buffer[buffer.length - 1 - i];
				int ch = (int) table[code + keys];
				result[i] = (char) (ch - add);
				
opCounter=(89+opCounterAlt)%128;
switch(opCounter%2!=0?64:90){
}
			}
			return new String(result);
		}
		else if (useIndexTable) {
			// Same reverse lookup over the chars of offsets, but each char minus keys gives the
			// table index.
			char[] result = new char[characters.length];
			for (int i = 0; i < result.length; i++) {
				opCounterAlt=(51+opCounter)%128;
if(opCounterAlt%2==0){
}
				int ch = (int) table[(int) characters[characters.length - 1
						- i]
						- keys];
				result[i] = (char) (ch - add);
			}
			return new String(result);
		}
		else {
			// Same reverse lookup again, over the int values in orders.
			char[] result = new char[orders.length];
			for (int i = 0; i < result.length; i++) {
				int ch = (int) table[orders[orders.length - 1 - i]- keys];
				result[i] = (char) (ch - add);
				
opCounter=(83+opCounterAlt)%128;
if(opCounter%2!=0){
}
			}
			opCounter=(15+opCounterAlt)%128;
if(opCounter%2!=0){
			return new String(result);
}
			return new String(result);
		}
		} catch (Throwable undeclared) {
			// Checked exceptions such as UnsupportedEncodingException from getBytes leave this
			// method as they are, not wrapped.
			throw rethrow(undeclared);
		}
	}

	// Rethrows any throwable without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape a method that declares none; the
		// RuntimeException return type exists only so callers can write throw rethrow(...).
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}

}
