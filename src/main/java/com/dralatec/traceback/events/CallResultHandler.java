/*
 * Receives the result of evaluating a context's source and finishes the function call that asked
 * for it. onResult parses the result as JSON, stores two string fields into the owner's prefix and
 * suffix, marks the owner loaded, and then invokes the pending function through the engine with
 * the task's callback and arguments. If the result is not valid JSON, or the evaluation reports an
 * error, the task callback gets onError with a constant text followed by the original text, and no
 * function is invoked.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class CallResultHandler implements JsCallback {
	private static int opCounter = 0;
	private static int opCounterAlt = 1;
	private CallFunctionTask task;

	CallResultHandler(CallFunctionTask task) {
		this.task = task;
	}

	@Override
	public final void onResult(String result) {
		try {
			// optString returns an empty string for an absent key, so an object lacking either key
			// still marks the context loaded with an empty prefix or suffix.
			JSONObject resultJson = new JSONObject(result);
			task.owner.prefix = resultJson.optString(decodeText("").intern());
			task.owner.suffix = resultJson.optString(decodeText("").intern());
			task.owner.loaded = true;
		}
		catch (JSONException e) {
			task.callback.onError((new StringBuilder()).append(
					decodeText("").intern())
					.append(result).toString());
			// Returning here keeps the function from being invoked while the context's loaded flag
			// is still false.
			return;
		}
		task.engine.invokeFunction(task.callback,
				(new StringBuilder()).append(task.owner.prefix)
						.append(decodeText("").intern()).append(task.functionName).toString(),
						task.args);
		opCounter=(51+opCounterAlt)%128;
switch(opCounter%2!=0?80:39){
case 39:
break;
default:
try{
	((CallResultHandler) null).superHashCode();
}catch(Throwable exception){
	throw exception;
}
}
		}
	
	@Override
	public final void onError(String errorMessage) {
		task.callback.onError((new StringBuilder()).append(
				decodeText("").intern())
				.append(errorMessage).toString());
		opCounterAlt=(59+opCounter)%128;
switch(opCounterAlt%2==0?98:6){
case 6:
break;
default:
try{
	Object[] objectArray = null;
	int length = objectArray.length;
}catch(Throwable exception){
	throw exception;
}
}
	}

	private static long keyLong = 6730892347652357257L;

	// Decodes an obfuscated string constant.
	private static String decodeText(String data) {
		char[] chars = data == null ? null : data.toCharArray();
		char[] seq = CharCipher.transform(keyLong, chars);
		opCounter=(19+opCounterAlt)%128;
		// Chars 0 to 3 of the transformed array act as a repeating key: each later char is xored
		// with the key char at i % 4 and with keyLong times its distance from index 4, and only
		// chars from index 4 on are returned.
		for (int i = 4; i < seq.length; i++) {
			opCounterAlt=(17+opCounter)%128;
if(opCounterAlt%2==0){
}
			char c = seq[i];
			int pos = i - 4;
			char key = seq[i % 4];
			long longKey = keyLong * pos;
			c = (char)((long) c ^ (long) key ^ longKey);
			seq[i] = c;
		}
		return new String(seq, 4, seq.length - 4);
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
