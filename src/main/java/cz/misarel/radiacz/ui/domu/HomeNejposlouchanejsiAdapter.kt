/*
 * Fills a RecyclerView with RadiosListClass logo tiles and sends each tap to the onClick callback
 * passed in. Each holder is built once in onCreateViewHolder with that callback and then rebound
 * to any position by onBindViewHolder, so bind must reset everything a tile shows.
 */
package cz.misarel.radiacz.ui.domu

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL

import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList

class HomeNejposlouchanejsiAdapter(
    private val radioList: List<RadioList.RadiosListClass>,
    private val onClick: (RadioList.RadiosListClass) -> Unit
) :
    RecyclerView.Adapter<HomeNejposlouchanejsiAdapter.NejposlouchanejsiAdapterViewHolder>() {

    // zakládání holderu - přiřazení layoutu jedné jednotky recycler view
    //  holder je přirozená komoda která drží v sobě jednotlivé prvky recycleru
    class NejposlouchanejsiAdapterViewHolder(
        view: View,
        val onClick: (RadioList.RadiosListClass) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, so later binds reuse the reference instead of searching the
         * view tree each time.
         */
        private val groupImageView: ImageView = view.findViewById(R.id.radio_list_img)

        fun bind(radio: RadioList.RadiosListClass) {
            itemView.setOnClickListener { onClick(radio) }

            val imgUri = Uri.parse(radio.logo)

            // When the logo fails to load, no_artwork is shown instead; skipMemoryCache(false)
            // leaves the in-memory cache on, alongside the disk cache for both source and decoded
            // image.
            Glide.with(groupImageView)
                .load(imgUri)
                .error(R.drawable.no_artwork)
                .override(SIZE_ORIGINAL)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(groupImageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NejposlouchanejsiAdapterViewHolder {

        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.horizontal_radio_list_item, parent, false)

        return NejposlouchanejsiAdapterViewHolder(adapterLayout, onClick)
    }

    /**
     * An empty list yields zero tiles, and onBindViewHolder is then never called.
     */
    override fun getItemCount() = radioList.size

    override fun onBindViewHolder(holder: NejposlouchanejsiAdapterViewHolder, position: Int) {
        holder.bind(radioList[position])
    }
}
