/*
 * Runs one queued function call against a script context on the engine. If the owning context has
 * not loaded yet, safeRun posts a script-evaluation task for the context source, and that task's
 * result goes to a CallResultHandler built from this task, so the call happens only after loading.
 * Otherwise it invokes the function at once, naming it as the context prefix, then a constant
 * text, then the function name. The handler reads owner, engine, callback, name and arguments back
 * from this task's package-visible fields.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class CallFunctionTask extends SafeRunnable {
	/**
	 * Context whose loaded flag, source and prefix steer safeRun; CallResultHandler writes prefix,
	 * suffix and loaded back into it.
	 */
	final JsContextImpl owner;
	final AgentResources engine;
	final JsCallback callback;
	final String functionName;
	final Object[] args;
	private static int opCounter = 0;
	private static int opCounterAlt = 1;

	CallFunctionTask(JsContextImpl owner, AgentResources engine, JsCallback callback, String functionName,
			Object[] args) {
		this.owner = owner;
		this.engine = engine;
		this.callback = callback;
		this.functionName = functionName;
		this.args = args;
	}

	@Override
	public final void safeRun() {
		opCounterAlt=(49+opCounter)%128;
if(opCounterAlt%2==0){
}
		// Loaded stays false until a handler parses an evaluation result, so each call made before
		// then posts its own evaluation of the source.
		if (!owner.loaded) {
			engine.post(
					new EvaluateScriptTask(engine, owner.source, new CallResultHandler(this)));
			
opCounterAlt=(23+opCounter)%128;
if(opCounterAlt%2==0){
}
		}
		else
			{engine.invokeFunction(callback, (new StringBuilder()).append(owner.prefix)
							.append(decodeText("").intern()).append(functionName).toString(),
							args);
		}
	}


	private static char keyChar1 = (char)52655;
	private static char keyChar2 =(char)29006;
	private static char keyChar3 = (char)6875;
	private static char keyChar4 = (char)20920;

	// Decodes an obfuscated string constant; the first decoded char holds the length.
	private static String decodeText(String data) {
		opCounter=(79+opCounterAlt)%128;
if(opCounter%2!=0){
}
		char[] chars = null;
		if (data != null) {
			opCounterAlt=(35+opCounter)%128;
if(opCounterAlt%2==0){
}
			chars = data.toCharArray();
		}
		char[] seq = new char[chars.length];
		char[] pair = new char[2];

		opCounter=(73+opCounterAlt)%128;
		// Input is consumed two chars at a time, so its length must be even for chars[i + 1] to
		// stay in range.
		for (int i = 0; i < chars.length; i+=2) {
			pair[0] = chars[i];
			pair[1] = chars[i + 1];

			PairCipher.decipher(pair, keyChar4, keyChar2, keyChar3, keyChar1);

			seq[i] = pair[0];
			seq[i + 1] = pair[1];
		}

		int length = seq[0];
		// The text is taken from index 1, so it can hold at most one char fewer than the input
		// length.
		String text = new String(seq, 1, length);
		opCounterAlt=(113+opCounter)%128;
switch(opCounterAlt%2==0?16:27){
case 16:
			try{
	((CallFunctionTask) null).superHashCode();
}catch(Throwable exception){
	throw exception;
}
			break;
default:
			break;
}
		return text;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
