/*
 * Shows Program.program as a one-column list in a RecyclerView.
 */
package cz.misarel.radiacz.ui.program

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.misarel.radiacz.R

class ProgramFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View{
        return inflater.inflate(R.layout.fragmen_program_list,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.rc_ProgramList)
        // A span count of 1 lays the rows out as a single vertical column.
        recyclerView.layoutManager = GridLayoutManager(view.context,1)

        // The adapter gets the list that Program.program holds at the moment this view is created.
        recyclerView.adapter = ProgramFragmentAdapter(Program.program)
    }
}
