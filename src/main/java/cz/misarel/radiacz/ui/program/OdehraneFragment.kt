package cz.misarel.radiacz.ui.program

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.misarel.radiacz.R

class OdehraneFragment : Fragment() {

    /**
     * Inflates the layout of the UI and returns the View object.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragmen_program_list, container, false)
    }

    /**
     * Sets up the RecyclerView with the list of played songs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rcList: RecyclerView = view.findViewById(R.id.rc_ProgramList)
        // A grid with span count 1 lays the items out as a single column, one row per played song.
        rcList.layoutManager = GridLayoutManager(view.context, 1)

        // The adapter gets the list object itself from Program.odehrane, so it shows whatever the
        // list holds when the view is created.
        rcList.adapter = OdehraneFragmentAdapter(Program.odehrane)
    }
}
