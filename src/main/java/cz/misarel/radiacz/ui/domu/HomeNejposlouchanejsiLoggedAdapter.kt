/*
 * Shows RadiosListClass items as rows with logo, name and an equalizer animation, and sends taps
 * to the onClick callback. bind compares each item's id with PlayInfo.radioId, so only rows whose
 * id matches show the animation; because that value is read only when a row is bound, rows already
 * on screen keep their state until they are bound again.
 */
package cz.misarel.radiacz.ui.domu

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL

import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList
import cz.misarel.radiacz.ui.helper.PlayInfo

import pl.droidsonroids.gif.GifImageView

class HomeNejposlouchanejsiLoggedAdapter(
    private val radioList: List<RadioList.RadiosListClass>,
    private val onClick: (RadioList.RadiosListClass) -> Unit
) :
    RecyclerView.Adapter<HomeNejposlouchanejsiLoggedAdapter.NejposlouchanejsiAdapterViewHolder>() {


    class NejposlouchanejsiAdapterViewHolder(
        view: View,
        val onClick: (RadioList.RadiosListClass) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val groupImageView: ImageView = view.findViewById(R.id.radio_list_img)
        private val radioText: TextView = view.findViewById(R.id.radio_list_text)
        private val gifView: GifImageView = view.findViewById(R.id.gif_equalizer)

        fun bind(radio: RadioList.RadiosListClass) {
            itemView.setOnClickListener { onClick(radio) }

            // Both branches set visibility because a recycled row keeps the visibility from its
            // previous item; the !! throws a NullPointerException if the item's id is null.
            if (PlayInfo.radioId == radio.id!!){
                gifView.visibility = View.VISIBLE
            } else {
                gifView.visibility = View.GONE
            }

            radioText.text = radio.name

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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NejposlouchanejsiAdapterViewHolder {

        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.radio_list_item, parent, false)

        return NejposlouchanejsiAdapterViewHolder(adapterLayout, onClick)
    }

    override fun getItemCount() = radioList.size

    override fun onBindViewHolder(holder: NejposlouchanejsiAdapterViewHolder, position: Int) {
        holder.bind(radioList[position])
    }
}
