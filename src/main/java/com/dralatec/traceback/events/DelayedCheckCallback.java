/*
 * Turns a record count into a scheduled send: every queued callback on the tracker's handler is
 * cleared and one DelayedCheckRunnable is posted, so only the newest check stays queued.
 */
package com.dralatec.traceback.events;

final class DelayedCheckCallback implements RecordRepository.CountCallback {

    final EventTracker tracker;
    private boolean immediate;

    DelayedCheckCallback(EventTracker tracker, boolean immediate) {
        this.tracker = tracker;
        this.immediate = immediate;
    }

    @Override
    public void onCount(int count) {
        tracker.handler.removeCallbacksAndMessages(null);
        // No delay when the count reaches the retry count or the check is immediate; otherwise 100
        // ms, or timeoutMs when settings are disabled; e.g. count 2, retry count 5, not immediate,
        // enabled settings give 100 ms.
        tracker.handler.postDelayed(new DelayedCheckRunnable(this), !(count >= this.tracker.getSettings().getRetryCount()) && !this.immediate ? (this.tracker.getSettings() != null && !this.tracker.getSettings().isEnabled() ? this.tracker.getSettings().getTimeoutMs() : 100L) : 0L);
    }
}
