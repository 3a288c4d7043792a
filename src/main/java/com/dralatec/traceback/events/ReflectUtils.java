package com.dralatec.traceback.events;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class finds fields that match a given {@link com.dralatec.traceback.FieldDefinition}
 * and chains listeners onto views.
 */
public final class ReflectUtils {
    private static long decodeKey = -3355032360854969364L;
    private FieldFilter filter;
    private Rect hitRect = new Rect();
    private List<Field> fieldCache;
    private FieldDefinitionFactory definition;
    private static int rotatingIndex = 0, rotatingCount = 1;

    /**
     * Get the value of the first static String field declared by the class that matches the pattern.
     */
    public static String findStringFieldValue(Class clazz, String pattern) {
        rotatingIndex = (rotatingCount + 97) % 128;
        String value = searchStringField(null, clazz, pattern);
        rotatingIndex = (rotatingCount + 41) % 128;
        return value;
    }

    /**
     * Get the value of the first String field declared by the object's class that matches the pattern.
     */
    public static String findStringFieldValue(Object obj, String pattern) {
        rotatingCount = (rotatingIndex + 9) % 128;
        String value = searchStringField(obj, obj.getClass(), pattern);
        rotatingCount = (rotatingIndex + 89) % 128;
        return value;
    }

    /**
     * Searches the declared String fields of the object for a value matching a pattern.
     *
     * @param object the object to search in.
     * @param type the class of the object.
     * @param valuePattern the pattern to look for
     * @return matching value. {@code null} if none was found
     */
    private static String searchStringField(Object object, Class type, String valuePattern) {
        Field[] fields = type.getDeclaredFields();

        for (int index = 0; index < fields.length; ++index) {
            if (!fields[index].getType().equals(String.class)) {
                continue;
            }
            String value = null;

            rotatingIndex = (rotatingCount + 17) % 128;
            if (rotatingIndex % 2 == 0) {
                fields[index].setAccessible(true);
                try {
                    value = (String) fields[index].get(object);
                } catch (Exception ex) {
                    // unreadable field, skipped below
                }
                if (value != null) {
                    try {
                        if (!Pattern.compile(valuePattern).matcher(value).matches()) {
                            continue;
                        }
                    } catch (Exception ex) {
                        continue;
                    }

                    rotatingIndex = (rotatingCount + 23) % 128;
                    return value;
                }
                continue;
            }
            fields[index].setAccessible(false);
            try {
                value = (String) fields[index].get(object);
            } catch (Exception ex) {
                // unreadable field, skipped below
            }
            if (value != null) {
                try {
                    if (!Pattern.compile(valuePattern).matcher(value).matches()) {
                        continue;
                    }
                } catch (Exception ex) {
                    continue;
                }

                rotatingIndex = (rotatingCount + 23) % 128;
                return value;
            }

        }
        rotatingCount = (rotatingIndex + 5) % 128;
        return null;
    }

    /**
     * Get the first declared field whose type name starts with the given prefix, ignoring case.
     *
     * @param clazz the class to look in
     * @param typePrefix the type's prefix
     * @return the field. {@code null} if no such field exists
     */
    public final Field findFieldByTypePrefix(Class clazz, String typePrefix) {
        FieldFilter byTypeFilter = new FieldFilter() {
            @Override
            public boolean matches(Field field) {
                return field.getType().getName().toLowerCase().startsWith(typePrefix.toLowerCase());
            }
        };
        synchronized (TracebackUtils.class) {
            if (fieldCache == null) {
                fieldCache = new ArrayList<Field>();
            }
            fieldCache.clear();
            collectMatching(clazz, byTypeFilter, fieldCache);

            return (!fieldCache.isEmpty() ? fieldCache.get(0) : null);
        }
    }

