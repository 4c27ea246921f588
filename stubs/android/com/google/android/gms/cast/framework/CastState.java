package com.google.android.gms.cast.framework;

/** Stand-in for Google Cast: the state a CastStateListener is told (no device is ever found). */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;

    private CastState() {
    }
}
