/*
 * Searches the station list for this screen. When the view is created it restores the remembered
 * recent picks, loads a phrase suggestion source on an IO thread, and sorts the stations by name
 * using Czech collation. Each change to the query filters that sorted list by a substring match
 * that ignores accents and case. A non-empty query hides the recent row and shows the results, and
 * an empty one brings the recent row back. When nothing matches, the stations whose ids the
 * suggester returns are listed under a not-found label. Picking a station records its id, asks
 * MainActivity to show the player, and rebuilds the recent row in place.
 */
package cz.misarel.radiacz.ui.hledat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.misarel.radiacz.MainActivity
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList
import cz.misarel.radiacz.ui.domu.HomeNaposledyPoslouchanaAdapter
import cz.misarel.radiacz.ui.helper.LastSearch
import cz.misarel.radiacz.ui.helper.StoredData
import cz.misarel.radiacz.ui.radio.RadioAdapter

import java.text.Collator
import java.text.Normalizer
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HledatFragment : Fragment() {

    /**
     * The results adapter holds this same list object, so it is cleared and refilled in place and
     * never replaced.
     */
    var foundRadiosList = mutableListOf<RadioList.RadiosListClass>()
    /**
     * The recent-row adapter holds this same list object, so it follows the same in-place rule.
     */
    var lastSearchRadiosList = mutableListOf<RadioList.RadiosListClass>()
    /**
     * Assigned in onCreateView only when container is non-null, and read later by onViewCreated
     * and adapterOnClick.
     */
    private lateinit var storedData: StoredData

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        container?.apply {
            val sharePref = context.getSharedPreferences(getString(R.string.preferenced_name), Context.MODE_PRIVATE)
            storedData = StoredData(sharePref)
        }
        return inflater.inflate(R.layout.fragment_hledat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val searchView = view.findViewById<SearchView>(R.id.searchView)
        val recyclerViewS = view.findViewById<RecyclerView>(R.id.rv_search_radiolist)
        val tv_search = view.findViewById<TextView>(R.id.tv_search_res)
        val tv_notFound = view.findViewById<TextView>(R.id.tv_not_found)
        val recyclerViewLS = view.findViewById<RecyclerView>(R.id.rv_lastSearch_radiolist)
        val tv_last_search = view.findViewById<TextView>(R.id.tv_lastSearch_res)

        val scope = CoroutineScope(Dispatchers.Main)

        // Runs before the filters below read LastSearch.list.
        LastSearch.getLast(storedData)

        scope.launch {

            // The load runs on the IO dispatcher while launch returns at once, so the view setup
            // below goes on without waiting for it.
            withContext(Dispatchers.IO) { Naseptavac.load("https://phrases.example/data/phrase.xml") }

        }

        // The Czech collator orders a name starting with "Č" between "C" and "D", not after "Z" as
        // raw code points would.
        val radiosList = RadioList.radioList.sortedWith(compareBy(Collator.getInstance(Locale("cs"))) { it.name })
        // The result keeps the sorted order, not the order of LastSearch.list. Stored ids are
        // strings, so toInt is applied to each one.
        val lastSearch = radiosList.filter { rlc ->
            LastSearch.list.any { it.toInt() == rlc.id }
        }.toMutableList()
        // A view made again for this fragment starts the list afresh rather than appending to it.
        lastSearchRadiosList.clear()
        lastSearchRadiosList.addAll(lastSearch)
        recyclerViewLS.layoutManager =
            GridLayoutManager(view.context, 1, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewLS.visibility = View.VISIBLE
        recyclerViewLS.adapter = HomeNaposledyPoslouchanaAdapter(lastSearchRadiosList) { radio -> adapterOnClick(radio) }

        tv_search.visibility = View.GONE
        recyclerViewS.layoutManager = GridLayoutManager(view.context, 1)
        recyclerViewS.visibility = View.GONE
        // adapterOnClick records the pick first, so the recomputed recent list below already
        // includes the new station.
        recyclerViewS.adapter = RadioAdapter(foundRadiosList) { radio -> adapterOnClick(radio)
            lastSearchRadiosList.clear()
            val last = radiosList.filter { rlc ->
                LastSearch.list.any { it.toInt() == rlc.id }
            }.toMutableList()
            lastSearchRadiosList.addAll(last)
            recyclerViewLS.adapter!!.notifyDataSetChanged()
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (!newText.isNullOrEmpty()) {
                    tv_last_search.visibility = View.GONE
                    recyclerViewLS.visibility = View.GONE
                    // The layout manager is replaced on every keystroke with a one-column vertical
                    // grid.
                    recyclerViewS.layoutManager = GridLayoutManager(view.context, 1, LinearLayoutManager.VERTICAL, false)
                    recyclerViewS.visibility = View.VISIBLE
                    tv_search.visibility = View.GONE
                    foundRadiosList.clear()
                    // For example, the query "cechy" matches the name "Čechy" once both are
                    // normalized.
                    val search = radiosList.filter {
                            // The station name and the query are both stripped of marks, and case
                            // is ignored.
                            rlc -> removeDiacriticalMarks(rlc.name)!!.contains(removeDiacriticalMarks(newText)!!, true) }
                    if (search.isNotEmpty()) {
                        foundRadiosList.addAll(search)
                        recyclerViewS.adapter!!.notifyDataSetChanged()
                        tv_notFound.visibility = View.GONE
                    } else {
                        // No direct match: show the stations suggested for this phrase
                        val ids = Naseptavac.getAlternatives(newText)
                        val potential = radiosList.filter { rlc -> ids.any { it.toInt() == rlc.id } }
                        foundRadiosList.addAll(potential)
                        recyclerViewS.adapter!!.notifyDataSetChanged()
                        tv_search.visibility = View.GONE
                        // The not-found label stays visible even when suggestions fill the list.
                        tv_notFound.visibility = View.VISIBLE
                    }
                } else {
                    // A null or empty query clears the results and restores the recent row.
                    foundRadiosList.clear()
                    recyclerViewS.adapter!!.notifyDataSetChanged()
                    tv_notFound.visibility = View.GONE
                    tv_search.visibility = View.GONE
                    tv_last_search.visibility = View.VISIBLE
                    recyclerViewLS.visibility = View.VISIBLE
                }
                // Returning false leaves SearchView to apply its default handling.
                return false
            }
        })
    }

    private fun adapterOnClick(radio: RadioList.RadiosListClass) {
        // The id is stored as a string. The cast below throws if the activity is of another type,
        // and the safe call skips the player when activity is null.
        LastSearch.addRadio("${radio.id}", storedData)
        (activity as MainActivity?)?.showFullBottomPlay(radio)
    }

    // Strips accents so that names can be matched regardless of diacritics
    fun removeDiacriticalMarks(string: String?): String? {
        // NFD splits each accented letter into its base letter plus combining marks, and the regex
        // removes those marks, so "Č" becomes "C".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
    }

}