    /**
     * Get a field by a complex combination of parameters.
     *
     * @param clazz the class to look in
     * @param type the field's type to look for
     * @param skip number of fields to skip
     * @param superclass whether to look in superclasses
     * @param superLevelLimit number of levels to look
     * @param includeModifiers modifiers to include
     * @param exactTypeMatch whether to expect an exact type match
     * @param excludeModifiers modifiers to exclude
     * @return the field that needs to be found. {@code null} if none was found
     */
    public final <T> Field findField(Class clazz, Class<T> type, int skip, boolean superclass, int superLevelLimit, int includeModifiers, boolean exactTypeMatch, int excludeModifiers) {
        synchronized (TracebackUtils.class) {
            if (definition == null) {
                definition = new FieldDefinitionFactory();
            }
            definition.configure(type, skip, superclass, superLevelLimit, includeModifiers, exactTypeMatch, excludeModifiers);
            return findField(clazz, definition);
        }
    }

    /**
     * Get the first field in the object that adhere to the {@link FieldDefinition}.
     *
     * @param clazz the class the object belongs to
     * @param fieldDefinition the field definition to look for
     * @return the first {@link Field} in the object, that adhers to the field definition
     */
    public final Field findField(Class clazz, FieldDefinition fieldDefinition) {
        synchronized (TracebackUtils.class) {
            if (fieldCache == null) {
                fieldCache = new ArrayList<Field>();
            }
            fieldCache.clear();
            collectFields(clazz, fieldDefinition, fieldCache);
            return (!fieldCache.isEmpty() ? fieldCache.get(0) : null);
        }
    }

    /**
     * Get all fields in the object that adhere to the {@link FieldDefinition}.
     *
     * @param clazz the class the object belongs to
     * @param fieldDefinition the field definition to look for
     * @return a {@link List} of all {@link Field}s in the object, that adhere to the field definition
     */
    public final List<Field> findFields(Class clazz, FieldDefinition fieldDefinition) {
        ArrayList<Field> list = new ArrayList<Field>();
        collectFields(clazz, fieldDefinition, list);

        rotatingCount = (rotatingIndex + 87) % 128;
        return list;
    }

    private void collectFields(Class clazz, FieldDefinition fieldDefinition, List<Field> list) {
        synchronized (TracebackUtils.class) {
            if (filter == null) {
                filter = new FieldFilter();
            }
            filter.setDefinition(fieldDefinition);
            collectMatching(clazz, filter, list);
        }
    }

    /**
     * Creates a new builder for a {@link FieldDefinition}.
     */
    public static FieldDefinitionBuilder builder() {
        FieldDefinitionFactory.Builder builder = new FieldDefinitionFactory.Builder();
        rotatingCount = (rotatingIndex + 63) % 128;
        return builder;
    }

    /**
     * Check whether any part of the view is visible.
     *
     * @param view the view to check
     * @return {@code true} if the view is visible on the Window
     */
    public final boolean isGloballyVisible(View view) {

        rotatingIndex = (rotatingCount + 35) % 128;
        view.getHitRect(hitRect);
        return view.getGlobalVisibleRect(hitRect);
    }

    /**
     * Add a chained click listener to the view
     *
     * @param view the view to add the listener too
     * @param onClickListener the chained click listener
     */
    public static void addClickListener(View view, View.OnClickListener onClickListener) {
        rotatingIndex = (rotatingCount + 97) % 128;
        View.OnClickListener existingListener = ViewListenerAccessor.getClickListener(view);
        if (existingListener instanceof ChainedClickListener)
            return;

        view.setOnClickListener(new ChainedClickListener(existingListener, onClickListener));
        rotatingIndex = (rotatingCount + 9) % 128;
    }

    /**
     * Add a chained touch listener to the view
     *
     * @param view the view to add the listener too
     * @param onTouchListener the chained touch listener
     */
    public static void addTouchListener(View view, View.OnTouchListener onTouchListener) {
        rotatingCount = (rotatingIndex + 53) % 128;
        View.OnTouchListener existingListener = ViewListenerAccessor.getTouchListener(view);
        if (!(existingListener instanceof ChainedTouchListener)) {
            view.setOnTouchListener(new ChainedTouchListener(existingListener, onTouchListener));
        }
        rotatingIndex = (rotatingCount + 49) % 128;
    }

