/*
 * Checks accounts through the screens and the login API. It covers LoginActivity opened from home,
 * the SignUp form and its register button, the favourite heart in the full player together with
 * the home favourites row, and logout from settings. Each test starts logged out and closes the
 * app host afterwards. The last test parses login answers with LogIn.parseLoginRequest and sends
 * one request through RadiaJSON, whose answer arrives later in loginData.
 */
package cz.misarel.radiacz.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import cz.misarel.radiacz.AppHost
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList
import cz.misarel.radiacz.ui.Use.alert
import cz.misarel.radiacz.ui.Use.fill
import cz.misarel.radiacz.ui.Use.idle
import cz.misarel.radiacz.ui.Use.item
import cz.misarel.radiacz.ui.Use.opened
import cz.misarel.radiacz.ui.Use.stored
import cz.misarel.radiacz.ui.helper.Favorites
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.helper.RadiaJSON
import cz.misarel.radiacz.ui.login.LoginActivity
import cz.misarel.radiacz.ui.login.SignUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login screen, sign-up, favourites, logout. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    @Before
    fun loggedOut() = LogIn.logOut()

    @After
    fun leave() = AppHost.close()

    @Test
    fun loginScreenLogsInAndTheNextStartLogsInAgain() {
        val main = AppHost.launch()
        main.findViewById<View>(R.id.naposledy_action_id).performClick() // home's "log in" link
        val login = opened<LoginActivity>(main).get()

        fill(login, "petr.novak@example.cz", "spatne")
        login.findViewById<View>(R.id.login).performClick()
        assertEquals(login.getString(R.string.login_failed_msg), alert())
        // A wrong password shows the failure alert and keeps the screen open with no session.
        assertFalse(LogIn.isLogged() || login.isFinishing)

        fill(login, "petr.novak@example.cz", "heslo123")
        login.findViewById<View>(R.id.login).performClick()
        // The screen finishes only after the login answer arrives, so the test waits for it.
        AppHost.waitFor("the login screen to close") { login.isFinishing }
        assertTrue(LogIn.isLogged())

        // Only the session ends here; the saved login makes the next launch log in again.
        LogIn.logOut()
        AppHost.launch()
        assertTrue(LogIn.isLogged())
    }

    @Test
    fun signUpFormEnablesRegisterOnlyForAnEmailAndAPasswordOverFive() {
        val signUp = Robolectric.buildActivity(SignUp::class.java).setup().get()
        val register = signUp.findViewById<View>(R.id.register)
        // fill runs first, then the button state is read for that pair.
        fun enabled(email: String, password: String) = fill(signUp, email, password).let { register.isEnabled }
        assertFalse(enabled("", ""))
        // abc12 has five characters and is refused, while abc123 has six. An address without @ is
        // refused even with a good password.
        assertFalse(enabled("jan.novy@example.cz", "abc12"))
        assertTrue(enabled("jan.novy@example.cz", "abc123"))
        assertFalse(enabled("jan.novy.example.cz", "abc123"))
    }

    @Test
    fun signUpRegistersANewUserAndRefusesAKnownOne() {
        AppHost.start()
        val signUp = Robolectric.buildActivity(SignUp::class.java).setup().get()
        val register = signUp.findViewById<View>(R.id.register)
        fill(signUp, "petr.novak@example.cz", "heslo123")
        register.performClick()
        // A registered address gets this message and the form stays open.
        assertEquals("Uživatel s tímto e-mailem je již zaregistrován.", alert())
        assertFalse(signUp.isFinishing)

        // nanoTime makes the address new on each run, so registration succeeds and the form
        // closes.
        fill(signUp, "novy.${System.nanoTime()}@example.cz", "tajne789")
        register.performClick()
        assertEquals(signUp.getString(R.string.createacc_ok), alert())
        assertTrue(signUp.isFinishing)

        signUp.findViewById<View>(R.id.tv_gdpr).performClick()
        // The GDPR link starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(signUp).nextStartedActivity.action)
    }

    @Test
    fun heartTogglesTheFavouriteAndHomeRowFollows() {
        val main = Use.launchLoggedIn()
        val row = main.findViewById<RecyclerView>(R.id.favorites_recycler_view)
        assertEquals(2, row.adapter!!.itemCount) // stations 3 and 5

        main.showFullBottomPlay(RadioList.radioList.first { it.id == 7 })
        idle()
        val heart = main.findViewById<ImageView>(R.id.img_oblibene)
        // Compares the resource id the heart's drawable was created from, waiting until it
        // matches.
        fun heartIs(drawable: Int) = AppHost.waitFor("the heart") { shadowOf(heart.drawable).createdFromResId == drawable }
        heartIs(R.drawable.ic_oblibene_off)
        heart.performClick()
        heartIs(R.drawable.ic_oblibene_on)
        // Switching on appends 7, and the home row grows to three at once.
        assertEquals(listOf("3", "5", "7"), Favorites.list)
        assertEquals(3, row.adapter!!.itemCount)
        heart.performClick()
        heartIs(R.drawable.ic_oblibene_off)
        assertEquals(2, row.adapter!!.itemCount)
        // Every request went through one queue: its four network threads are all there are.
        assertEquals(4, Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive })

        LogIn.logOut()
        heart.performClick()
        // Logged out, the heart opens LoginActivity instead of changing favourites.
        assertEquals(LoginActivity::class.java.name, AppHost.nextStarted(main).component?.className)

        // After those changes, a user without favourites gets a home without the row.
        AppHost.close()
        // A second account with no favourites, so the row starts hidden.
        val next = Use.launchLoggedIn("jana.svobodova@example.cz", "tajne456")
        val nextRow = next.findViewById<RecyclerView>(R.id.favorites_recycler_view)
        assertEquals(View.GONE, nextRow.visibility)
        // Her first favourite shows the row on the home screen below the player.
        next.showFullBottomPlay(RadioList.radioList.first { it.id == 7 })
        idle()
        next.findViewById<View>(R.id.img_oblibene).performClick()
        AppHost.waitFor("the favourites row") { nextRow.visibility == View.VISIBLE && nextRow.adapter!!.itemCount == 1 }
        next.findViewById<View>(R.id.img_oblibene).performClick()
        AppHost.waitFor("the favourite removed") { Favorites.count == 0 }
    }

    @Test
    fun logoutFromSettingsForgetsTheSavedLogin() {
        val settings = Use.settings(Use.launchLoggedIn())
        // Found by the log_out string; the same item reads log in once logged out.
        val item = settings.item(R.string.log_out)
        assertEquals(settings.getString(R.string.log_out), item.title)
        item.performClick()
        assertEquals(settings.getString(R.string.logout_war), alert())

        assertFalse(LogIn.isLogged())
        // Logout also clears the stored valid-login flag, so the relaunch below stays logged out.
        assertFalse(stored().validLogin)
        assertEquals(settings.getString(R.string.log_in), item.title)
        AppHost.launch()
        assertFalse(LogIn.isLogged())
    }

    @Test
    fun loginAnswer() {
        assertTrue(LogIn.parseLoginRequest("""{"success":true,"access_token":"t1","favourites":["2","9"]}"""))
        assertTrue(LogIn.isLogged())
        assertEquals("t1", LogIn.getAccessToken())
        assertEquals(listOf("2", "9"), Favorites.list)

        // A refused answer with an empty token still parses, returning true, but leaves no session
        // and no favourites.
        assertTrue(LogIn.parseLoginRequest("""{"success":false,"access_token":"","favourites":[]}"""))
        assertFalse(LogIn.isLogged())
        assertEquals(0, Favorites.count)

        LogIn.parseLoginRequest("""{"success":true,"access_token":"t2","favourites":["1"]}""")
        // An error answer without token and favourites fails to parse and ends the earlier
        // session.
        assertFalse(LogIn.parseLoginRequest("""{"success":false,"error":"Nesprávný e-mail nebo heslo."}"""))
        assertFalse(LogIn.isLogged())
        // A success answer without favourites also fails to parse and leaves no session.
        assertFalse(LogIn.parseLoginRequest("""{"success":true,"access_token":"t3"}"""))
        assertFalse(LogIn.isLogged())

        // The Facebook and Google login request: a refusing answer is reported as no login.
        AppHost.start()
        val json = RadiaJSON()
        json.requestPOST(Use.app, "https://radio-portal.example/api/users/login.json",
            JSONObject(mapOf("email" to "petr.novak@example.cz", "password" to "spatne")))
        AppHost.waitFor("the login answer") { json.loginData.value != null }
        // A wrong password yields an answer whose isLogged is false, not a missing value.
        assertFalse(json.loginData.value!!.isLogged)
    }
}
