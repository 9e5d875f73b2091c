package com.zendaria.noman.vdl.listener;

/**
 * Told by LockVideoDialog that the user tapped Lock.
 */
public interface LockConfirmListener {
    void onLock();
}
