/*
 * Checks the settings screens and the sleep timer under Robolectric. Settings tests click
 * SettingsActivity's preference rows and read the Intents they start. They also open the
 * data-collection subscreen with the personalised-ads switch, go back, and log in from a
 * logged-out state through the sign-up screen. Timer tests pick a station and a number of minutes
 * and start the countdown. They then let the looper run for simulated seconds and read
 * CountDownState's live values. The last test drives CountDownState directly with only an
 * AudioPlayerService created.
 */
package cz.misarel.radiacz.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.google.android.exoplayer2.Player
import cz.misarel.radiacz.AppHost
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList
import cz.misarel.radiacz.service.AudioPlayerService
import cz.misarel.radiacz.service.CountDownState
import cz.misarel.radiacz.service.CountDownStatus
import cz.misarel.radiacz.ui.Use.fill
import cz.misarel.radiacz.ui.Use.idle
import cz.misarel.radiacz.ui.Use.item
import cz.misarel.radiacz.ui.Use.screen
import cz.misarel.radiacz.ui.Use.opened
import cz.misarel.radiacz.ui.Use.stored
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.login.LoginActivity
import cz.misarel.radiacz.ui.login.SignUp
import cz.misarel.radiacz.ui.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings screens and the sleep timer. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun leave() = AppHost.close()

    private fun SettingsActivity.openDataCollection() {
        // The data-collection entry is the third row; idle lets the subscreen replace the list
        // before items are read.
        screen().listView.getChildAt(2).performClick()
        idle()
    }

    @Test
    fun settingsItemsDoWhatTheyName() {
        val settings = Use.settings(Use.launchLoggedIn())
        val caption = settings.findViewById<TextView>(R.id.tv_setting_caption)
        fun started() = shadowOf(settings).nextStartedActivity
        // Mail actions are started as a chooser, so the mail Intent is read from its EXTRA_INTENT.
        fun email() = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

        settings.item(R.string.send_error).performClick()
        email().let {
            assertEquals("app@contact.example", it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
            // The error report's body includes the app version.
            assertTrue(it.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App Version: 4.0"))
        }
        settings.item(R.string.about).performClick()
        assertEquals("https://www.site.example/o-nas", started().dataString)

        settings.openDataCollection()
        assertEquals(settings.getString(R.string.data_collection_title), caption.text)
        settings.item(R.string.ask_data).performClick()
        email().let {
            assertEquals("gdpr@contact.example", it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
            // The data request starts with an empty body.
            assertEquals("", it.getStringExtra(Intent.EXTRA_TEXT))
        }
        val ads = settings.item(R.string.preson_reklam)
        assertTrue(ads.isEnabled)
        // Each click flips the switch, on then off, and both LogIn.persReklam and the stored value
        // follow.
        for (on in listOf(true, false)) {
            ads.performClick()
            idle()
            assertEquals(on, LogIn.persReklam)
            assertEquals(on, stored().personReklam)
        }

        settings.findViewById<Button>(R.id.btn_settings_back).performClick()
        idle()
        assertEquals(settings.getString(R.string.settings), caption.text)
        // Back returns to the main list, whose account item reads log out while logged in.
        assertEquals(settings.getString(R.string.log_out), settings.item(R.string.log_out).title)
    }

    @Test
    fun loggedOutSettingsLogInThroughSignUpScreenWhichClosesOnceLoggedIn() {
        LogIn.logOut()
        // The switch as a logged-in session left it: on.
        val prefs = PreferenceManager.getDefaultSharedPreferences(Use.app)
        // commit writes at once, so the value is stored before settings opens.
        prefs.edit().putBoolean(Use.app.getString(R.string.preson_reklam), true).commit()
        val settings = Use.settings(AppHost.launch())
        val caption = settings.findViewById<TextView>(R.id.tv_setting_caption)
        settings.openDataCollection()
        val ads = settings.item(R.string.preson_reklam) as SwitchPreferenceCompat
        // Logged out, the switch is disabled and unchecked while the stored preference stays true.
        assertFalse(ads.isEnabled || ads.isChecked)
        assertTrue(prefs.getBoolean(Use.app.getString(R.string.preson_reklam), false))
        settings.onBackPressed()
        idle()
        assertEquals(settings.getString(R.string.settings), caption.text)

        val logIn = settings.item(R.string.log_out)
        assertEquals(settings.getString(R.string.log_in), logIn.title)
        logIn.performClick()
        // Logged out, the account item reads log in and opens SignUpActivity.
        val signUpScreen = opened<SignUpActivity>(settings)
        val texts = signUpScreen.get().findViewById<TextView>(R.id.text_sign_up_rotated_up)
        val dots = signUpScreen.get().findViewById<ImageView>(R.id.img_stat_dots)
        // Caption and dot change together every 2 seconds through three pairs, then wrap to the
        // first, hence four checks.
        for ((text, dot) in listOf(R.string.sign_up_rotate_1_up to R.drawable.ic_icon_pos_1,
                R.string.sign_up_rotate_2_up to R.drawable.ic_icon_pos_2,
                R.string.sign_up_rotate_3_up to R.drawable.ic_icon_pos_3,
                R.string.sign_up_rotate_1_up to R.drawable.ic_icon_pos_1)) {
            assertEquals(settings.getString(text), texts.text)
            assertEquals(dot, shadowOf(dots.drawable).createdFromResId)
            idle(2.0)
        }

        signUpScreen.get().findViewById<View>(R.id.sign_up_prihls).performClick()
        val login = opened<LoginActivity>(signUpScreen.get()).get()
        // Sign-up is paused and stopped while login is in front. Once restarted and resumed after
        // the login, it finishes itself.
        signUpScreen.pause().stop()
        fill(login, "jana.svobodova@example.cz", "tajne456")
        login.findViewById<View>(R.id.login).performClick()
        AppHost.waitFor("the login screen to close") { login.isFinishing }
        signUpScreen.restart().resume()
        assertTrue(signUpScreen.get().isFinishing)
        assertEquals(settings.getString(R.string.log_out), logIn.title)
    }

    @Test
    fun sleepTimerLoggedOutOffersLoginAndSignUp() {
        LogIn.logOut()
        val main = AppHost.launch()
        main.findViewById<View>(R.id.navigation_vecerka).performClick()
        idle()
        // Logged out, the timer tab shows the not-logged panel; its two links start LoginActivity
        // and SignUp.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_notLogged).visibility)
        main.findViewById<View>(R.id.tv_vecerka_login).performClick()
        assertEquals(LoginActivity::class.java.name, AppHost.nextStarted(main).component?.className)
        main.findViewById<View>(R.id.tv_vecerka_create).performClick()
        assertEquals(SignUp::class.java.name, AppHost.nextStarted(main).component?.className)
    }

    @Test
    fun sleepTimerCountsDownWhileAStationPlaysAndStopsItAtZero() {
        val main = Use.launchLoggedIn()
        main.showFullBottomPlay(RadioList.radioList.first { it.id == 2 })
        idle()
        // The service's player is kept to check that playback stops at zero.
        val player = Use.playerService().player()
        main.findViewById<View>(R.id.img_expn_do_collapse).performClick()
        fun tab(id: Int) = main.findViewById<View>(id).performClick().also { idle() }
        fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
        fun left() = CountDownState.nowCurrent.value!!
        fun start(minutes: Int) {
            val picker = main.findViewById<NumberPicker>(R.id.nm_min)
            picker.value = minutes
            // Setting value from code does not call the change listener, so it is called by hand
            // with the new minutes.
            shadowOf(picker).onValueChangeListener.onValueChange(picker, 0, minutes)
            main.findViewById<View>(R.id.btn_vecerka_start).performClick()
            idle()
        }
        tab(R.id.navigation_vecerka)
        assertTrue(shown(R.id.ll_vecerka_set))

        start(2)
        assertTrue(shown(R.id.ll_vecerka_cout) && !shown(R.id.ll_vecerka_set))
        // Two minutes appear as "00 : 02", and the shutdown time appears as the vecerka_off text
        // followed by two digits, a colon and two digits.
        assertEquals("00 : 02", main.findViewById<TextView>(R.id.text_view_progress).text)
        assertTrue(main.findViewById<TextView>(R.id.tv_countdown_shutdown_time).text
            .matches(Regex(main.getString(R.string.vecerka_off) + " \\d\\d:\\d\\d")))
        // The service counts once a second; under Robolectric each redraw moves the clock a frame
        // on, so the counts below allow for late ticks.
        idle(30.0)
        val progress = main.findViewById<ProgressBar>(R.id.progress_bar_vecerka)
        // 120 seconds less 30 leaves 90. The range allows two late ticks, and the bar shows the
        // seconds left.
        assertTrue(left() in 90..92)
        assertEquals(left(), progress.progress)

        val pause = main.findViewById<Button>(R.id.btn_vecerka_pause)
        pause.performClick()
        idle()
        val paused = left()
        idle(10.0)
        assertEquals(main.getString(R.string.refresh), pause.text)
        // Paused for 10 seconds, the count holds and the button reads refresh.
        assertEquals(paused, left())
        pause.performClick()
        idle(10.0)
        assertEquals(main.getString(R.string.pozastavit), pause.text)
        // Resumed for 10 seconds, the count falls by 8 to 10.
        assertTrue(left() in paused - 10..paused - 8)

        tab(R.id.navigation_home)
        tab(R.id.navigation_vecerka)
        assertTrue(shown(R.id.ll_vecerka_cout))
        // Leaving the tab and coming back restores the running countdown and its progress.
        assertEquals(left(), main.findViewById<ProgressBar>(R.id.progress_bar_vecerka).progress)
        main.findViewById<View>(R.id.tv_cancel_vecerka).performClick()
        idle(5.0)
        assertTrue(shown(R.id.ll_vecerka_set) && !shown(R.id.ll_vecerka_cout))
        // Cancelling returns to the picker and sets seconds left to 0.
        assertEquals(0, left())

        start(1)
        idle(50.0)
        // With one minute set, time remains after 50 seconds and the player is not idle. After 15
        // more seconds pass the 60 mark, playback stops and the status is RESET.
        assertTrue(left() > 0 && player.playbackState != Player.STATE_IDLE)
        idle(15.0)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertEquals(CountDownStatus.RESET, CountDownState.countDownStatus.value!!.countDownStatus)
    }

    @Test
    fun countdownStateRules() {
        val service = Robolectric.buildService(AudioPlayerService::class.java).create()
        fun set(status: CountDownStatus, left: Int) {
            // Writes the status the timer buttons would, with seconds left as the second value.
            CountDownState.countDownStatus.value = CountDownState.CountDownStateClass(status, left, 10)
        }
        fun leftAfter(seconds: Double) = idle(seconds).let { CountDownState.nowCurrent.value }

        set(CountDownStatus.START, 10)
        // Started at 10, 3.5 seconds bring three whole ticks: 7.
        assertEquals(7, leftAfter(3.5))
        set(CountDownStatus.PAUSED, 7)
        // Paused at 7, the count stays 7 for 5 seconds.
        assertEquals(7, leftAfter(5.0))
        set(CountDownStatus.START, 7)
        // Restarted from 7, 2.5 seconds give 5; RESET at 0 then stays 0.
        assertEquals(5, leftAfter(2.5))
        set(CountDownStatus.RESET, 0)
        assertEquals(0, leftAfter(5.0))
        set(CountDownStatus.START, 2)
        assertEquals(1, leftAfter(1.5))
        assertEquals(0, leftAfter(1.0))
        // Reaching 0 from 2 puts back the default CountDownStateClass.
        assertEquals(CountDownState.CountDownStateClass(), CountDownState.countDownStatus.value)
        service.destroy()
    }

    /**
     * Reads the service's private player field by reflection.
     */
    private fun AudioPlayerService.player() = AudioPlayerService::class.java.getDeclaredField("player")
        .apply { isAccessible = true }.get(this) as Player
}
