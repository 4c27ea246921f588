/*
 * Collects shared key names, page links, mail recipients and subjects, and playback notification
 * identifiers, plus a helper that turns a URL string into an Android Uri.
 */
package cz.misarel.radiacz.service

import android.net.Uri

object Constants {

    const val KEY_SERVICE_BINDER = "KEY_SERVICE_BINDER"
    const val KEY_PLAYER_POSITION = "KEY_PLAYER_POSITION"
    const val KEY_PLAYER_PLAY_WHEN_READY = "KEY_PLAYER_PLAY_WHEN_READY"

    /**
     * Uri.parse does not validate its input, so a malformed URL gives back a Uri instead of
     * throwing.
     */
    fun uriParser (url: String): Uri {
        return Uri.parse(url)
    }

    /**
     * These links and mail fields cover requesting data, other questions and account deletion; the
     * subjects are Czech text.
     */
    const val GDPR_INFO_URL = "https://stations.example/gdpr"
    const val GDPR_EMAIL_RECIPIENT = "gdpr@stations.example"
    const val GDPR_EMAIL_SUBJECT = "Stations.example - Vyžádání dat"
    const val GDPR_ANOTHER_EMAIL_SUBJECT = "Stations.example - jiný dotaz"
    const val GDPR_DELETE_ACCOUNT_SUBJECT = "Stations.example - Smazání účtu"

    const val VSEOBECNE_PODMINKY_URL = "https://stations.example/vseobecne-podminky"

    const val WARNING_EMAIL_RECIPIENT = "aplikace@stations.example"
    const val WARNING_SUBJECT = "Stations.example - Zpráva nebo nahlášení chyby"

    const val ABOUT_US_URL = "https://stations.example/o-nas"

    /**
     * A notification posted again with the same ID replaces the earlier one instead of adding a
     * second.
     */
    const val PLAYBACK_NOTIFICATION_ID = 1

    const val LIC_URL = "https://vendor.example/index.php/licences/licence-android"

    const val PLAYBACK_CHANNEL_ID = "playback_channel"
}
