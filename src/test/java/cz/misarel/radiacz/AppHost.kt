package cz.misarel.radiacz

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import cz.misarel.radiacz.service.AudioPlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf

/**
 * What the Android host does for the app under Robolectric: the backend stand-in runs and the app
 * starts at its launcher activity.
 */
object AppHost {

    private var app: Application? = null

    /** The player service the app binds; one for each test's application. */
    lateinit var player: ServiceController<AudioPlayerService>

    fun start() {
        stubs.backend.StubBackend.start()
        val current = RuntimeEnvironment.getApplication()
        if (current === app) return
        // The previous test's service would go on counting down the sleep timer.
        if (app != null) player.destroy()
        app = current
        player = Robolectric.buildService(AudioPlayerService::class.java).create()
        shadowOf(current).setComponentNameAndServiceForBindService(
            ComponentName(current, AudioPlayerService::class.java), player.get().onBind(null))
    }

    /** The player service, once the app has started it. */
    fun connectPlayer(): AudioPlayerService {
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        check(started.component!!.className == AudioPlayerService::class.java.name)
        player.startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        return player.get()
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The next activity the given one started, once it has started one. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        waitFor("an activity started by $activity") { shadowOf(activity).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    /** Starts the app as its users do and returns the main screen. */
    fun launch(): MainActivity {
        start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }
}
