/*
 * Runs the search tab of a Robolectric-hosted MainActivity. The UI tests clear the in-memory
 * recent searches, launch the app, switch to search, type into the SearchView and read station
 * names back from the laid-out result rows. The other tests call the diacritics stripper,
 * Naseptavac and LastSearch directly. Stored recent searches survive openSearch, so a test that
 * needs them seeds storage before calling it.
 */
package cz.misarel.radiacz

import android.content.Context
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.misarel.radiacz.service.ServiceInfo
import cz.misarel.radiacz.ui.helper.LastSearch
import cz.misarel.radiacz.ui.helper.StoredData
import cz.misarel.radiacz.ui.hledat.HledatFragment
import cz.misarel.radiacz.ui.hledat.Naseptavac
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The search screen on the stand-in's stations and phrases. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var main: MainActivity

    @After fun leave() = AppHost.close()

    /**
     * Opens the preferences file the app names, so values written here are what the app reads at
     * launch.
     */
    private fun storedData() = RuntimeEnvironment.getApplication().let {
        StoredData(it.getSharedPreferences(it.getString(R.string.preferenced_name), Context.MODE_PRIVATE))
    }

    /** Starts the app with no recent searches in memory and opens search from the bottom navigation. */
    private fun openSearch() {
        // Only the in-memory list is emptied; entries in storage stay and are shown after launch.
        LastSearch.list.clear()
        ServiceInfo.stopPlayerService()
        main = AppHost.launch()
        main.findViewById<View>(R.id.navigation_search).performClick()
        AppHost.waitFor("the search screen") { main.findViewById<View>(R.id.searchView) != null }
    }

    private fun shown(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
    private fun list(id: Int) = main.findViewById<RecyclerView>(id)

    /** Types the query and returns the station names listed once the list has settled. */
    private fun search(query: String): List<String> {
        main.findViewById<SearchView>(R.id.searchView).setQuery(query, false)
        val results = list(R.id.rv_search_radiolist)
        // When no layout is pending and there is one child per adapter item, every result row is
        // bound. This relies on all results fitting on screen, because RecyclerView only creates
        // rows that are visible.
        AppHost.waitFor("the results of '$query'") { !results.isLayoutRequested && results.childCount == results.adapter!!.itemCount }
        return (0 until results.childCount).map { results.getChildAt(it).findViewById<TextView>(R.id.radio_list_text).text.toString() }
    }

    @Test fun partOfANameFindsStationsWithoutDiacriticsInCzechOrder() {
        openSearch()
        // Accents are ignored, so "radio" matches "Rádio". Rádio Čas comes before Rádio Dechparáda
        // because Czech order puts Č between C and D, where code-point order would put it after D.
        assertEquals(listOf("Český rozhlas Radiožurnál", "Hitrádio Žďár", "Radio Beat", "Rádio Čas", "Rádio Dechparáda"), search("radio"))
        // Case is ignored too: "OCK" matches "Óčko".
        assertEquals(listOf("Óčko", "Rock Zóna"), search("OCK"))
        assertEquals(listOf("Rádio Čas"), search("čas"))
        assertTrue(!shown(R.id.tv_not_found) && !shown(R.id.rv_lastSearch_radiolist))
    }

    @Test fun aPhraseWithoutAMatchShowsNotFoundAndTheSuggestedStationsUntilAMatch() {
        openSearch()
        AppHost.waitFor("the phrase list") { Naseptavac.getAlternatives("dechovka").isNotEmpty() }
        // No name contains "dechovka", so these are its suggested stations, shown together with
        // the not-found text.
        assertEquals(listOf("Český rozhlas Dvojka", "Rádio Dechparáda"), search("dechovka"))
        assertTrue(shown(R.id.tv_not_found))
        assertEquals(listOf("Radio Beat"), search("beat"))
        assertTrue(!shown(R.id.tv_not_found))
    }

    @Test fun clearingTheQueryShowsTheRecentSearches() {
        storedData().storeLastSearch(setOf("7"))
        openSearch()
        assertEquals(1, list(R.id.rv_lastSearch_radiolist).adapter!!.itemCount)
        // A query without matches hides the recent searches and shows not-found; clearing it lists
        // nothing and brings them back.
        search("xyz")
        assertTrue(!shown(R.id.tv_lastSearch_res) && !shown(R.id.rv_lastSearch_radiolist) && shown(R.id.tv_not_found))
        assertEquals(emptyList<String>(), search(""))
        assertTrue(shown(R.id.tv_lastSearch_res) && shown(R.id.rv_lastSearch_radiolist) && !shown(R.id.tv_not_found))
    }

    @Test fun aTappedResultPlaysAndStaysInTheRecentSearchesAfterARestart() {
        openSearch()
        search("ock")
        list(R.id.rv_search_radiolist).getChildAt(0).performClick()
        AppHost.waitFor("the player") { main.findViewById<TextView>(R.id.text_expand_radioname).text == "Óčko" }
        assertEquals(listOf("6"), LastSearch.list)
        assertEquals(1, list(R.id.rv_lastSearch_radiolist).adapter!!.itemCount)
        // After the restart the in-memory list is empty again, so the recent row comes from
        // storage.
        AppHost.close()
        openSearch()
        val recent = list(R.id.rv_lastSearch_radiolist)
        AppHost.waitFor("the recent searches") { recent.childCount == 1 }
        recent.getChildAt(0).performClick()
        AppHost.waitFor("the player") { main.findViewById<TextView>(R.id.text_expand_radioname).text == "Óčko" }
    }

    @Test fun namesAreComparedWithoutDiacritics() {
        assertEquals("escrzyaieuudtno ESCRZYAIEUUDTNO Hitradio Zdar",
            HledatFragment().removeDiacriticalMarks("ěščřžýáíéúůďťňó ĚŠČŘŽÝÁÍÉÚŮĎŤŇÓ Hitrádio Žďár"))
    }

    @Test fun suggestionsComeFromPhrasesContainingTheQuery() {
        AppHost.start()
        Naseptavac.load("https://phrases.example/data/phrase.xml")
        assertEquals(setOf("7", "8"), Naseptavac.getAlternatives("rock").toSet())
        // toSet makes these checks ignore order and repeats. Matching is by substring and ignores
        // case, as "ZPRAV" and "ovk" show.
        assertEquals(setOf("1", "2", "3"), Naseptavac.getAlternatives("ZPRAV").toSet())
        assertEquals(setOf("9", "2", "3"), Naseptavac.getAlternatives("ovk").toSet())
        assertEquals(emptyList<String>(), Naseptavac.getAlternatives("jazz"))
    }

    @Test fun recentSearchesKeepTheLastFive() {
        LastSearch.list.clear()
        val stored = storedData()
        // 1 drops out when 6 arrives as a sixth id. The second 3 is already present and leaves the
        // order unchanged, giving 2, 3, 4, 5, 6.
        for (id in listOf("1", "2", "3", "4", "5", "6", "3")) LastSearch.addRadio(id, stored)
        assertEquals(listOf("2", "3", "4", "5", "6"), LastSearch.list)
        assertEquals(setOf("2", "3", "4", "5", "6"), stored.getLastSearch())
    }
}
