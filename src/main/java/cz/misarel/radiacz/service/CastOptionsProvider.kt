/*
 * Gives the Google Cast framework its settings: getCastOptions builds them from one receiver
 * application ID, and getAdditionalSessionProviders adds no session providers.
 */
package cz.misarel.radiacz.service

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(ctx: Context): CastOptions {
        // Only the receiver application ID is set, so all other Cast options keep the builder
        // defaults.
        return CastOptions.Builder()
            .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
            .build()
    }

    override fun getAdditionalSessionProviders(ctx: Context): MutableList<SessionProvider>? {
        return null
    }

}
