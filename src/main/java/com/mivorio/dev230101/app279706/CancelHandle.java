package com.mivorio.dev230101.app279706;

/**
 * Lets one thread ask a load or save running on another thread to stop.
 */
public interface CancelHandle {
    void cancel();

    boolean isCancelled();
}
