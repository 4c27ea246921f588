package cz.misarel.radiacz

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import cz.misarel.radiacz.service.AudioPlayerService
import cz.misarel.radiacz.service.ServiceHolder
import cz.misarel.radiacz.ui.helper.PlaybackStatus

/**
 * Joins MainActivity to the player service: the streams to play and the play/stop clicks go to the
 * service, and its playing state comes back as the player's icons.
 */
class ServiceConnector(private val activity: MainActivity) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val binder = service as AudioPlayerService.AudioPlayerServiceBinder
        ServiceHolder.serviceBinder = binder
        activity.playUrlLiveData.observe(activity) { binder.play(it) }
        // The click reports the status shown: PLAYING means stop, PAUSED means play.
        activity.playbackStatusLiveData.observe(activity) { status ->
            when (status) {
                PlaybackStatus.PLAYING -> binder.pause()
                PlaybackStatus.PAUSED -> binder.play()
                else -> {}
            }
        }
        binder.playingLiveData.observe(activity) { playing ->
            if (playing) activity.setPlayIcons() else activity.setStopIcons()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }
}
