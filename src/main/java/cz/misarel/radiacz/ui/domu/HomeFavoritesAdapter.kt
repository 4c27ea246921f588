/*
 * Shows RadiosListClass items as logo tiles in a RecyclerView and reports taps through the onClick
 * lambda given to the adapter. onCreateViewHolder inflates a tile and passes that lambda to the
 * new holder, onBindViewHolder hands the holder the item at its position, and bind loads the
 * item's logo with Glide into the tile's image view.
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

class HomeFavoritesAdapter(
    private val radioList:List<RadioList.RadiosListClass>,
    private val onClick: (RadioList.RadiosListClass) -> Unit
) :
    RecyclerView.Adapter<HomeFavoritesAdapter.AdapterViewHolder>() {

    class AdapterViewHolder(
        view: View,
        val onClick: (RadioList.RadiosListClass) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val groupImageView: ImageView = view.findViewById(R.id.radio_list_img)

        fun bind(radio: RadioList.RadiosListClass) {

            // The listener is replaced on every bind because holders are recycled; the lambda
            // captures this item, so a reused tile never reports the radio it showed before.
            itemView.setOnClickListener { onClick(radio) }

            val imgUri = Uri.parse(radio.logo)

            Glide.with(groupImageView)
                .load(imgUri)
                .override(SIZE_ORIGINAL)
                .diskCacheStrategy(
                    DiskCacheStrategy.ALL)
                .fitCenter()
                .into(groupImageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.horizontal_radio_list_item, parent, false)
        return AdapterViewHolder(adapterLayout, onClick)
    }

    override fun getItemCount() = radioList.size

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        holder.bind(radioList[position])
    }
}
