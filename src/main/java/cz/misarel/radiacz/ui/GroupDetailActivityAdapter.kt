/*
 * Binds radios to horizontal_radio_list_item rows that show only the station logo, loaded with
 * Glide, and passes each tapped radio to the onClick callback given at construction.
 */
package cz.misarel.radiacz.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList

class GroupDetailActivityAdapter(private val radioList: List<RadioList.RadiosListClass>,
                                 private val onClick: (RadioList.RadiosListClass) -> Unit) : RecyclerView.Adapter<GroupDetailActivityAdapter.AdapterViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {

              val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.horizontal_radio_list_item, parent, false)

        return AdapterViewHolder(adapterLayout, onClick)
    }

    override fun getItemCount(): Int {
        return radioList.size
    }

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        holder.bind(radioList[position])
    }

    class AdapterViewHolder(view: View, val onClick: (RadioList.RadiosListClass) -> Unit) : RecyclerView.ViewHolder(view) {

        private val groupImageView: ImageView = view.findViewById(R.id.radio_list_img)

        fun bind(radio: RadioList.RadiosListClass) {

            // Holders are reused for other positions, so the listener is set again on every bind
            // to report the radio now shown rather than an earlier one.
            itemView.setOnClickListener {
                onClick(radio)
            }

            val uri = Uri.parse(radio.logo)

            // SIZE_ORIGINAL loads the logo at its source size, fitCenter scales it inside the
            // view, and DiskCacheStrategy.ALL caches both source and transformed data; loading
            // into the view also replaces any request left from a recycled row.
            Glide
                .with(groupImageView)
                .load(uri)
                .override(Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(groupImageView)

        }

    }
}
