/*
 * Shows the program as swipeable pages under tabs, closed by an image button. onCreate wires a
 * ViewPager2 to ProgramActivityAdapter and runs Program.load() on the IO dispatcher. When it
 * returns, the progress bar is hidden and the adapter notified, so the page count and fragments
 * are read again from Program. A TabLayoutMediator titles the tabs with the same existence checks
 * the adapter uses, which keeps titles and pages aligned.
 */
package cz.misarel.radiacz.ui.program

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import cz.misarel.radiacz.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgramActivity : AppCompatActivity() {
    private lateinit var viewPager: ViewPager2
    private lateinit var  tabLayout: TabLayout
    private lateinit var  progressBar : ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_activity)
        viewPager = findViewById(R.id.vpagerProgram)
        tabLayout = findViewById(R.id.tabsProgram)
        // Fixed mode with fill gravity splits the bar's width evenly across the tabs.
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.minimumWidth = 0

        viewPager.adapter = ProgramActivityAdapter(this)
        progressBar = findViewById(R.id.progress_Bar_program)
        // Load the program off the main thread, then hide the progress bar and refresh the pages
        // and tabs, whose sources may have arrived with the station's detail meanwhile.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                Program.load()
                // This block runs on an IO thread, so the view changes are posted back to the main
                // thread.
                runOnUiThread {
                    progressBar.visibility = View.GONE
                    // TabLayoutMediator refreshes its tabs on adapter changes by default, so this
                    // also runs the title strategy below again.
                    viewPager.adapter?.notifyDataSetChanged()
                }
            }
        }

        // Position 0 gets the odehrane string when Program.isOdehraneExist(), or else the program
        // string if a program exists. Position 1 gets only the program string. In any other case
        // the tab stays untitled.
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->

            when(position){
                0 ->{
                    if (Program.isOdehraneExist()){
                        tab.text = getString(R.string.odehrane)
                    }else{
                        if (Program.isProgramExist()){
                            tab.text = getString(R.string.program)
                        }
                    }
                }
                1 ->{
                    if (Program.isProgramExist()){
                        tab.text = getString(R.string.program)
                    }
                }
            }
        }
        ).attach()

        findViewById<ImageView>(R.id.img_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

}
