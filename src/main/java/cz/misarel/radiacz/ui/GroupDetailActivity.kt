/*
 * Shows the radios of one category, picked by a numeric id sent as the string extra "group_id", in
 * a single-column list ordered by Czech name rules, and hands the tapped radio's id back to the
 * caller as the activity result before closing.
 */
package cz.misarel.radiacz.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList
import cz.misarel.radiacz.ui.radio.RadioAdapter
import java.text.Collator
import java.util.Locale

class GroupDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The flag comes from resources, so orientation is locked only on configurations where
        // portrait_only is true.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_group_detail)

        val extras = intent.extras!!
        if (extras.getString("group_id") != null) {

            // The id arrives as text and is compared with the integer cat_id, so "3" keeps only
            // radios whose cat_id is 3.
            val groupId = extras.getString("group_id")!!.toInt()

            val groupRadiosList = RadioList.radioList.filter { e -> e.cat_id == groupId }

            val rv = findViewById<RecyclerView>(R.id.rv_group_detail)
            rv.layoutManager = GridLayoutManager(baseContext, 1, LinearLayoutManager.VERTICAL, false)
            // A Czech Collator orders names by language rules rather than raw character codes, so
            // letters such as č and ř fall where Czech alphabetical order puts them.
            rv.adapter = RadioAdapter(groupRadiosList.sortedWith(compareBy(Collator.getInstance(Locale("cs")), { it.name }))) { radioItem -> adapterOnClick(radioItem) }

            val categoryList = RadioList.categoryList.filter { e -> e.id == groupId }

            if (categoryList.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_grou_detail).text = categoryList[0].title
            }

            findViewById<Button>(R.id.btn_group_detail_back).setOnClickListener {
                finish()
            }

        }
    }

    private fun adapterOnClick(radio: RadioList.RadiosListClass) {

        val result = Intent()

        // The caller gets the id as a string under "RadioID" and has to convert it back itself.
        result.putExtra("RadioID", radio.id.toString())

        setResult(Activity.RESULT_OK, result)
        finish()
    }


}
