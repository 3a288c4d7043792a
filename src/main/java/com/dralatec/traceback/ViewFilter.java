package com.dralatec.traceback;

import android.view.View;

/**
 * Selects the views an ad view handler tracks.
 */
public interface ViewFilter {

    boolean accept(View view);
}
