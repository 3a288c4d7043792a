package com.dralatec.traceback.events;

/** Names one ad SDK's class, for ComponentRegistry's check that the SDK is present. */
public interface AdapterInfo {

    String getName();

    Class getSdkClass();
}
