/*
 * Launches the whole app through AppHost and checks the main screen against the station data the
 * app loads. It covers the home sections logged out and logged in, the three station lists and
 * their orderings, and the round trip from a style to GroupDetailActivity and back into the
 * player. Each test starts logged out and leaves through AppHost.close. The tall screen qualifier
 * lets the lists lay out many rows, since the helpers read only rows that are on screen.
 */
package cz.misarel.radiacz

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.misarel.radiacz.ui.GroupDetailActivity
import cz.misarel.radiacz.ui.domu.HomeNejposlouchanejsiAdapter
import cz.misarel.radiacz.ui.domu.HomeNejposlouchanejsiLoggedAdapter
import cz.misarel.radiacz.ui.helper.LogIn
import cz.misarel.radiacz.ui.helper.StoredData
import java.text.Collator
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main screen: home sections, the three station lists, the category round trip, cast. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MainScreenTest {
    /**
     * The application Robolectric creates for each test, used here for resources and preferences.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears any login a previous test left in LogIn's singleton state; the logged-in test
        // stores its own login before launching.
        LogIn.logOut()
    }

    @After
    fun leave() = AppHost.close()

    /**
     * Reads the names of the rows laid out right now, not the whole adapter, so callers must
     * compare against as many entries as this returns.
     */
    private fun names(list: RecyclerView): List<String> {
        AppHost.waitFor("the list") { list.adapter != null && list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.radio_list_text).text.toString() }
    }

    private fun click(list: RecyclerView, position: Int) {
        // A row has a view holder only once it is laid out, so the click waits for it.
        AppHost.waitFor("the list") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun homeLoggedOutShowsTheLogoRowAndNoFavourites() {
        val main = AppHost.launch()
        val mostListened = main.findViewById<RecyclerView>(R.id.radio_nejposlouchanejsi_recycler_view)
        assertTrue(mostListened.adapter is HomeNejposlouchanejsiAdapter)
        // Logged out, home's most-listened row uses the plain adapter with five stations,
        // favourites stay hidden and the recent section shows its logged-out text.
        assertEquals(5, mostListened.adapter!!.itemCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.lin_lay_favorites_main).visibility)
        assertEquals(context.getString(R.string.naposledy_text_no_log), main.findViewById<TextView>(R.id.naposledy_text_id).text)
        assertEquals(RadioList.categoryList.size, main.findViewById<RecyclerView>(R.id.radio_podle_stylu_recycler_view).adapter!!.itemCount)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.button_fling).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.button_fling_small).visibility)
    }

    @Test
    fun homeLoggedInListsFavouritesAndTheMostListenedByName() {
        // Saving credentials and marking them valid before launch makes start-up log in, as it
        // would for a returning user.
        val stored = StoredData(context.getSharedPreferences(context.getString(R.string.preferenced_name), Context.MODE_PRIVATE))
        stored.loginInfo("petr.novak@example.cz", "heslo123")
        stored.loginIsValid()
        val main = AppHost.launch()
        val favourites = main.findViewById<RecyclerView>(R.id.favorites_recycler_view)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.lin_lay_favorites_main).visibility)
        assertEquals(2, favourites.adapter!!.itemCount)
        val mostListened = main.findViewById<RecyclerView>(R.id.radio_nejposlouchanejsi_recycler_view)
        assertTrue(mostListened.adapter is HomeNejposlouchanejsiLoggedAdapter)
        // The expected order is the five stations with the highest listened counts, most first.
        val expected = RadioList.radioList.sortedByDescending { it.listened }.take(5).map { it.name }
        assertEquals(expected, names(mostListened))

        click(favourites, 0)
        AppHost.waitFor("the player") { main.findViewById<TextView>(R.id.text_expand_radioname).text.isNotEmpty() }
        // Position 0 of the favourites row is expected to be the station with id 3.
        assertEquals(RadioList.radioList.first { it.id == 3 }.name, main.findViewById<TextView>(R.id.text_expand_radioname).text)
    }

    @Test
    fun stationListsAreInCzechOrderByListenersAndByStyle() {
        val main = AppHost.launch()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_radio
        AppHost.waitFor("the radio tabs") { main.findViewById<ViewPager2>(R.id.vpager_radio) != null }
        assertEquals(context.getString(R.string.tb_seznam), main.findViewById<TextView>(R.id.toolbar_title).text)
        val pager = main.findViewById<ViewPager2>(R.id.vpager_radio)

        fun tabList(tab: Int): RecyclerView {
            pager.setCurrentItem(tab, false)
            var list: RecyclerView? = null
            AppHost.waitFor("tab $tab") {
                // The navigation host's first child is RadioFragment, whose pager keeps each page
                // under the tag "f" plus its index.
                list = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
                    .childFragmentManager.findFragmentByTag("f$tab")?.view?.findViewById(R.id.rc_RadioList)
                list != null && list!!.childCount > 0
            }
            return list!!
        }
        val czech = Collator.getInstance(Locale("cs"))
        val alphabetical = names(tabList(0))
        // Czech collation puts Č after C and before D, whereas code-point order would put it after
        // every unaccented letter; the expectation follows the Czech order.
        assertEquals(listOf("Český rozhlas Dvojka", "Český rozhlas Radiožurnál", "Evropa 2", "Hitrádio Žďár", "Óčko"),
            alphabetical.take(5))
        val byListeners = names(tabList(1))
        // Only the rows on screen are compared, so the expectation is cut to their count.
        assertEquals(RadioList.radioList.sortedByDescending { it.listened }.map { it.name }.take(byListeners.size), byListeners)

        val styles = tabList(2)
        assertEquals(RadioList.categoryList.size, styles.adapter!!.itemCount)
        click(styles, 0)
        // The style list opens GroupDetailActivity for a result and passes the category id as a
        // string extra.
        val detail = shadowOf(main).nextStartedActivityForResult
        assertEquals(GroupDetailActivity::class.java.name, detail.intent.component!!.className)
        assertEquals(RadioList.categoryList[0].id.toString(), detail.intent.getStringExtra("group_id"))

        val group = Robolectric.buildActivity(GroupDetailActivity::class.java, detail.intent).setup().get()
        assertEquals(RadioList.categoryList[0].title, group.findViewById<TextView>(R.id.tv_grou_detail).text)
        val stations = group.findViewById<RecyclerView>(R.id.rv_group_detail)
        val inGroup = RadioList.radioList.filter { it.cat_id == RadioList.categoryList[0].id }.map { it.name!! }
        assertEquals(inGroup.sortedWith(czech), names(stations))
        click(stations, 1)
        assertTrue(group.isFinishing)
        val picked = shadowOf(group).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(group).resultCode)
        // Robolectric does not hand the result back on its own, so it is delivered to MainActivity
        // here, which then plays the picked station.
        shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, picked)
        AppHost.waitFor("the player") { main.findViewById<TextView>(R.id.text_expand_radioname).text.isNotEmpty() }
        // Row 1 of the Czech-sorted group is the station expected to play.
        assertEquals(inGroup.sortedWith(czech)[1], main.findViewById<TextView>(R.id.text_expand_radioname).text)
    }
}
