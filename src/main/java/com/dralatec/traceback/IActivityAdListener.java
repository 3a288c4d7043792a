package com.dralatec.traceback;

/**
 * An {@link IAdListener} for an ad web view and its activity, both passed as Object.
 */
public interface IActivityAdListener extends IAdListener<Object, Object> {
}
