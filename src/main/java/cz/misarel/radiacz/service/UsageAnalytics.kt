/*
 * Reports to Firebase Analytics which radio was picked, logging a select-item event with the radio
 * name as the item name.
 */
package cz.misarel.radiacz.service

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class UsageAnalytics {

    private var analytics : FirebaseAnalytics? = null

    fun initTracker (context: Context) {
        analytics = FirebaseAnalytics.getInstance(context)
    }

    fun selectedRadio (name: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        // Until initTracker has run, analytics is null and the safe call drops the event without
        // an error.
        analytics?.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
    }

}
