/*
 * Drives the player end to end through MainActivity and the bound AudioPlayerService. It covers
 * picking a station from home, the play and stop controls, collapse and expand, switching
 * stations, sharing, the recent list, leaving the app, and the program screen with its tabs.
 * Playback is judged by what reaches the audio output: a listener on every AudioTrack write
 * estimates the tone, and each station is expected to produce its own. Every test launches through
 * AppHost and closes in leave after the listener is removed, so no audio or service work carries
 * into the next test.
 */
package cz.misarel.radiacz

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.wave.MultiWaveHeader
import cz.misarel.radiacz.service.AudioPlayerService
import cz.misarel.radiacz.service.Constants
import cz.misarel.radiacz.service.CountDownState
import cz.misarel.radiacz.service.CountDownStatus
import cz.misarel.radiacz.service.ServiceHolder
import cz.misarel.radiacz.service.ServiceInfo
import cz.misarel.radiacz.ui.helper.Favorites
import cz.misarel.radiacz.ui.helper.LastRadio
import cz.misarel.radiacz.ui.helper.StationDetail
import cz.misarel.radiacz.ui.helper.StoredData
import cz.misarel.radiacz.ui.program.OdehraneFragment
import cz.misarel.radiacz.ui.program.Program
import cz.misarel.radiacz.ui.program.ProgramActivity
import cz.misarel.radiacz.ui.program.ProgramFragment
import java.time.Duration
import kotlin.math.abs
import kotlin.reflect.KClass
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers

