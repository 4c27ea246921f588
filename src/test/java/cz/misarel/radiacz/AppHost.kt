package cz.misarel.radiacz

import android.app.Activity
import android.content.Intent
import android.os.Looper
import cz.misarel.radiacz.service.ServiceInfo
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * What the Android host does for the app under Robolectric: the backend stand-in runs, a bound
 * service is created, the clock moves on, and the app starts at its launcher activity.
 */
object AppHost {

    fun start() {
        // Binding a service creates it and hands its binder to the connection, as Android does.
        System.setProperty("robolectric.bindRealServices", "true")
        stubs.backend.StubBackend.start()
    }

    /**
     * Runs the main looper until the condition holds; background work goes on meanwhile. The
     * looper clock (SystemClock, which postDelayed and ExoPlayer's playback loop go by) moves on
     * 20 ms a round, as a device's would; Robolectric's stands still otherwise.
     */
    fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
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

    /** The main screen's lifecycle as the last launch left it (e.g. to destroy it). */
    lateinit var main: ActivityController<MainActivity>

    /** Starts the app as its users do and returns the main screen. */
    fun launch(): MainActivity {
        start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return main.get()
    }

    /**
     * Leaves the app: destroys the main screen and waits until the player service it started has
     * ended. Work still under way when a test ends would be lost with the looper and, through the
     * app's singletons, would hold up the next test.
     */
    fun close() {
        if (::main.isInitialized && !main.get().isDestroyed) main.pause().stop().destroy()
        waitFor("the player service to end") { !ServiceInfo.playerServiceState }
    }
}
