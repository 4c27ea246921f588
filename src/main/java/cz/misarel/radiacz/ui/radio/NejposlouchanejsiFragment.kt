/*
 * Lists every station from RadioList.radioList in one column, ordered from the highest listened
 * value to the lowest. A tapped station is shown in MainActivity's full bottom player.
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
import kotlin.comparisons.compareByDescending

class NejposlouchanejsiFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_radio_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val radioRecyclerView = view.findViewById<RecyclerView>(R.id.rc_RadioList) //calling reference
        radioRecyclerView.layoutManager = GridLayoutManager(view.context, 1) // 1 - number of columns
        // sortedWith is stable, so ties keep their order from radioList. For example, listened
        // values 5, 12 and 5 become 12, 5, 5, with the two 5s in their original order.
        val list = RadioList.radioList.sortedWith(compareByDescending{it.listened})
        radioRecyclerView.adapter = RadioAdapter(list) { radio ->
            adapterOnClick(radio)
            // Rebinds every row after a tap, the same way as in the alphabetical list.
            radioRecyclerView.adapter!!.notifyDataSetChanged()
        }
    }


    // Show the player for the clicked radio
    private fun adapterOnClick(item: RadioList.RadiosListClass) {
        (activity as MainActivity?)?.showFullBottomPlay(item)

    }

}
