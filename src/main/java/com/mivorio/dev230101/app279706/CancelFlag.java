package com.mivorio.dev230101.app279706;

/**
 * A CancelHandle backed by a flag that the main thread sets and the worker thread reads.
 */
public class CancelFlag implements CancelHandle {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
