/*
 * Supplies the Cast framework's configuration: getCastOptions builds options that carry only a
 * receiver application ID, and getAdditionalSessionProviders returns null, so no extra session
 * providers are added.
 */
package cz.misarel.radiacz.ui.helper

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder()
            .setReceiverApplicationId("YOUR_RECEIVER_APP_ID")
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        return null
    }
}