/** The player and the program screen it opens, on the stand-in's stations. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var main: MainActivity

    /** The tone of the audio the app last wrote to the output (each stand-in station has its own). */
    @Volatile private var hz = 0
    /**
     * The listener runs on the thread that writes the audio, which is why hz is volatile for the
     * test thread's reads. Writes of 200 samples or fewer are skipped as too short to judge.
     */
    private val ear = ShadowAudioTrack.OnAudioDataWrittenListener { _, pcm, format ->
        val samples = pcm.size / 2
        if (samples > 200) {
            // Compares the sign of each 16-bit sample with the sample before it, reading the sign
            // from the high byte at the odd index of little-endian PCM.
            val flips = (1 until samples).count { (pcm[2 * it + 1] < 0) != (pcm[2 * it - 1] < 0) }
            // A tone of f Hz crosses zero 2f times a second, so over samples/rate seconds there
            // are about 2·f·samples/rate sign changes. That gives f = flips·rate/(2·samples). For
            // example, 15 flips in 1000 samples at 44100 Hz give 15·44100/2000, which is 330.
            hz = flips * format.sampleRate / (2 * samples)
        }
    }

    /**
     * Registered before each test, so the first writes of the stream are heard.
     */
    @Before fun listen() = ShadowAudioTrack.addAudioDataListener(ear)

    @After fun leave() {
        ShadowAudioTrack.removeAudioDataListener(ear)
        AppHost.close()
    }

    private fun launch() {
        ServiceInfo.stopPlayerService()
        main = AppHost.launch()
    }

    /** Taps the station at that place of home's most listened row: 0 Evropa 2, 1 Radiožurnál. */
    private fun pick(position: Int) {
        val row = main.findViewById<RecyclerView>(R.id.radio_nejposlouchanejsi_recycler_view)
        // The row fills in asynchronously, so the tap waits for the holder to exist.
        AppHost.waitFor("the most listened stations") { row.findViewHolderForAdapterPosition(position) != null }
        row.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = main.findViewById<View>(id).performClick()
    /**
     * The wave header's animation state is read from its private running field by reflection.
     */
    private fun waving() = ReflectionHelpers.getField<Boolean>(main.findViewById<MultiWaveHeader>(R.id.waveHeader), "running")
    /**
     * Expanded means the full player is shown while the collapsed bar and the bottom navigation
     * are hidden.
     */
    private fun expanded() = shown(R.id.player_exp) && !shown(R.id.player_col) && !shown(R.id.nav_view)

    private fun waitPlaying(tone: Int) = AppHost.waitFor("the stop control and the $tone Hz stream") {
        // The tone must lie within tone/20 in integer division: for 330 Hz that margin is 16, so
        // readings from 315 to 345 pass.
        shown(R.id.progress_expand_stop) && !shown(R.id.img_expand_play) && abs(hz - tone) < tone / 20
    }

    private fun waitStopped() = AppHost.waitFor("the play control") {
        shown(R.id.img_expand_play) && !shown(R.id.progress_expand_stop)
    }

    @Test fun pickingAStationExpandsThePlayerShowsItAndPlaysIt() {
        launch()
        pick(1)
        AppHost.waitFor("the expanded player") { expanded() }
        assertEquals("Český rozhlas Radiožurnál", text(R.id.text_expand_radioname))
        assertEquals("Český rozhlas Radiožurnál", text(R.id.text_collapsed_radioname))
        AppHost.waitFor("the logo") { main.findViewById<ImageView>(R.id.expand_radio_logo).drawable is BitmapDrawable }
        // Now-playing text arrives through NowPlay's fetch; any of the three titles is accepted as
        // the song.
        AppHost.waitFor("now playing") { text(R.id.text_expand_interpretname) == "RADIOŽURNÁL" }
        val song = text(R.id.text_expand_songname)
        assertTrue(song, song in listOf("Zprávy", "Počasí a doprava", "Téma dne"))
        assertEquals("RADIOŽURNÁL - $song", text(R.id.text_collapsed_songname))
        AppHost.waitFor("the artwork") { main.findViewById<ImageView>(R.id.img_interpret).drawable is BitmapDrawable }
        waitPlaying(330)
        assertTrue(waving())
        val notifications = main.getSystemService(NotificationManager::class.java)
        // The service's foreground notification carries the station name as its title.
        assertEquals("Český rozhlas Radiožurnál", shadowOf(shadowOf(notifications).getNotification(Constants.PLAYBACK_NOTIFICATION_ID)).contentTitle)
    }

    @Test fun stopControlStopsAndPlayStartsAgain() {
        launch()
        pick(1)
        waitPlaying(330)
        click(R.id.progress_expand_stop)
        waitStopped()
        // The binder's last reported state must be "not playing", not just the icons.
        assertFalse(ServiceHolder.serviceBinder.playingLiveData.value!!)
        assertFalse(waving())
        click(R.id.img_expand_play)
        // Cleared after the tap so that only audio written after play resumes can satisfy the
        // wait; the old 330 Hz reading would otherwise pass at once.
        hz = 0
        waitPlaying(330)
    }

    /** The collapsed player's control follows the same status rule: stop while playing, play while stopped. */
    @Test fun collapseAndExpand() {
        launch()
        pick(1)
        waitPlaying(330)
        click(R.id.img_expn_do_collapse)
        AppHost.waitFor("the collapsed player") { shown(R.id.player_col) && !shown(R.id.player_exp) && shown(R.id.nav_view) }
        click(R.id.img_collapsed_play)
        waitStopped()
        click(R.id.img_collapsed_play)
        waitPlaying(330)
        click(R.id.img_expn_do_expand)
        AppHost.waitFor("the expanded player") { expanded() }
    }

    /** The heart follows the station too: Evropa 2 is a favourite, Radiožurnál is not. */
    @Test fun anotherStationSwitchesTheStreamAndTexts() {
        // Marks station id 4, Evropa 2, as the one favourite, in the JSON array form that
        // Favorites reads.
        Favorites.addFavorites("[\"4\"]")
        // Compares the resource the heart's drawable was created from.
        fun heart() = shadowOf(main.findViewById<ImageView>(R.id.img_oblibene).drawable).createdFromResId
        launch()
        pick(0)
        waitPlaying(494)
        assertEquals("Evropa 2", text(R.id.text_expand_radioname))
        assertEquals(R.drawable.ic_oblibene_on, heart())
        click(R.id.img_expn_do_collapse)
        pick(1)
        // Waiting on Radiožurnál's own artist text makes sure the switch has reached now-playing
        // before the name and the heart are checked.
        AppHost.waitFor("Radiožurnál's now playing") { text(R.id.text_expand_interpretname) == "RADIOŽURNÁL" }
        assertEquals("Český rozhlas Radiožurnál", text(R.id.text_collapsed_radioname))
        assertEquals(R.drawable.ic_oblibene_off, heart())
        waitPlaying(330)
    }

    @Test fun shareSendsTheStationNameAndLink() {
        launch()
        pick(0)
        AppHost.waitFor("now playing") { text(R.id.text_expand_interpretname).isNotEmpty() }
        click(R.id.img_share)
        // The share goes through a chooser, which wraps the send intent in EXTRA_INTENT.
        val sent = AppHost.nextStarted(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text must name the station and end with the station's link.
        assertTrue(text, text.contains("Evropa 2") && text.endsWith(" https://stations.example/radio/4"))
    }

    @Test fun theLastStationsAreRecorded() {
        // LastRadio is a singleton list, so it is emptied to keep earlier tests' picks out.
        LastRadio.list.clear()
        launch()
        pick(0)
        AppHost.waitFor("now playing") { text(R.id.text_expand_interpretname).isNotEmpty() }
        pick(1)
        AppHost.waitFor("Radiožurnál's now playing") { text(R.id.text_expand_interpretname) == "RADIOŽURNÁL" }
        // The list keeps the order of picking, oldest first; the saved copy is a set, so only
        // membership is compared.
        assertEquals(listOf("4", "1"), LastRadio.list)
        val prefs = main.getSharedPreferences(main.getString(R.string.preferenced_name), Context.MODE_PRIVATE)
        assertEquals(setOf("4", "1"), StoredData(prefs).getLast())
    }

    @Test fun leavingTheAppStopsTheService() {
        launch()
        pick(1)
        waitPlaying(330)
        AppHost.close() // destroys MainActivity, then times out unless the service ends
        // Once the service has ended, its last playing state is false and its notification is
        // gone.
        assertFalse(ServiceHolder.serviceBinder.playingLiveData.value!!)
        assertNull(shadowOf(main.getSystemService(NotificationManager::class.java)).getNotification(Constants.PLAYBACK_NOTIFICATION_ID))
    }

    @Test fun programShowsThePlayingStationsPlayedSongsAndProgram() {
        launch()
        pick(0)
        AppHost.waitFor("now playing") { text(R.id.text_expand_interpretname).isNotEmpty() }
        click(R.id.img_program)
        // ProgramActivity is built from the intent MainActivity started, because Robolectric does
        // not launch it by itself.
        val program = Robolectric.buildActivity(ProgramActivity::class.java, AppHost.nextStarted(main)).setup().get()
        val tabs = program.findViewById<TabLayout>(R.id.tabsProgram)
        assertEquals(listOf("Odehrané", "Program"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Finds the page fragment of that class and the first row of its list, or returns null
        // while either is missing.
        fun row(page: KClass<*>, id: Int) = program.supportFragmentManager.fragments.firstOrNull { page.isInstance(it) }
            ?.view?.findViewById<RecyclerView>(R.id.rc_ProgramList)?.getChildAt(0)?.findViewById<View>(id)
        fun played(id: Int) = (row(OdehraneFragment::class, id) as TextView).text.toString()
        // The played list counts as ready once its first row's image has loaded as a bitmap.
        AppHost.waitFor("the played songs") { (row(OdehraneFragment::class, R.id.odehrane_img) as ImageView?)?.drawable is BitmapDrawable }
        assertTrue(played(R.id.text_odehrane_artist).isNotEmpty() && played(R.id.text_odehrane_song).isNotEmpty())
        // The length column shows two two-digit fields separated by a colon.
        assertTrue(Regex("\\d\\d:\\d\\d").matches(played(R.id.text_odehrane_len)))
        tabs.getTabAt(1)!!.select()
        AppHost.waitFor("the program") { row(ProgramFragment::class, R.id.text_program_begin) != null }
        // The first program row is expected to run from midnight to six.
        assertEquals(listOf("00:00:00", "DJ NOC", "Noční mix", "06:00:00"),
            listOf(R.id.text_program_begin, R.id.text_program_artist, R.id.text_program_song, R.id.text_program_len)
                .map { (row(ProgramFragment::class, it) as TextView).text.toString() })
        program.findViewById<View>(R.id.img_close).performClick()
        assertTrue(program.isFinishing)
    }

    /** A detail address without a scheme, or one that is no XML, is logged, not thrown. */
    @Test fun aBrokenDetailIsNoCrash() {
        AppHost.start()
        // Called straight on the test thread with no activity; neither input yields any stream, so
        // getStream returns an empty list.
        StationDetail.fetchDetail("stations.example/xmlapp/detail/4.xml")
        StationDetail.fetchDetail("https://stations.example/radio/4")
        assertTrue(StationDetail.getStream().isEmpty())
    }

    /** ProgramActivityAdapter's and the tab titles' rule: played songs first when there are any. */
    @Test fun programTabsFollowTheStationsLists() {
        AppHost.start()
        val lists = "https://stations.example/xmlapp/played/4.xml" to "https://stations.example/xmlapp/program/4.xml"
        // Each case pairs the played-songs and program URLs with the tabs expected. Both URLs give
        // two tabs, an empty program URL leaves only Odehrané, and an empty played URL leaves only
        // Program.
        for ((sources, tabs) in listOf(lists to listOf("Odehrané", "Program"),
                (lists.first to "") to listOf("Odehrané"), ("" to lists.second) to listOf("Program"))) {
            Program.setProgramUrlSources(sources.first, sources.second)
            // Built without an intent, the screen reads its sources from Program's shared state.
            val program = Robolectric.buildActivity(ProgramActivity::class.java).setup().get()
            val bar = program.findViewById<TabLayout>(R.id.tabsProgram)
            assertEquals(tabs, (0 until bar.tabCount).map { bar.getTabAt(it)!!.text.toString() })
            AppHost.waitFor("the first page") { program.supportFragmentManager.fragments.isNotEmpty() }
            // The first page fragment must match the first tab.
            val first = if (tabs[0] == "Program") ProgramFragment::class else OdehraneFragment::class
            assertEquals(first, program.supportFragmentManager.fragments[0]::class)
        }

        // Opened before the station's detail has come: its lists arrive while the screen loads.
        Program.setProgramUrlSources("", "")
        // The screen is only created here, so it has started loading with no lists before the URLs
        // are set; starting it afterwards must still show both tabs.
        val opening = Robolectric.buildActivity(ProgramActivity::class.java).create()
        Program.setProgramUrlSources(lists.first, lists.second)
        val bar = opening.start().resume().visible().get().findViewById<TabLayout>(R.id.tabsProgram)
        AppHost.waitFor("the tabs") { bar.tabCount == 2 && bar.getTabAt(1)!!.text == "Program" }
    }
}