    /**
     * Adds a chained {@link android.media.MediaPlayer.OnCompletionListener} to an object.
     *
     * @param clazz the class the object belongs to
     * @param object the object to add the listener too
     * @param onCompletionListener the new chained {@link android.media.MediaPlayer.OnCompletionListener}
     */
    public final void addCompletionListener(Class clazz, Object object, MediaPlayer.OnCompletionListener onCompletionListener) {
        Field field;
        rotatingIndex = (rotatingCount + 115) % 128;

        try {
            if (rotatingIndex % 2 != 0) {
                field = findField(clazz, MediaPlayer.OnCompletionListener.class, 1, true, 0, 117, false, 1);
            } else {
                field = findField(clazz, MediaPlayer.OnCompletionListener.class, 0, true, 0, 16, false, 0);
            }
            if (field == null)
                return;
        } catch (Exception e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
            return;
        }

        rotatingIndex = (rotatingCount + 113) % 128;
        try {
            MediaPlayer.OnCompletionListener completionListener = (MediaPlayer.OnCompletionListener) field.get(object);

            if (!(completionListener instanceof ChainedCompletionListener)) {
                field.set(object, new ChainedCompletionListener(completionListener, onCompletionListener));
            }
        } catch (Exception e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
        }
    }

    /**
     * Adds a chained {@link android.media.MediaPlayer.OnPreparedListener} to a video view.
     *
     * @param view the view to add the listener too
     * @param onPreparedListener the new chained {@link android.media.MediaPlayer.OnPreparedListener}
     */
    public final void addPreparedListener(View view, MediaPlayer.OnPreparedListener onPreparedListener) {
        try {
            Field field = findField(VideoView.class, new FieldDefinitionFactory.Builder().setTypeToFind(MediaPlayer.OnPreparedListener.class).build());
            if (field == null) {
                return;
            }
            rotatingIndex = (rotatingCount + 51) % 128;

            MediaPlayer.OnPreparedListener preparedListener = (MediaPlayer.OnPreparedListener) field.get(view);

            if (preparedListener instanceof ChainedPreparedListener) {
                return;
            }
            field.set(view, new ChainedPreparedListener(preparedListener, onPreparedListener));

            rotatingIndex = (rotatingCount + 37) % 128;
        } catch (Exception e) {
            ErrorReporter.logError(decodeString("").intern(), decodeString("").intern(), e, false);
        }
    }

