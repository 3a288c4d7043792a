package com.dralatec.traceback.events;

/**
 * Fields of a stored event record.
 */
final class EventFields {

    /** The record's time, the one ServerTimeSync corrects */
    static final String TIME_KEY = JsonKeys.TIME;

    private EventFields() {
    }
}
