/*
 * Wraps a JSON payload with a record id and a persisted flag. The one-argument constructor assigns
 * a random UUID and marks the message as not persisted. toJson builds a new object that nests the
 * payload and the id under two keys produced by decodeString.
 */
package com.dralatec.traceback.events;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMessage {
	
	private static long cipherKey = -7997800246847227734L;
	private String recordId;
	private JSONObject payload;
	private boolean persisted;

	JsonMessage(JSONObject payload) {
		this(payload, false, UUID.randomUUID().toString());
	}

	JsonMessage(JSONObject payload, boolean persisted, String uuid) {
		this.payload = payload;
		this.persisted = persisted;
		this.recordId = uuid;
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();		
		// Both keys come from decodeString at each call, and intern() shares one instance per
		// distinct key.
		result.put(decodeString("").intern(), payload);
		result.put(decodeString("").intern(), recordId);
		return result;
	}
	
	public final JSONObject getPayload() {
		return payload;
	}
	
	public final String getRecordId() {
		return recordId;
	}

    // Decodes an obfuscated string; the first four characters of the deciphered data are the key.
    private static String decodeString(String encoded) {
    	char[] chars = (encoded!=null?encoded.toCharArray():null);
			
        chars = CharCipher.apply(cipherKey, chars);
        
        // The loop starts at index 4, so the four leading characters stay unchanged and act as the
        // key for the rest.
        int i = 4;
        do {
	        if(i >=  chars.length){
	        	
	        	return new String(chars, 4, chars.length - 4);
	        } 
    		
        	 // i % 4 cycles through the four key characters, so i = 5 mixes in chars[1] and 1 *
        	 // cipherKey; the cast keeps only the low 16 bits of the long result.
        	 chars[i] = (char)(chars[i] ^ chars[i % 4] ^ ((i - 4)*cipherKey));
        	 i++;
        	 
        } while(true);
    }
	
}
