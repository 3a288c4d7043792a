package com.dralatec.traceback.events;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds ad event objects and passes them to an {@link AdEventDispatcher}.
 *
 */
public final class AdEventReporter {

    /** Instantiates a new ad event reporter with an AdEventDispatcher sink.
     *
     * @param sink receiver of the built events
     */
    public AdEventReporter(AdEventDispatcher sink) {
        this.sink = sink;
    }

    /** Sends the base event through onAdShown and the package event
     * through onAdDeferred.
     *
     * @param adId object whose hash code identifies the ad
     * @param adType type of the ad, may be null
     * @param packageName value stored under the package name key
     */
    public final void reportAll(Object adId, Advertising.AdType adType, String packageName) {
        stateA = (stateB + 55) % 128;
        sink.onAdShown(createBaseObject(adId, adType));
        sink.onAdDeferred(buildPackageEvent(adId, adType, packageName));
        stateA = (stateB + 111) % 128;
    }
    /** Sends the package event through onAdViewed.
     *
     * @param adId object whose hash code identifies the ad
     * @param adType type of the ad, may be null
     * @param packageName value stored under the package name key
     */
    public final void reportSingle(Object adId, Advertising.AdType adType, String packageName) {
        stateA = (stateB + 35) % 128;
        sink.onAdViewed(buildPackageEvent(adId, adType, packageName));
        int next = stateB + 121;
        stateA = next % 128;
        if (next % 2 != 0) {
            // Not reached while stateB is odd; throws NullPointerException otherwise.
            ((AdEventReporter) null).hashCode();
        }
    }
    /** Sends the package event through onAdClosed.
     *
     * @param adId object whose hash code identifies the ad
     * @param adType type of the ad, may be null
     * @param packageName value stored under the package name key
     */
    public final void reportTagged(Object adId, Advertising.AdType adType, String packageName) {
        stateB = (stateA + 109) % 128;
        sink.onAdClosed(buildPackageEvent(adId, adType, packageName));
        stateB = (stateA + 9) % 128;
    }

    private final AdEventDispatcher sink;

    // Builds the base event object.
    private static JSONObject createBaseObject(Object adId, Advertising.AdType adType) {
        JSONObject obj = new JSONObject();
        Integer adTypeValue = null;
        try {
            obj.put(JsonKeys.hashCodeKey, Integer.toHexString(adId.hashCode()));
            if (adType != null) {
                stateA = (stateB + 109) % 128;
                adTypeValue = adType.getValue();
                stateA = (stateB + 73) % 128;
            }
            obj.put(JsonKeys.adTypeKey, adTypeValue);
            obj.put(JsonKeys.extraKey, decodeString(new int[]{}, "", true).intern());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(new int[]{}, "", false).intern(),
                    decodeString(new int[]{}, "", true).intern(), e);
        }
        return obj;
    }

    // Builds the base event object extended with the package name and the advertiser id type.
    private static JSONObject buildPackageEvent(Object adId, Advertising.AdType adType,
                                               String packageName) {
        int next = stateA + 17;
        stateB = next % 128;
        JSONObject obj = null;
        if (next % 2 != 0) {
            obj = createBaseObject(adId, adType);
            try {
                obj.put(JsonKeys.packageNameKey, packageName);
                obj.put(JsonKeys.advertiserIdTypeKey, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(new int[]{}, "", false).intern(),
                        decodeString(new int[]{}, "", false).intern(), e);
                return obj;
            }
        } else {
            obj = createBaseObject(adId, adType);
            try {
                obj.put(JsonKeys.packageNameKey, packageName);
                obj.put(JsonKeys.advertiserIdTypeKey, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(new int[]{}, "", false).intern(),
                        decodeString(new int[]{}, "", false).intern(), e);
                return obj;
            }
            // Not reached while stateA is even; throws NullPointerException otherwise.
            ((AdEventReporter) null).hashCode();
        }
        stateA = (stateB + 17) % 128;
        return obj;
    }

    // Counters kept so that stateA stays even and stateB odd; the throwing branches depend on that.
    private static int stateA=0, stateB=1;
	private static char[] charTable = {};

	// Decodes a string from charTable: offsets holds start, length, value to subtract and rotation.
	private static String decodeString(int[] offsets, String passedString, boolean flagReverse) {
		try {
			byte[] flagArray = null;
			if (passedString != null) {
				stateA = (stateB + 107) % 128;
				flagArray = passedString.getBytes("");
			}
			int secondOffset = offsets[0];
			int stringLength = offsets[1];
			int thirdOffset = offsets[2];
			int offsetArrayValue = offsets[3];
			char[] chars = new char[stringLength];
			System.arraycopy(charTable, secondOffset, chars, 0, stringLength);
			char[] decoded;
			if (flagArray != null) {
				int next = stateB + 73;
				stateA = next % 128;
				decoded = new char[stringLength];
				char lastA = '\0';
				for (int i = next % 2 != 0 ? 1 : 0; i < stringLength; i++) {
					if (flagArray[i] == 1) {
						int step = stateA + 37;
						stateB = step % 128;
						if (step % 2 == 0) {
							decoded[i] = (char) ((chars[i] % 0 >>> 1) % lastA);
						} else {
							decoded[i] = (char) ((chars[i] << 1) + 1 - lastA);
						}
					} else {
						decoded[i] = (char) ((chars[i] << 1) - lastA);
					}
					lastA = decoded[i];
				}
			} else {
				decoded = chars;
			}
			if (offsetArrayValue > 0) {
				int step = stateA + 121;
				stateB = step % 128;
				char[] rotated = new char[stringLength];
				if (step % 2 == 0) {
					System.arraycopy(decoded, 0, rotated, 1, stringLength);
					System.arraycopy(rotated, 0, decoded, stringLength * offsetArrayValue, offsetArrayValue);
					System.arraycopy(rotated, offsetArrayValue, decoded, 1, stringLength - offsetArrayValue);
				} else {
					System.arraycopy(decoded, 0, rotated, 0, stringLength);
					System.arraycopy(rotated, 0, decoded, stringLength - offsetArrayValue, offsetArrayValue);
					System.arraycopy(rotated, offsetArrayValue, decoded, 0, stringLength - offsetArrayValue);
				}
			}
			char[] newChars;
			if (flagReverse) {
				newChars = new char[stringLength];
				for (int i = 0; i < stringLength; i++) {
					newChars[i] = decoded[stringLength - i - 1];
				}
			} else {
				newChars = decoded;
			}
			if (thirdOffset > 0) {
				for (int i = 0; i < stringLength; i++) {
					stateA = (stateB + 27) % 128;
					newChars[i] -= offsets[2];
				}
			}
			return new String(newChars);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static <T extends Throwable>RuntimeException rethrow(Throwable t)throws T{throw(T)t;}
	}
