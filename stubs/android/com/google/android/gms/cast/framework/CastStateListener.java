package com.google.android.gms.cast.framework;

/** Stand-in for Google Cast: told the cast state. */
public interface CastStateListener {
    void onCastStateChanged(int state);
}
