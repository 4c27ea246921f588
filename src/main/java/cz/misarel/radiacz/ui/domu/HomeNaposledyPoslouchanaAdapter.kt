/*
 * Binds a list of RadiosListClass items to logo tiles in a RecyclerView. The list and the tap
 * callback are fixed at construction, each created holder keeps the callback, and each bind points
 * the holder at one item and loads its logo.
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

class HomeNaposledyPoslouchanaAdapter(
    private val radioList:List<RadioList.RadiosListClass>,
    private val onClick: (RadioList.RadiosListClass) -> Unit
) :
    RecyclerView.Adapter<HomeNaposledyPoslouchanaAdapter.AdapterViewHolder>() {

    class AdapterViewHolder(
        view: View,
        val onClick: (RadioList.RadiosListClass) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val groupImageView: ImageView = view.findViewById(R.id.radio_list_img)

        fun bind(radio: RadioList.RadiosListClass) {

            itemView.setOnClickListener { onClick(radio) }

            val imgUri = Uri.parse(radio.logo)

            // SIZE_ORIGINAL makes Glide decode at the image's own pixel size rather than the
            // view's, and DiskCacheStrategy.ALL keeps both the downloaded data and the decoded
            // result on disk, so a tile that is bound again can reuse them.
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
