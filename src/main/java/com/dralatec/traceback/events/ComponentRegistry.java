package com.dralatec.traceback.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ComponentRegistry {

    static List<String> getRegistryNames() {
        return new ArrayList<>(entries.keySet());
    }

    static boolean loadComponent(String name) {
        if (entries.get(name) != null){
            return loadAny(entries.get(name));
        }
        return false;
    }

    // Succeeds as soon as one provider's class can be reached; failures fall through to the next provider.
    private static boolean loadAny(List<? extends AdapterInfo> providers) {
        for (AdapterInfo provider : providers) {
            try {
                if(Prode.useDirectClassCheck()) {
                    provider.getSdkClass();
                }
                else{
                    Class.forName(provider.getName());
                }
                return true;
            } catch (Throwable e) {
                // try the next provider
            }
        }

        return false;
    }

    static {
        initTables();
    }

    private static final Map<String, List<? extends AdapterInfo>> entries = Collections.unmodifiableMap(new LinkedHashMap<String,
            List<? extends AdapterInfo>>() {{
        put(decodeString('\u08e3', 0, 8).intern(), Arrays.asList(new AdColonyAdapter()));
        put(decodeString('\u3aa4', 8, 8).intern(), null);
        put(decodeString('\uc3cb', 16, 5).intern(), Arrays.asList(new AdMobAdapter()));
        put(decodeString('\u0000', 21, 7).intern(), Arrays.asList(new AerServAdapter()));
        put(decodeString('\u0000', 28, 9).intern(), Arrays.asList(new AmazonAdsProvider()));
        put(decodeString('\u0000', 37, 8).intern(), Arrays.asList(new KeyParams.LegacyAppLovinSdkProvider(),
                new KeyParams.AppLovinSdkProvider()));
        put(decodeString('\u0000', 45, 7).intern(), null);
        put(decodeString('\u0496', 52, 8).intern(), null);
        put(decodeString('\u0000', 60, 10).intern(), Arrays.asList(new ChartboostProvider()));
        put(decodeString('\u7d55', 70, 10).intern(), null);
        put(decodeString('\ub18e', 80, 12).intern(), null);
        put(decodeString('\u0000', 92, 11).intern(), null);
        put(decodeString('\u6e80', 103, 8).intern(), Arrays.asList(new AdSettingsLookup()));
        put(decodeString('\u7ced', 111, 6).intern(), Arrays.asList(new FlurryProvider()));
        put(decodeString('\u5d18', 117, 5).intern(), Arrays.asList(new FyberLookup()));
        put(decodeString('\uc967', 122, 4).intern(), Arrays.asList(new FuseSdkLookup()));
        put(decodeString('\u0000', 126, 6).intern(), Arrays.asList(new HeyzapProvider()));
        put(decodeString('\u0000', 132, 6).intern(), Arrays.asList(new HyprMxSdkRef()));
        put(decodeString('\u5cc0', 138, 6).intern(), Arrays.asList(new InMobiSdkRef()));
        put(decodeString('\u0000', 144, 11).intern(), Arrays.asList(new InneractiveLookups.InneractiveLegacyLookup(),
                new InneractiveLookups.InneractiveSdkLookup()));
        put(decodeString('\u0000', 155, 10).intern(), Arrays.asList(new IronSourceLookup()));
        put(decodeString('\udc02', 165, 4).intern(), null);
        put(decodeString('\ue528', 169, 8).intern(), Arrays.asList(new AppTrackerRef()));
        put(decodeString('\u0000', 177, 10).intern(), Arrays.asList(new SlotControllerStrings()));
        put(decodeString('\ub036', 187, 6).intern(), null);
        put(decodeString('\u7b4d', 193, 9).intern(), Arrays.asList(new MediaBrixRef()));
        put(decodeString('\u01c4', 202, 10).intern(), Arrays.asList(new MmsdkStrings()));
        put(decodeString('\ud698', 212, 7).intern(), null);
        put(decodeString('\u0000', 219, 6).intern(), Arrays.asList(new MobFoxAdapter()));
        put(decodeString('\u19d6', 225, 10).intern(), null);
        put(decodeString('\u0000', 235, 8).intern(), null);
        put(decodeString('\uc5d7', 243, 5).intern(), Arrays.asList(new MoPubRef()));
        put(decodeString('\u788e', 248, 7).intern(), null);
        put(decodeString('\u0000', 255, 5).intern(), Arrays.asList(new PresageStrings()));
        put(decodeString('\uee0a', 260, 5).intern(), Arrays.asList(new OpenXAdapter()));
        put(decodeString('\ub082', 265, 9).intern(), null);
        put(decodeString('\ua416', 274, 9).intern(), null);
        put(decodeString('\ucfd8', 283, 6).intern(), null);
        put(decodeString('\u0000', 289, 7).intern(), Arrays.asList(new AdManagerStrings()));
        put(decodeString('\u9ddc', 296, 6).intern(), Arrays.asList(new ValuesStrings()));
        put(decodeString('\ua931', 302, 8).intern(), null);
        put(decodeString('\u58a1', 310, 6).intern(), Arrays.asList(new TapjoyAdapter()));
        put(decodeString('\u0000', 316, 8).intern(), null);
        put(decodeString('\u375c', 324, 8).intern(), Arrays.asList(new AdsSdkNames.LegacyAdsNameProvider(),
                new AdsSdkNames.MonetizationNameProvider(),
                new AdsSdkNames.AdsNameProvider()));
        put(decodeString('\u3656', 332, 6).intern(), Arrays.asList(new VungleAdapters.VunglePubAdapter(),
                new VungleAdapters.VungleWarrenAdapter()));
        put(decodeString('\u0000', 338, 5).intern(), null);
        put(decodeString('\u76ac', 343, 6).intern(), null);
        put(decodeString('\u959c', 349, 8).intern(), Arrays.asList(new CloudTechAdapter()));
        put(decodeString('\u0000', 357, 7).intern(), Arrays.asList(new SdkNameHolder()));
        put(decodeString('\u2318', 364, 7).intern(), null);
    }});

    private static char[] table;
    private static long key;
    

    // Decodes len chars starting at pos in the table, xor-ing each with its index times the key and the offset.
    private static String decodeString(char offset, int pos, int len) {
        char[] data = new char[len];
        for (int i = 0; i < len; ++i) {
            data[i] = (char) ((table[pos + i] ^ i * key ^ offset));
        }
        return new String(data);
    }

    static void initTables() {
        table = new char[]{
        };
        key = -7947411817268714622L;
    }
}
