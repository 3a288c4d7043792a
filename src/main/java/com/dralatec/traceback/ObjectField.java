package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * A field of a given object, whose value can be read and written.
 */
public interface ObjectField<T> {

    T getValue();

    void setValue(T value);

    Field getField();
}
