package com.dralatec.traceback.events;

import android.view.View;

/**
 * Told by {@link WindowWatcher} when a window's root view appears and when it goes.
 */
interface ViewTreeListener {

    void onTreeChanged(View view);

    void onTreeRemoved(View view);
}
