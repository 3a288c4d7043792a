package com.dralatec.traceback;

/**
 * Tells whether an object field is the one looked for.
 */
public interface ObjectFieldChecker {

    boolean check(ObjectField field);
}