    /**
     * Get the {@link AbsListView.OnScrollListener} set on the view.
     *
     * @param view the view {@link AbsListView} to get the scroll listener from
     * @return the {@link AbsListView.OnScrollListener}. {@code null} if it can't be read
     */
    public static AbsListView.OnScrollListener getScrollListener(AbsListView view) {
        try {
            Field field = ViewListenerAccessor.getAbsListViewField();
            if (field == null) {
                return null;
            }
            rotatingIndex = (rotatingCount + 27) % 128;

            AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(view);
            rotatingCount = (rotatingIndex + 35) % 128;
            return listener;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Get all fields, including declared ones.
     *
     * @param type the class to get fields from
     * @param superclass whether to look in superclasses
     * @param superLevelLimit number of levels to look
     * @return an array of {@link Field}
     */
    public static Field[] getAllFields(Class type, boolean superclass, int superLevelLimit) {

        rotatingCount = (rotatingIndex + 5) % 128;
        Field[] fields = concatFields(type.getDeclaredFields(), type.getFields());
        if (superclass) {
            int level = 0;

            for (Class superClass = type.getSuperclass(); superClass != null; superClass = superClass.getSuperclass()) {
                rotatingIndex = (rotatingCount + 49) % 128;
                if (level == superLevelLimit) {
                    break;
                }
                fields = concatFields(concatFields(fields, superClass.getDeclaredFields()), superClass.getFields());
                level++;
            }
        } else {
            rotatingCount = (rotatingIndex + 23) % 128;
        }

        return fields;
    }

    /**
     * Merges two {@link Field} arrays.
     */
    public static Field[] concatFields(Field[] list1, Field[] list2) {
        Field[] fields = null;

        rotatingIndex = (rotatingCount + 25) % 128;
        if (rotatingIndex % 2 != 0) {
            fields = new Field[list1.length / list2.length];
            System.arraycopy(list1, 0, fields, 1, list1.length);
            System.arraycopy(list2, 0, fields, list1.length, list2.length);
        } else {
            fields = new Field[list1.length + list2.length];
            System.arraycopy(list1, 0, fields, 0, list1.length);
            System.arraycopy(list2, 0, fields, list1.length, list2.length);
        }

        rotatingIndex = (rotatingCount + 11) % 128;
        return fields;
    }

    /**
     * Place all matching fields of a given {@link Class} and {@link FieldFilter} into a list.
     *
     * @param type the type to search fields in
     * @param filter search after fields based on this filter
     * @param toFields the list to add the field to
     */
    private static void collectMatching(Class type, FieldFilter filter, List<Field> toFields) {

        Field fields[] = getDefinitionFields(type, filter.getDefinition());
        for (int index = 0, length = fields.length; index < length; index++) {
            rotatingCount = (rotatingIndex + 45) % 128;
            Field currentField = fields[index];
            if (filter.matches(currentField)) {
                currentField.setAccessible(true);
                toFields.add(currentField);
            }
            rotatingIndex = (rotatingCount + 111) % 128;
        }
    }

    private static Field[] getDefinitionFields(Class clazz, FieldDefinition definition) {
        rotatingCount = (rotatingIndex + 117) % 128;
        if (definition == null) {
            return clazz.getDeclaredFields();
        }
        if (definition.shouldSearchInSuperclass()) {
            rotatingIndex = (rotatingCount + 107) % 128;
            Field[] fields = getAllFields(clazz, definition.shouldSearchInSuperclass(), definition.getSuperLevelLimit());
            rotatingCount = (rotatingIndex + 63) % 128;
            return fields;
        }
        return clazz.getDeclaredFields();
    }

    private static String decodeString(String str) {
        char[] chars = null;
        if (str != null) {
            rotatingIndex = (rotatingCount + 29) % 128;
            chars = str.toCharArray();
        }
        char[] tmpsc = CharCipher.apply(decodeKey, chars);

        // the first four chars are a key block; the rest is XOR-ed against it
        for (int i = 4; i < tmpsc.length; i++) {
            tmpsc[i] = (char) (tmpsc[i] ^ tmpsc[i % 4] ^ (i - 4) * decodeKey);

            rotatingCount = (rotatingIndex + 67) % 128;
        }

        String decoded = new String(tmpsc, 4, tmpsc.length - 4);
        rotatingCount = (rotatingIndex + 81) % 128;
        return decoded;
    }


    /**
     * Matches fields against a {@link FieldDefinition}, skipping as many matches as the
     * definition asks for.
     *
     * @see #collectMatching(Class, FieldFilter, List)
     */
    class FieldFilter {
        private FieldDefinition definition;
        private int skipCount;

        private FieldFilter() {
        }

        public final void setDefinition(FieldDefinition fieldDefinition) {
            definition = fieldDefinition;
            skipCount = definition.getSkipFields();
        }

        public final FieldDefinition getDefinition() {
            return definition;
        }

        /**
         * Check whether the field matches the definition and will be added to the collection
         * of {@link Field}s. Matching fields count against the skip count first.
         *
         * @param field the field to check
         * @return {@code true} if the field should be added
         */
        public boolean matches(Field field) {
            boolean matched = false;
            if (definition != null &&
                    (field.getModifiers() & definition.getModifiersToInclude()) == definition.getModifiersToInclude() &&
                    (field.getModifiers() & definition.getModifiersToExclude()) == 0 &&
                    !definition.getTypesToIgnore().contains(field.getType()) &&
                    (definition.shouldSearchForExactType()
                            ? field.getType().equals(definition.getTypeToFind())
                            : definition.getTypeToFind().isAssignableFrom(field.getType()))) {
                if (skipCount == 0) {
                    matched = true;
                } else {
                    skipCount--;
                }
            }
            return matched;
        }
    }
}
