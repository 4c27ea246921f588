/*
 * Shows the alphabetical, most-listened and by-style station lists as three swipeable pages. The
 * tab titles come from the same array that sets the page count.
 */
package cz.misarel.radiacz.ui.radio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import cz.misarel.radiacz.R

/**
 * The navigation_radio destination: the three station lists as tabs.
 */
class RadioFragment : Fragment() {

    /**
     * The order here must match createFragment's positions 0, 1 and 2, since both are indexed by
     * the same page position.
     */
    private val titles = intArrayOf(R.string.tab_abecedne, R.string.tab_nejposlouchanejsi, R.string.tab_dle_stylu)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_radio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = view.findViewById<ViewPager2>(R.id.vpager_radio)
        // Tied to this fragment, the adapter keeps its pages in the child fragment manager under
        // the tag "f" plus the position, which the tests look up.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = titles.size

            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> AbecedneFragment()
                1 -> NejposlouchanejsiFragment()
                else -> DleStyluFragment()
            }
        }
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.tabs_radio), pager) { tab, position ->
            tab.text = getString(titles[position])
        }.attach()
    }
}
