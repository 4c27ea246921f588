/*
 * Plays one station's stream in a foreground service and runs the sleep timer. MainActivity binds
 * and gets an AudioPlayerServiceBinder, and that binder's calls act on the one ExoPlayer built in
 * onCreate. The player's isPlaying changes come back through playingLiveData. The timer works
 * through CountDownState: each status posted there reaches countDownObserver, which restarts or
 * cancels the one-second tick, and the tick writes the remaining seconds back until they reach
 * zero. onCreate must run before any binder call, since it builds the player, the notification
 * channel and the foreground notification.
 */
package cz.misarel.radiacz.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import cz.misarel.radiacz.R
import cz.misarel.radiacz.ui.helper.PlayInfo
import cz.misarel.radiacz.ui.helper.StationDetail

/**
 * Foreground service that plays the station's stream and runs the sleep-timer countdown: START
 * counts CountDownState.nowCurrent down once a second, PAUSED holds it, RESET clears it, and zero
 * stops playback.
 */
class AudioPlayerService : Service() {

    private lateinit var player: SimpleExoPlayer
    /**
     * Tick callbacks run on the main looper, which is where the LiveData values they set may be
     * written.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Whether the stream is playing; MainActivity shows it with the play and stop icons. */
    private val playingLiveData = MutableLiveData<Boolean>()

    /**
     * Worked example: with nowCurrent 3 under START, the ticks set 2 and then 1. The third tick, a
     * second later, finds 0 and stops playback three seconds after the start. A null nowCurrent
     * counts as 0, so the first tick stops at once.
     */
    private val tick = object : Runnable {
        override fun run() {
            val left = (CountDownState.nowCurrent.value ?: 0) - 1
            if (left > 0) {
                CountDownState.nowCurrent.value = left
                handler.postDelayed(this, 1000L)
            } else {
                // Replacing the status with a default-constructed state runs countDownObserver
                // again, which cancels any tick and takes that state's nowCurrent.
                CountDownState.countDownStatus.value = CountDownState.CountDownStateClass()
                player.stop()
            }
        }
    }

    /**
     * Every status change first cancels the pending tick, so a repeated START never runs two
     * countdowns at once, and PAUSED or RESET leave none running.
     */
    private val countDownObserver = Observer<CountDownState.CountDownStateClass> { state ->
        handler.removeCallbacks(tick)
        CountDownState.nowCurrent.value = state.nowCurrent
        if (state.countDownStatus == CountDownStatus.START) {
            handler.postDelayed(tick, 1000L)
        }
    }

    inner class AudioPlayerServiceBinder : Binder() {
        val playingLiveData: MutableLiveData<Boolean>
            get() = this@AudioPlayerService.playingLiveData

        /** Plays the first of the station's streams. */
        fun play(streams: List<StationDetail.Streams>) {
            // An empty list returns here and leaves the current stream and notification unchanged.
            val url = streams.firstOrNull()?.url ?: return
            player.setMediaItem(MediaItem.fromUri(Constants.uriParser(url)))
            play()
            // The notification is rebuilt so its title shows the radio name PlayInfo holds at this
            // moment.
            NotificationManagerCompat.from(this@AudioPlayerService)
                .notify(Constants.PLAYBACK_NOTIFICATION_ID, notification())
        }

        fun play() {
            player.prepare()
            player.play()
        }

        /**
         * This stops the player rather than pausing it, so the next play() has to prepare the
         * stream again, as it does.
         */
        fun pause() {
            player.stop()
        }

        /** Ends playback and the service once the activity unbinds. */
        fun stop() {
            player.stop()
            stopForeground(true)
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        player = SimpleExoPlayer.Builder(this).build()
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playingLiveData.value = isPlaying
            }
        })
        // The channel must exist before startForeground on Android O and later; older versions
        // have no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(Constants.PLAYBACK_CHANNEL_ID, getString(R.string.playback_channel_name),
                    NotificationManager.IMPORTANCE_LOW))
        }
        startForeground(Constants.PLAYBACK_NOTIFICATION_ID, notification())
        CountDownState.countDownStatus.observeForever(countDownObserver)
    }

    private fun notification() = NotificationCompat.Builder(this, Constants.PLAYBACK_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_icon_play)
        .setContentTitle(PlayInfo.radioName)
        .setContentText(getString(R.string.app_name))
        .setOngoing(true)
        .build()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY

    /**
     * Each bind gets a new binder, but as an inner class every binder acts on this service's one
     * player.
     */
    override fun onBind(intent: Intent?): IBinder = AudioPlayerServiceBinder()

    /**
     * Cancelling the tick and the forever-observer keeps either from reaching the released player
     * or outliving the service.
     */
    override fun onDestroy() {
        handler.removeCallbacks(tick)
        CountDownState.countDownStatus.removeObserver(countDownObserver)
        player.release()
        ServiceInfo.stopPlayerService()
        super.onDestroy()
    }
}
