package com.dralatec.traceback;

/**
 * The kinds used to describe an ad, each sent by its int value.
 */
public final class Advertising {

    private Advertising() {
    }

    public enum AdType {
        BANNER(1), NATIVE(2), NATIVE_HTML(3), EXTERNAL(4);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type with the given value, or null if there is none */
        public static AdType fromInt(int value) {
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** What an advertiser id is */
    public enum AdvertiserIdType {
        PACKAGE_NAME(0), AMAZON_ID(1), DOMAIN(2);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The creative's type; no kind is named in the code yet */
    public enum CreativeType {
        ;

        private final int value;

        CreativeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
