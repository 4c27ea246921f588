/*
 * Starts SplashActivity under Robolectric and checks what it prepares before opening MainActivity:
 * the station list from the network or the cache file, and automatic login from a saved e-mail
 * login, a Facebook token or a Google account. It also checks the advertising UUID and the consent
 * dialog. setUp logs out first, so each test begins with no session. splash() returns the Intent
 * the splash starts, which marks the end of start-up. The last test calls NowPlay and Program
 * directly on their feed URLs.
 */
package cz.misarel.radiacz

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import cz.misarel.radiacz.ui.helper.Favorites
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.helper.NowPlay
import cz.misarel.radiacz.ui.program.Program
import cz.misarel.radiacz.ui.helper.StoredData
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Date
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The start-up jobs from SplashActivity: station list, automatic login, UUID, GDPR consent. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is the preferences file the app itself reads, so saved logins and the UUID are shared
     * with SplashActivity.
     */
    private val stored = StoredData(context.getSharedPreferences(context.getString(R.string.preferenced_name), Context.MODE_PRIVATE))

    @Before
    fun setUp() {
        AppHost.start()
        LogIn.logOut()
    }

    /** Starts SplashActivity and returns the Intent it opens the main screen with. */
    private fun splash(): android.content.Intent {
        // setup() takes the activity through create, start and resume, where its start-up work
        // begins.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return AppHost.nextStarted(splash)
    }

    @Test
    fun firstStartDownloadsTheListAndTheNextReusesTheCache() {
        val cache = File(context.cacheDir, context.getString(R.string.radiolist_cache_file_name))
        assertFalse(cache.exists())
        assertEquals(MainActivity::class.java.name, splash().component!!.className)
        assertTrue(cache.exists())
        assertTrue(RadioList.radioList.size >= 8 && RadioList.categoryList.size >= 3)
        assertTrue(RadioList.radioList.any { it.name == "Rádio Čas" })

        // A list with one category and one station replaces the cache. Seeing only its station
        // after the next start proves the cache was read rather than downloaded again.
        cache.writeText("<radia><category><category_id>7</category_id><title>Jen jedna</title>" +
                "<category_image>x</category_image></category><radio><id>42</id><name>Z mezipaměti</name>" +
                "<streams><name>stream</name></streams><listened>1</listened></radio></radia>")
        splash()
        assertEquals(listOf("Z mezipaměti"), RadioList.radioList.map { it.name })
        // The station gets cat_id 7 from the category element before it, though its own element
        // names none.
        assertEquals(7, RadioList.radioList[0].cat_id)
    }

    /** A broken cached list still opens the main screen; a download cut short is not kept as the list. */
    @Test
    fun aBrokenListOpensTheMainScreenAndACutDownloadIsNotCached() {
        val cache = File(context.cacheDir, context.getString(R.string.radiolist_cache_file_name))
        // One string stops mid-element and the other has a non-numeric category_id; neither may
        // keep the main screen from opening.
        for (broken in listOf("<radia><category><category_id>7</category_id>",
                "<radia><category><category_id>sedm</category_id><title>T</title></category></radia>")) {
            cache.writeText(broken)
            assertEquals(MainActivity::class.java.name, splash().component!!.className)
        }

        cache.delete()
        // Port 0 lets the system pick a free port; the socket listens on loopback only.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread {
            server.accept().use {
                it.getInputStream().read(ByteArray(4096))
                // Chunk size 10 is hex for 16, the length of "<radia><category". The connection
                // closes without the final zero-length chunk, so the body is cut short.
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n<radia><category\r\n".toByteArray())
            }
        }
        DownloadData.setRadioListUrl("http://127.0.0.1:${server.localPort}/radia.xml")
        DownloadData.readXml()
        server.close()
        // The cache was deleted before the download, so its absence shows the truncated body was
        // not saved.
        assertFalse(cache.exists())
    }

    @Test
    fun savedLoginLogsInAndAWrongPasswordShowsTheDialog() {
        stored.loginInfo("petr.novak@example.cz", "heslo123")
        stored.loginIsValid()
        splash()
        assertTrue(LogIn.isLogged())
        assertTrue(LogIn.getAccessToken().isNotEmpty())
        // Favourites come from this account's login answer: stations 3 and 5.
        assertEquals(listOf("3", "5"), Favorites.list)

        LogIn.logOut()
        // loginIsValid is not called again; the flag set earlier still makes the splash try the
        // wrong password.
        stored.loginInfo("petr.novak@example.cz", "spatne")
        splash()
        assertFalse(LogIn.isLogged())
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(context.getString(R.string.login_failed_msg),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun savedFacebookTokenLogsInAndAnInvalidOneFallsBackToTheMainScreen() {
        // Each token expires an hour (3 600 000 ms) from now.
        fun token(value: String) = AccessToken(value, Date(System.currentTimeMillis() + 3600000))
        AccessToken.setCurrentAccessToken(token("EAAstubtokenpetr"))
        splash()
        assertTrue(LogIn.isLogged())
        assertEquals(listOf("3", "5"), Favorites.list)

        LogIn.logOut()
        AccessToken.setCurrentAccessToken(token("EAAneplatny"))
        splash()
        assertFalse(LogIn.isLogged())
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.fb_login_faile)))
        // Cleared so the token does not reach later tests.
        AccessToken.setCurrentAccessToken(null)
    }

    @Test
    fun savedGoogleAccountLogsIn() {
        // What Google's sign-in flow records when an account signs in.
        val signIn = zbn.zbc(context)
        signIn.zbe(GoogleSignInOptions.DEFAULT_SIGN_IN,
            GoogleSignInAccount.zaa("200002", null, "jana.svobodova@example.cz", null, null, null, null, 0L, "x", emptySet()))
        splash()
        assertTrue(LogIn.isLogged())
        signIn.zbd()
    }

    @Test
    fun limitedAdTrackingStoresOneUuid() {
        stored.loginInfo("jana.svobodova@example.cz", "tajne456")
        stored.loginIsValid()
        splash()
        // 36 characters is the length of a hyphenated UUID string.
        val uuid = stored.uuid!!
        assertEquals(36, uuid.length)
        splash()
        // The second start keeps the stored UUID instead of generating another.
        assertEquals(uuid, stored.uuid)
        assertFalse(LogIn.advInfo.isEnabled)
    }

    @Test
    fun gdprDialogShowsUntilAccepted() {
        AppHost.launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Declining closes the dialog and stores gdpr as false, so the next MainActivity asks
        // again.
        dialog.findViewById<TextView>(R.id.gdrp_zakaz).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(stored.gdpr)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again !== dialog && again.isShowing)
        again.findViewById<Button>(R.id.gdpr_cookies).performClick()
        assertTrue(stored.gdpr)
        // After accepting, the shadow is reset, so a null latest dialog shows that no new dialog
        // appeared.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun nowPlayingKeysImagesBySizeAndTheProgramMarksTheItemOnAir() {
        NowPlay.fetchDetail("https://stations.example/xmlapp/nowplay/2.xml")
        val info = NowPlay.playingInfo
        assertTrue(info.interpret.isNotEmpty() && info.interpret == info.interpret.uppercase())
        // Images are keyed by size name, and the interpret text is upper case.
        assertEquals(setOf("original", "small"), info.imagesList.keys)
        assertTrue(info.imagesList["original"]!!.endsWith("original.png"))

        Program.setProgramUrlSources("https://stations.example/xmlapp/played/2.xml", "https://stations.example/xmlapp/program/2.xml")
        Program.load()
        // Exactly one program item is marked as playing now.
        assertEquals(1, Program.program.count { it.playNow == 1 })
        assertTrue(Program.odehrane.all { it.images!!.containsKey("original") })

        // Óčko's jingle has no artwork: its items get none, not the item's before.
        Program.setProgramUrlSources("https://stations.example/xmlapp/played/6.xml", "")
        Program.load()
        assertTrue(Program.odehrane.count { it.song == "Znělka" } >= 2)
        assertTrue(Program.odehrane.all { it.images!!.isEmpty() == (it.song == "Znělka") })
    }
}
