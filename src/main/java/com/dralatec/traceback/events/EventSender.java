package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like {@link com.dralatec.traceback.events.AdEventReporter}, this class builds
 * an event and hands it to an {@link com.dralatec.traceback.events.EventTracker}.
 *
 */
public final class EventSender{

	/**
	 * Creates and sends the appropriate event with a {@code eventName} to
	 * the {@link com.dralatec.traceback.events.EventTracker}.
	 *
	 * @param eventName The event name
	 * @param eventSink EventTracker to send the event to.
	 *
	 */
	public static void send(String eventName,EventTracker eventSink){
		JSONObject obj=new JSONObject();
		try{
			obj.put(decodeString(220,false,4,1,"").intern(),eventName);
			eventSink.logEvent(decodeString(212,false,7,7,"").intern(),obj);
	    	}catch(JSONException e){
			LogUtils.LogError(decodeString(204,true,27,14,"").intern(),decodeString(206,false,29,5,"").intern(),e);
			return;
		}
		stateB=(stateA+103)%128;
	}

	// Counters kept so that stateA stays even and stateB odd; the throwing branch depends on that.
	private static int stateA=0,stateB=1,keyOffset=110;

	// Decodes cryptString: shifts each char by key minus keyOffset, rotates by rotateBy and optionally reverses.
	private static String decodeString(int key,boolean flag,int mixedLetterLen,int rotateBy,String cryptString){
		char[] cryptChars=null;
		if(cryptString!=null){
			int next=stateA+43;
			stateB=next%128;
			cryptChars=cryptString.toCharArray();
			if(next%2==0){
				// Not reached while stateA is even; throws ArithmeticException otherwise.
				int quotient=91/0;
			}
			stateA=(stateB+121)%128;
		}
		char[] processedChars=new char[mixedLetterLen];
		for(int i=0;i<mixedLetterLen;++i){
			processedChars[i]=(char)(cryptChars[i]+key);
			processedChars[i]-=keyOffset;
		}
		if(rotateBy>0){
			stateA=(stateB+7)%128;
			char[] placeholder=new char[mixedLetterLen];
			System.arraycopy(processedChars,0,placeholder,0,mixedLetterLen);
			System.arraycopy(placeholder,0,processedChars,mixedLetterLen-rotateBy,rotateBy);
			System.arraycopy(placeholder,rotateBy,processedChars,0,mixedLetterLen-rotateBy);
		}
		char[] finalMatrix=null;
		if(flag){
			finalMatrix=new char[mixedLetterLen];
			for(int i=0;i<mixedLetterLen;i++){
				finalMatrix[i]=processedChars[mixedLetterLen-i-1];
			}
		}else{
			finalMatrix=processedChars;
		}
		return new String(finalMatrix);
	}

}
