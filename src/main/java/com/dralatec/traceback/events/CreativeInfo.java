/*
 * Collects the URLs that describe one ad creative (source, destination, final, image, end-card
 * image, icon and video) into seven de-duplicated lists, plus an optional creative type, and turns
 * them into a JSONObject. Each single add method appends a string only when it is non-empty and
 * not already present, and each list method applies the same check to every element through
 * copyUnique, so insertion order is kept and repeats are dropped. The static initializer sets the
 * cipher fields before TAG is built, because decode reads them. toJSONObject leaves out empty
 * lists and a missing type.
 */
package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ICreativeInfo;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreativeInfo implements ICreativeInfo{

	/**
	 * These three fields are XORed into every output char of decode, so initCipherKeys must have
	 * run before any decode call.
	 */
	private static char cipherCharKey;
	private static int cipherIntKey;
	private static long cipherLongKey;

	private static final String TAG;

	static {
		// This must come before the TAG assignment because decode reads the fields set here.
		initCipherKeys();
		TAG = decode("", "\0\0\0\0", '\ube60', 1700111501,
				"")
				.intern();
	}

	private List<String> sourceUrls;
	private List<String> destUrls;
	private List<String> finalUrls;

	private List<String> imageUrls;
	private List<String> endCardImageUrls;
	private List<String> iconUrls;
	private List<String> videoUrls;
	private Advertising.CreativeType creativeType;

	/**
	 * All seven lists start empty and non-null, which lets toJSONObject call size() on them
	 * without checks.
	 */
	public CreativeInfo() {
		sourceUrls = new ArrayList<String>();
		destUrls = new ArrayList<String>();
		finalUrls = new ArrayList<String>();
		imageUrls = new ArrayList<String>();
		endCardImageUrls = new ArrayList<String>();
		iconUrls = new ArrayList<String>();
		videoUrls = new ArrayList<String>();
	}

	@Override
	public void addSourceUrl(String sourceUrl) {
		// For example, adding "a", "", "a", "b" in turn leaves [a, b]; contains is a linear scan,
		// so each add costs time proportional to the list length.
		if (sourceUrls != null && !TextUtils.isEmpty(sourceUrl) && !sourceUrls.contains(sourceUrl)) {
			sourceUrls.add(sourceUrl);
		}
	}

	@Override
	public void addSourceUrlList(List<String> sourceUrlList) {
		copyUnique(sourceUrlList, sourceUrls);
	}

	@Override
	public void addDestUrl(String destUrl) {
		if (destUrls != null && !TextUtils.isEmpty(destUrl) && !destUrls.contains(destUrl)) {
			destUrls.add(destUrl);
		}
	}

	@Override
	public void addDestUrlList(List<String> destUrlList) {
		copyUnique(destUrlList, destUrls);
	}

	@Override
	public void addFinalUrl(String finalUrl) {
		if (finalUrls != null && !TextUtils.isEmpty(finalUrl) && !finalUrls.contains(finalUrl)) {
			finalUrls.add(finalUrl);
		}
	}

	@Override
	public void addFinalUrlList(List<String> finalUrlList) {
		copyUnique(finalUrlList, finalUrls);
	}

	@Override
	public void addImageUrl(String imageUrl) {
		if (imageUrls != null && !TextUtils.isEmpty(imageUrl) && !imageUrls.contains(imageUrl)) {
			imageUrls.add(imageUrl);
		}
	}

	@Override
	public void addImageUrlList(List<String> imageUrlList) {
		copyUnique(imageUrlList, imageUrls);
	}

	@Override
	public void addEndCardImageUrl(String endCardImageUrl) {
		if (endCardImageUrls != null && !TextUtils.isEmpty(endCardImageUrl) && !endCardImageUrls.contains(endCardImageUrl)) {
			endCardImageUrls.add(endCardImageUrl);
		}
	}

	@Override
	public void addEndCardImageUrlList(List<String> endCardImageUrlList) {
		copyUnique(endCardImageUrlList, endCardImageUrls);
	}

	@Override
	public void addIconUrl(String iconUrl) {
		if (iconUrls != null && !TextUtils.isEmpty(iconUrl) && !iconUrls.contains(iconUrl)) {
			iconUrls.add(iconUrl);
		}
	}

	@Override
	public void addIconUrlList(List<String> iconUrlList) {
		copyUnique(iconUrlList, iconUrls);
	}

	@Override
	public void addVideoUrl(String videoUrl) {
		if (videoUrls != null && !TextUtils.isEmpty(videoUrl) && !videoUrls.contains(videoUrl)) {
			videoUrls.add(videoUrl);
		}
	}

	@Override
	public void addVideoUrlList(List<String> videoUrlList) {
		copyUnique(videoUrlList, videoUrls);
	}

	@Override
	public void setCreativeType(Advertising.CreativeType creativeType) {
		// A null argument keeps the earlier type instead of clearing it.
		if (creativeType != null) {
			this.creativeType = creativeType;
		}
	}

	/**
	 * A null source does nothing, and null or empty entries are skipped. Repeats within the source
	 * are also dropped because target grows during the loop: source [x, x, y] copied into [y]
	 * gives [y, x].
	 */
	private static void copyUnique(List<String> source, List<String> target) {
		if (source != null) {
			for (String url : source) {
				if (target != null && !TextUtils.isEmpty(url) && !target.contains(url)) {
					target.add(url);
				}
			}
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (creativeType != null) {
				jsonObject.put(EventKeys.CREATIVE_TYPE, creativeType.getValue());
			}

			if (sourceUrls.size() > 0) {
				jsonObject.put(EventKeys.SOURCE_URLS, new JSONArray(sourceUrls));
			}

			// The first destination URL always goes under the single key, and the full array,
			// which includes that first URL again, is added only for two or more entries. For
			// example, [u1, u2] gives DEST_URL=u1 and DEST_URLS=[u1, u2]. Final URLs follow the
			// same pattern.
			if (destUrls.size() > 0) {
				jsonObject.put(EventKeys.DEST_URL, destUrls.get(0));
				if (destUrls.size() > 1) {
					jsonObject.put(EventKeys.DEST_URLS, new JSONArray(destUrls));
				}
			}

			if (finalUrls.size() > 0) {
				jsonObject.put(EventKeys.FINAL_URL, finalUrls.get(0));
				if (finalUrls.size() > 1) {
					jsonObject.put(EventKeys.FINAL_URLS, new JSONArray(finalUrls));
				}
			}

			if (imageUrls.size() > 0) {
				jsonObject.put(EventKeys.IMAGE_URLS, new JSONArray(imageUrls));
			}

			if (endCardImageUrls.size() > 0) {
				jsonObject.put(EventKeys.END_CARD_IMAGE_URLS, new JSONArray(endCardImageUrls));
			}

			if (iconUrls.size() > 0) {
				jsonObject.put(EventKeys.ICON_URLS, new JSONArray(iconUrls));
			}

			if (videoUrls.size() > 0) {
				jsonObject.put(EventKeys.VIDEO_URLS, new JSONArray(videoUrls));
			}

		} catch (JSONException e) {
			// The error is logged, and the object is still returned with whatever keys were added
			// before the failure.
			LogUtils.LogError(TAG,
					decode("", "\0\0\0\0", '\ud7dc', 0,
					"")
					.intern(), e);
		}

		return jsonObject;
	}

	// Decodes an obfuscated string constant using a key stream derived from key and seed.
	private static String decode(String key, String seed, char keyMask, int seedOffset, String data) {
		// Each output char is the data char XORed with keyState[(index + 3) % 4], read after
		// KeyMixer.mix updates the states for that index, and then with the three cipher fields,
		// so the result is as long as data. The cloned states let keyMask and seedOffset change
		// chars 0 and 2 without touching the callers' arrays.
		char[] dataChars = data != null ? data.toCharArray() : null;
		char[] seedChars = seed != null ? seed.toCharArray() : null;
		char[] keyState = (key != null ? key.toCharArray() : null).clone();
		char[] seedState = seedChars.clone();
		keyState[0] ^= keyMask;
		seedState[2] += (char) seedOffset;
		int length = dataChars.length;
		char[] result = new char[length];
		for (int index = 0; index < length; index++) {
			KeyMixer.mix(keyState, seedState, index);
			result[index] = (char) (int) (dataChars[index] ^ keyState[(index + 3) % 4] ^ cipherLongKey ^ cipherIntKey ^ cipherCharKey);
		}
		return new String(result);
	}

	static void initCipherKeys() {
		cipherIntKey = -839377629;
		cipherLongKey = 0L;
		cipherCharKey = '\0';
	}
}
