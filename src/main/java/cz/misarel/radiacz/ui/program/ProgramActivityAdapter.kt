/*
 * Picks the fragment for each pager page from what Program reports as available.
 */
package cz.misarel.radiacz.ui.program

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ProgramActivityAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int {

        // This is read on every query, so the count can change after loading and
        // notifyDataSetChanged.
        return Program.numberOfProgram
    }
    /**
     * With only a program, position 0 gives ProgramFragment. With neither list, or past position
     * 1, OdehraneFragment is the fallback.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position){
            0 -> {
                if (Program.isOdehraneExist()){
                    OdehraneFragment()
                }else{
                    if (Program.isProgramExist()){
                        ProgramFragment()
                    }else{
                        OdehraneFragment()
                    }
                }
            } 1 -> {
                if (Program.isProgramExist()){
                    ProgramFragment()
                }else{
                    OdehraneFragment()
                }
            } else -> {
                OdehraneFragment()
            }

        }
    }

}
