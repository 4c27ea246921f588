/*
 * Enumerates the three playback states: playing, paused and stopped.
 */
package cz.misarel.radiacz.ui.helper

enum class PlaybackStatus {
    PLAYING,
    PAUSED,
    STOP
}
