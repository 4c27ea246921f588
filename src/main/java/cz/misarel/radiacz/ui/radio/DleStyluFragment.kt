/*
 * Shows the categories from RadioList.categoryList as a three-column grid of GroupAdapter tiles.
 * Tapping a tile asks MainActivity to open that category's detail by its id. The station-list
 * layout is reused, with its group caption hidden.
 */
package cz.misarel.radiacz.ui.radio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.misarel.radiacz.MainActivity
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList

class DleStyluFragment : Fragment() {

    /**
     * Both views are assigned in onViewCreated, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var radioRecyclerView: RecyclerView
    private lateinit var tvGroupCaption: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                    savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_radio_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvGroupCaption = view.findViewById(R.id.tv_group_caption)
        // GONE also removes the caption's space, so the grid starts at the top of the layout.
        tvGroupCaption.visibility = View.GONE
        radioRecyclerView = view.findViewById<RecyclerView>(R.id.rc_RadioList) //calling reference
        radioRecyclerView.layoutManager = GridLayoutManager(view.context, 3) // 3 - number of columns
        radioRecyclerView.adapter = GroupAdapter(RadioList.categoryList, ::adapterOnClick)
    }


    // Open group detail
    private fun adapterOnClick(item: RadioList.RadioCategoryClass) {
        (activity as MainActivity?)?.showGroupDetail(item.id)
    }
}
