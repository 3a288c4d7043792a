/* Stand-in for the settings of the maker's storage library (see Keeva). */
package com.dralatec.keeva;

public final class KeevaConfig {

    /** Whether the store logs its writes */
    public static boolean logDebug = false;
}
