package cz.misarel.radiacz

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The device's audio output: while a track plays, it plays what the app wrote at the track's
 * sample rate on the looper clock, and waits when it runs out. Robolectric's own AudioTrack counts
 * all that is written as played at once, even while paused: ExoPlayer then finds no data pending
 * in the track, its audio renderer not ready once it has handed over all it loaded, and (with
 * more loaded than its load control keeps ahead) stays buffering for good.
 */
@Implements(AudioTrack::class)
class AudioOutput : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var played = 0L
    private var since = -1L

    private fun now() = SystemClock.uptimeMillis()
    private fun position() = played + if (since < 0) 0 else (now() - since) * track.sampleRate / 1000

    @Implementation protected fun native_start() { since = now() }
    @Implementation protected fun native_pause() { played = position(); since = -1 }
    @Implementation protected fun native_stop() = native_pause()

    @Implementation override fun flush() {
        super.flush()
        played = 0
        if (since >= 0) since = now()
    }

    @Implementation override fun getPlaybackHeadPosition(): Int {
        val written = super.getPlaybackHeadPosition().toLong()
        if (since >= 0 && position() >= written) {
            played = written
            since = now()
        }
        return minOf(position(), written).toInt()
    }
}
