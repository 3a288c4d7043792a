package com.dralatec.traceback;

/**
 * An {@link IAdListener} for an ad web view and its window view, both passed as Object.
 */
public interface IWindowViewAdListener extends IAdListener<Object, Object> {
}
