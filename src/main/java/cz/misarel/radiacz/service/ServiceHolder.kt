/*
 * Shares the player service Intent and binder; reading either before it is set throws.
 */
package cz.misarel.radiacz.service

import android.content.Intent

object ServiceHolder {

    lateinit var intentService: Intent
    lateinit var serviceBinder : AudioPlayerService.AudioPlayerServiceBinder

}
