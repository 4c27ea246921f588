package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

/** Stand-in for Google Cast: points a MediaRouteButton at the cast routes of the app's receiver. */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        String receiver = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST/" + receiver).build());
    }
}
