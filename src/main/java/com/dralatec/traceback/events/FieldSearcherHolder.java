package com.dralatec.traceback.events;

/**
 * Holds the reflection helpers of the agent: the field searcher and the object field finder.
 */
final class FieldSearcherHolder {

    private final ReflectUtils searcher = new ReflectUtils();
    private final FieldFinder objectFields = new FieldFinder();

    ReflectUtils getSearcher() {
        return searcher;
    }

    FieldFinder getObjectFields() {
        return objectFields;
    }
}
