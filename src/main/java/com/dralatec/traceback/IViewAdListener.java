package com.dralatec.traceback;

/**
 * An {@link IAdListener} for an ad view and its activity, both passed as Object.
 */
public interface IViewAdListener extends IAdListener<Object, Object> {
}
