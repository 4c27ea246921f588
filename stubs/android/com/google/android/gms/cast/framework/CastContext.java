package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Cast, which needs Google Play services and a cast device, neither of which
 * is on this host: the shared context takes its options from the provider the manifest names and
 * never finds a device, so every listener hears NO_DEVICES_AVAILABLE.
 */
public class CastContext {
    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;
    private final CastOptions options;

    private CastContext(CastOptions options) {
        this.options = options;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                String name = info.metaData.getString(OPTIONS_PROVIDER_KEY);
                OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                instance = new CastContext(provider.getCastOptions(context.getApplicationContext()));
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | RuntimeException e) {
                throw new IllegalStateException("The manifest names no usable " + OPTIONS_PROVIDER_KEY, e);
            }
        }
        return instance;
    }

    /** The shared instance once a context has made it, else null. */
    public static synchronized CastContext getSharedInstance() {
        return instance;
    }

    public CastOptions getCastOptions() {
        return options;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    public void addCastStateListener(CastStateListener listener) {
        listener.onCastStateChanged(getCastState());
    }
}
