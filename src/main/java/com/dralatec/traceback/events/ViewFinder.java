package com.dralatec.traceback.events;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dralatec.traceback.ViewFilter;

import java.util.List;

/**
 * Collects the views of a class under an activity's window or under a view.
 */
final class ViewFinder {

    /**
     * Collects the views of the class under the activity's window.
     *
     * @param minIdentifier the least view id a collected view has
     * @param maxClassName  when set, the search goes no deeper than views of this class
     */
    static void findViews(Activity activity, Class viewClass, int minIdentifier, String maxClassName,
                          boolean recursive, boolean includeGone, ViewFilter filter, List<View> into) {
        collect(activity.getWindow().getDecorView(), viewClass, minIdentifier, maxClassName, recursive,
                includeGone, filter, into);
    }

    /**
     * Collects the views of the class under the root, the root included.
     *
     * @param recursive   whether the whole tree is searched, or only the root and its children
     * @param includeGone whether views that are gone, and what they hold, are searched too
     * @param filter      when set, selects the views collected
     */
    static void findViews(View root, Class viewClass, boolean recursive, boolean includeGone, ViewFilter filter,
                          List<View> into) {
        collect(root, viewClass, View.NO_ID, null, recursive, includeGone, filter, into);
    }

    private static void collect(View view, Class viewClass, int minIdentifier, String maxClassName,
                                boolean recursive, boolean includeGone, ViewFilter filter, List<View> into) {
        if (view == null || (!includeGone && view.getVisibility() == View.GONE)) {
            return;
        }
        if (viewClass.isInstance(view) && view.getId() >= minIdentifier && (filter == null || filter.accept(view))) {
            into.add(view);
        }
        if (view instanceof ViewGroup && !view.getClass().getName().equals(maxClassName)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (recursive) {
                    collect(child, viewClass, minIdentifier, maxClassName, true, includeGone, filter, into);
                } else if (viewClass.isInstance(child) && child.getId() >= minIdentifier
                        && (includeGone || child.getVisibility() != View.GONE)
                        && (filter == null || filter.accept(child))) {
                    into.add(child);
                }
            }
        }
    }
}
