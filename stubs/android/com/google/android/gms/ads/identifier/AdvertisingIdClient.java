package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for the advertising-id client of Google Play services (an ad service, and Play services
 * are not on this host): every device answers that ad tracking is limited and gives no id.
 */
public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(null, true);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
