/*
 * Searches an object graph by reflection for a field that a checker accepts, descending through
 * field values, list elements and, optionally, weak-reference referents up to a depth limit.
 * findField runs a first-match search through collectFields and records the fields walked from the
 * root in a FieldTracker. It caches that path under the root class, checker class, getter class,
 * filters and depth, so a later call can replay it with followFieldChain instead of searching
 * again. findStringValues runs the same traversal without a tracker and without stopping early,
 * gathering every String or string-list field it finds.
 */
package com.dralatec.traceback.events;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FieldFinder {
    /**
     * Keyed by classes rather than instances, so one stored path serves every root object of the
     * same class; an entry is dropped when replaying it fails.
     */
    private Map<CacheKey, FieldTracker> fieldCache = new HashMap<CacheKey, FieldTracker>();
    /**
     * Read once per instance; it gates only the logging in findField, while the other error logs
     * below are written regardless.
     */
    private boolean debugEnabled = Config.getInstance().isDebugEnabled();

    public final <T> ObjectField<T> findField(Object parent, ObjectFieldChecker checker, FieldGetter getter, List<String> filters, int depth, boolean followWeakRefs) {
        long fieldSearchStartMs = System.currentTimeMillis();

        // The checker and getter are identified by their class, not by the instance passed in.
        CacheKey cacheKey = new CacheKey(parent.getClass(), checker.getClass(), getter.getClass(), filters, depth);

        FieldTracker chainTracker = this.fieldCache.get(cacheKey);
        if (chainTracker != null) {
            ObjectField<T> chain = followFieldChain(parent, chainTracker);
            // A replayed path is trusted only if the checker still accepts the field it ends at,
            // read from the current object values.
            if (chain != null && checkField(checker, chain)) {

                String logMsg = decryptString('\u7a73', 0, 31).intern()
                        + (System.currentTimeMillis() - fieldSearchStartMs)
                        + decryptString('\ueeda', 31, 2).intern();
                if (debugEnabled) {
                    LogUtils.LogDebug(decryptString('\u72da', 96, 19).intern(), logMsg);
                }
                return chain;
            } else {
                String logMsg = decryptString('\000', 33, 21).intern();
                if (debugEnabled) {
                    LogUtils.LogError(decryptString('\u72da', 96, 19).intern(), logMsg);
                }
                // Removing the stale path lets the full search below store a fresh one under the
                // same key.
                this.fieldCache.remove(cacheKey);
            }
        }

        FieldTracker tracker = new FieldTracker();
        List<ObjectField> collection = new ArrayList<ObjectField>();

        // The identity-based visited set is new per search, so cycles and shared objects are
        // entered once, compared by reference rather than equals; passing true makes the search
        // stop at the first match.
        collectFields(parent, checker, getter, filters, depth, 0, followWeakRefs, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), tracker, collection, true);

        if (collection.size() > 0) {
            String logMsg = decryptString('\ub3fa', 54, 21).intern() + (System.currentTimeMillis() - fieldSearchStartMs) + decryptString('\ueeda', 31, 2).intern();
            if (debugEnabled) {
                LogUtils.LogDebug(decryptString('\u72da', 96, 19).intern(), logMsg);
            }

            // The tracker now holds the path from the root to the match, because collectFields
            // pops fields only when it backtracks without a match. Example: root field b leads to
            // an object whose field s matches, so the path stays [b, s].
            this.fieldCache.put(cacheKey, tracker);
            // With first-match mode the collection holds exactly one entry, since every level
            // returns as soon as it is non-empty.
            return collection.get(0);
        } else {
            String logMsg = decryptString('\000', 75, 21).intern();
            if (debugEnabled) {
                LogUtils.LogDebug(decryptString('\u72da', 96, 19).intern(), logMsg);
            }

            return null;
        }
    }

    /**
     * Walks the cached fields in order, reading each from the value produced by the previous one
     * and unwrapping WeakReference-typed fields. It returns the last field paired with the object
     * that holds it. Any failure along the way (a null link, a cleared reference, a type mismatch)
     * is logged and yields null, which sends findField back to a full search.
     */
    private <T> ObjectField<T> followFieldChain(Object parent, FieldTracker chain) {
        Object curParent = parent;
        // object that holds the last field of the chain
        Object owner = null;
        Field field = null;
        try {
            for (Iterator<Field> iterator = chain.getFields().iterator(); iterator.hasNext(); ) {
                field = iterator.next();
                // Captured before stepping, so after the loop it is the holder of the last field;
                // the last field's own value is read but not used.
                owner = curParent;
                if (WeakReference.class.isAssignableFrom(field.getType())) {
                    curParent = ((WeakReference) field.get(curParent)).get();
                } else {
                    curParent = field.get(curParent);
                }
            }

            return new FieldEntry<T>(field, owner);
        } catch (Exception e) {
            LogUtils.LogError(decryptString('\u72da', 96, 19).intern(), decryptString('\u75b8', 115, 35).intern(), e);
            return null;
        }
    }

    private void collectFields(Object parent, ObjectFieldChecker checker, FieldGetter getter, List<String> filters, int depth, int curDepth, boolean followWeakRefs, Set<Object> visited, FieldTracker tracker, List<ObjectField> collection, boolean first) {
        // no more depth
        if (curDepth == depth) return;

        // no parent
        if (parent == null) return;

        // already visited
        if (visited.contains(parent)) return;

        // below the top level
        if (curDepth > 0) {
            // skip Android Activity
            if (parent instanceof Activity) return;
        }

        // add object to visited
        visited.add(parent);

        // Go over all fields
        try {
            // The getter alone decides which fields are considered. An exception thrown here
            // reaches the outer catch and abandons only this object; the caller's loop continues.
            Field[] fields = getter.get(parent);
            for (int i = 0, len = fields.length; i < len; ++i) {
                Field field = fields[i];
                try {
                    // Needed so private and protected fields can be read and written.
                    field.setAccessible(true);

                    if (tracker != null) {
                        // Pushes the field onto the current path before checking or descending, so
                        // nested calls extend the path.
                        tracker.addField(field);
                    }

                    ObjectField entry = new FieldEntry(field, parent);
                    // A field the checker accepts is recorded and not descended into. The branches
                    // that follow are tried in order: list, weak reference, then any other value.
                    if (checkField(checker, entry)) {
                        collection.add(entry);
                    } else if (field.get(parent) instanceof List) {
                        // The list is copied to an array before walking it. Its elements are
                        // recursed into without the filter check; null elements stop at the null
                        // check at the top.
                        Object[] subArray = ((List) field.get(parent)).toArray();
                        for (int j = 0, listLen = subArray.length; j < listLen; ++j) {
                            collectFields(subArray[j], checker, getter, filters, depth, curDepth + 1, followWeakRefs, visited, tracker, collection, first);
                        }
                    } else if (field.get(parent) instanceof WeakReference && ((WeakReference) field.get(parent)).get() != null && followWeakRefs
                            && matchesFilter((((WeakReference) field.get(parent)).get()), filters)) {
                        // object is extracted from WeakReference
                        collectFields(((WeakReference) field.get(parent)).get(), checker, getter, filters, depth, curDepth + 1, followWeakRefs, visited, tracker, collection, first);
                    } else if (matchesFilter(field.get(parent), filters)) {
                        // This branch also catches a WeakReference that was not followed (a
                        // cleared referent, following disabled, or a referent rejected by the
                        // filter), in which case the reference object itself is tested against the
                        // filters.
                        collectFields(field.get(parent), checker, getter, filters, depth, curDepth + 1, followWeakRefs, visited, tracker, collection, first);
                    }

                    // Returning here skips the pop below, leaving this field on the path so the
                    // caller sees the full chain, and stops scanning the remaining fields.
                    if (first && collection.size() > 0) {
                        return;
                    }

                    if (tracker != null) {
                        // Backtrack: this field led to no match, so it is taken off the path
                        // before the next sibling is tried.
                        tracker.removeField(field);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure skips only this field; the loop goes on with the next one.
                    LogUtils.LogError(decryptString('\u72da', 96, 19).intern(), decryptString('\ub171', 150, 7).intern() + e.getLocalizedMessage());
                }
            }
        } catch (Throwable e) {
            LogUtils.LogError(decryptString('\u72da', 96, 19).intern(), decryptString('\u6703', 157, 25).intern(), e);
        }
    }


    /**
     * Collects every String value, and the contents of every non-empty list whose first element is
     * a String, reachable within depth. It uses neither the cache nor first-match mode, so
     * repeated calls always traverse fully.
     */
    public final List<String> findStringValues(Object parent, List<String> filters, int depth) {
        ObjectFieldChecker checker = new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField field) {
                return field.getField().getType() != null
                        && field.getValue() != null
                        &&
                        (
                                field.getValue() instanceof
                                        String
                                        ||
                                        (field.getValue() instanceof List
                                                && ((List) field.getValue()).size() > 0
                                                && ((List) field.getValue()).get(0) instanceof String
                                        )
                        );
            }
        };

        FieldGetter getter = new FieldGetter() {
            @Override
            public Field[] get(Object parent) {
                // A fresh ReflectUtils per object supplies the fields of the object's runtime
                // class.
                return new ReflectUtils().getAllFields(parent.getClass(), true, -1);
            }
        };

        boolean followWeakRefs = true;
        List<ObjectField> collection = new ArrayList<ObjectField>();
        // A null tracker disables path recording, and false keeps the search going after matches.
        this.collectFields(parent, checker, getter, filters, depth, 0, followWeakRefs, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()), null, collection, false);

        List<String> values = new ArrayList<String>();
        for (Iterator<ObjectField> iter = collection.iterator(); iter.hasNext(); ) {
            ObjectField field = iter.next();
            // Values are read again here, so they reflect the fields as they are now, not at the
            // moment of the check.
            if (!(field.getValue() instanceof List)) {
                values.add((String) field.getValue());
            } else {
                // List matches are flattened, so one field can add several strings in list order.
                for (Iterator subIter = ((List) (field.getValue())).iterator(); subIter.hasNext(); ) {
                    values.add((String) subIter.next());
                }
            }
        }

        return values;
    }

    /**
     * Any exception from the checker counts as a rejection, so a checker may cast or dereference
     * freely without aborting the traversal.
     */
    private static boolean checkField(ObjectFieldChecker checker, ObjectField entry) {
        try {
            return checker.check(entry);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decides whether a value is descended into. Null never matches, and an empty filter list
     * matches everything. Otherwise a non-empty filter matches by class-name prefix, for example
     * "java.util" matches java.util.ArrayList. If no filter matches, objects sharing this class's
     * package are still accepted, unless this class's own name starts with the prefix decoded at
     * that step.
     */
    private static boolean matchesFilter(Object obj, List<String> filters) {
        if (obj == null) return false;
        if (filters.isEmpty()) return true;

        for (String filter : filters) {
            // an empty filter matches classes in the default package
            if (filter.equals("")) {
                if (obj.getClass().getPackage() == null || obj.getClass().getPackage().getName().equals("")) {
                    return true;
                }
            } else if (obj.getClass().getName().startsWith(filter)) {
                return true;
            }
        }

        if (FieldFinder.class.getName().startsWith(decryptString('\000', 182, 10).intern())) {
            return false;
        }

        // Both this class and the object are in the default package.
        if (FieldFinder.class.getPackage() == null && obj.getClass().getPackage() == null) {
            return true;
        }

        if (FieldFinder.class.getPackage() != null && FieldFinder.class.getPackage().equals(obj.getClass().getPackage())) {
            return true;
        }

        return false;
    }

    /**
     * Wraps any field and owner in the same live view the search returns, for callers that already
     * know the field.
     */
    public final <T> ObjectField<T> createField(final Field field, final Object owner) {
        return new FieldEntry<T>(field, owner);
    }

    /**
     * A live view: each get or set goes to the target object at call time rather than to a
     * snapshot. getValue returns null on any failure, which cannot be told apart from a field
     * holding null, and setValue drops failures silently.
     */
    final class FieldEntry<T> implements ObjectField<T> {

        private Field field;
        private Object target;

        FieldEntry(final Field field, final Object target) {
            this.field = field;
            this.target = target;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getValue() {
            T obj = null;
            try {
                obj = (T) field.get(target);
            } catch (Exception e) {
            }
            return obj;
        }

        @Override
        public void setValue(T value) {
            try {
                field.set(target, value);
            } catch (Exception e) {
            }
        }

        @Override
        public Field getField() {
            return field;
        }
    }

    /**
     * Equality covers all five parts. The filters are compared with List.equals, element by
     * element in order, so the same filters in a different order form a different key.
     */
    final class CacheKey {

        private Class objectClass;

        private int depth;

        private Class<? extends ObjectFieldChecker> checkerClass;

        private Class<? extends FieldGetter> getterClass;

        private List<String> filters;

        CacheKey(Class objectClass, Class<? extends ObjectFieldChecker> checkerClass, Class<? extends FieldGetter> getterClass, List<String> filters, int depth) {
            this.objectClass = objectClass;
            this.checkerClass = checkerClass;
            this.getterClass = getterClass;
            this.filters = filters;
            this.depth = depth;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            if (depth != cacheKey.depth) return false;
            if (objectClass != null ?
                    !objectClass.equals(cacheKey.objectClass) :
                    cacheKey.objectClass != null) return false;
            if (checkerClass != null ?
                    !checkerClass.equals(cacheKey.checkerClass) :
                    cacheKey.checkerClass != null) return false;
            if (getterClass != null ?
                    !getterClass.equals(cacheKey.getterClass) :
                    cacheKey.getterClass != null) return false;

            return filters != null ?
                    filters.equals(cacheKey.filters) : cacheKey.filters == null;
        }

        @Override
        public int hashCode() {
            // Combines the same five parts that equals compares, with the usual factor of 31, so
            // equal keys always hash alike.
            int result = objectClass != null ? objectClass.hashCode() : 0;
            result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
            result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
            result = 31 * result + (filters != null ? filters.hashCode() : 0);
            result = 31 * result + depth;
            return result;
        }
    }

    /**
     * Acts as a stack of the fields leading from the root to the object being scanned. After a
     * successful first-match search it holds the complete path.
     */
    final class FieldTracker {

        private List<Field> fields;

        FieldTracker() {
            fields = new ArrayList<Field>();
        }

        final void addField(Field field) {
            fields.add(field);
        }

        final void removeField(Field field) {
            fields.remove(field);
        }

        final List<Field> getFields() {
            return fields;
        }
    }


        private static char[] encodedChars = "".toCharArray();

    private static long xorKey = -2804064895797296108L;

    
    // Decodes a string from the encoded character table.
    private static String decryptString(char keyHigh, int offset, int length) {
        int bufferIndex = 0;
        
        char[] decryptedChars = new char[length];
        
        while (bufferIndex < length) {
            // Each output character is the table character at offset plus index, XORed with the
            // index times xorKey and with keyHigh, keeping only the low 16 bits. Index 0 therefore
            // uses keyHigh alone.
            long keyLong = (long)bufferIndex * xorKey;
            char charKey = keyHigh;
            decryptedChars[bufferIndex] = (char)(encodedChars[offset + bufferIndex] ^ keyLong ^ (long)charKey);
            bufferIndex++;
        }
        return new String(decryptedChars);
    }
}
