/*
 * Shows every station from RadioList.radioList in a single-column list sorted by name with Czech
 * collation rules, and hands a tapped station to MainActivity.showFullBottomPlay. onCreateView
 * inflates the shared list layout. onViewCreated then sorts into a new list, so the order of
 * RadioList.radioList itself is unchanged.
 */
package cz.misarel.radiacz.ui.radio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.misarel.radiacz.MainActivity
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList
import java.text.Collator
import java.util.Locale
import kotlin.comparisons.compareBy

class AbecedneFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_radio_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val radioRecyclerView = view.findViewById<RecyclerView>(R.id.rc_RadioList) //calling reference
        radioRecyclerView.layoutManager = GridLayoutManager(view.context, 1) // 1 - number of columns
        // CZ COLLATOR - abecední řazení
        val collator: Collator = Collator.getInstance(Locale("cs"))
        val list = RadioList.radioList.sortedWith(compareBy( collator ) {it.name})
        radioRecyclerView.adapter = RadioAdapter(list) { radio ->
            adapterOnClick(radio)
            // Every row is rebound after each tap. The !! relies on the adapter assigned just
            // above.
            radioRecyclerView.adapter!!.notifyDataSetChanged()
        }
    }


    // Show the player for the clicked radio
    private fun adapterOnClick(item: RadioList.RadiosListClass) {
        (activity as MainActivity?)?.showFullBottomPlay(item)
    }

}
