package com.google.android.gms.cast.framework;

/** Stand-in for Google Cast: a provider of sessions other than Cast's own (the app adds none). */
public abstract class SessionProvider {
}
