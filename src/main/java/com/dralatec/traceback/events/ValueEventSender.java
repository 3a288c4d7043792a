package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like {@link com.dralatec.traceback.events.AdEventReporter}, this class builds
 * an event carrying a name, an amount and a currency and hands it to an
 * {@link com.dralatec.traceback.events.EventTracker}.
 *
 */
public final class ValueEventSender{

	public static void send(String eventName,double amount, String currency,
							EventTracker eventSink) {
		JSONObject obj = new JSONObject();
		try{
			obj.put(decodeString('\u0000',0,4).intern(),eventName);
			obj.put(decodeString('\u0000',4,5).intern(),amount);
			obj.put(decodeString('\u1199',9,4).intern(),currency);
			eventSink.logEvent(decodeString('\u3fb3',13,13).intern(), obj);
		}catch(JSONException e){
			LogUtils.LogError(decodeString('\u0000',26,22).intern(),decodeString('\u0000',48,23).intern(),e);
			return;
		}
		int next=stateA+117;
		stateB=next%128;
		if(next%2==0){
			// Not reached while stateA is even; throws NullPointerException otherwise.
			((ValueEventSender) null).hashCode();
		}
	}

	// Counters kept so that stateA stays even and stateB odd; the throwing branch depends on that.
	private static int stateA=0,stateB=1;
	private static char[] charTable={};
	private static long xorKey=-6629018018872291196L;

	// Decodes length chars from charTable starting at offset, xor-ed with key and xorKey.
	private static String decodeString(char key,int offset,int length){
		stateA=(stateB+5)%128;
		char[] cryptChars=new char[length];
		stateA=(stateB+1)%128;
		for(int i=0;i<length;++i){
			stateA=(stateB+59)%128;
			cryptChars[i]=(char)(key^ charTable[offset+i]^ xorKey* i);
		}
			return new String(cryptChars);}
	}
