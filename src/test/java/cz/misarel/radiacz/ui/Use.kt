package cz.misarel.radiacz.ui

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import cz.misarel.radiacz.AppHost
import cz.misarel.radiacz.MainActivity
import cz.misarel.radiacz.R
import cz.misarel.radiacz.service.AudioPlayerService
import cz.misarel.radiacz.service.ServiceHolder
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.helper.StoredData
import cz.misarel.radiacz.ui.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the accounts and settings tests do as a user would. */
object Use {
    val app get() = RuntimeEnvironment.getApplication()

    fun stored() = StoredData(app.getSharedPreferences(app.getString(R.string.preferenced_name), Context.MODE_PRIVATE))

    fun idle(seconds: Double = 0.0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    /** The app started again with a seeded user's login kept from an earlier session. */
    fun launchLoggedIn(email: String = "petr.novak@example.cz", password: String = "heslo123"): MainActivity {
        LogIn.logOut()
        stored().apply { loginInfo(email, password); loginIsValid() }
        return AppHost.launch()
    }

    /** The activity that `from` started next, created as Android would. */
    inline fun <reified T : Activity> opened(from: Activity): ActivityController<T> {
        val intent = AppHost.nextStarted(from)
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup()
    }

    fun fill(activity: Activity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.username).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        idle()
    }

    /** The message of the alert dialog shown next (or now), after pressing its OK. */
    fun alert(): String {
        AppHost.waitFor("an alert") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return message
    }

    /** The player service that MainActivity bound once it played a station. */
    fun playerService(): AudioPlayerService = ServiceHolder.serviceBinder.let {
        it.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(it) as AudioPlayerService
    }

    /** The settings, opened with the main screen's gear. */
    fun settings(main: MainActivity): SettingsActivity {
        main.findViewById<View>(R.id.img_settings).performClick()
        return opened<SettingsActivity>(main).get().also { idle() }
    }

    fun SettingsActivity.screen() = supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

    fun SettingsActivity.item(key: Int): Preference = screen().findPreference(getString(key))!!
}
