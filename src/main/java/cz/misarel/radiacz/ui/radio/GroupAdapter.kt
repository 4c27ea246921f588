/*
 * Binds radio categories to RecyclerView tiles that each show a title and a rounded picture loaded
 * with Glide, and forwards taps to the caller's onClick. onCreateViewHolder inflates a tile and
 * hands the callback to the holder. onBindViewHolder passes the category at that position to bind.
 * bind resets the listener, text and image, so a recycled holder never keeps an earlier category's
 * data.
 */
package cz.misarel.radiacz.ui.radio

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList

class GroupAdapter (
        private val groupList: ArrayList<RadioList.RadioCategoryClass>,
        private val onClick: (RadioList.RadioCategoryClass) -> Unit
        ) : RecyclerView.Adapter<GroupAdapter.GroupViewHolder>() {

    class GroupViewHolder (view: View,
                          val onClick: (RadioList.RadioCategoryClass) -> Unit)
        : RecyclerView.ViewHolder(view) {
            private val groupNameTextView: TextView = view.findViewById(R.id.group_list_text)
            private val groupImageView: ImageView = view.findViewById(R.id.group_list_img)
            private var group_id = 0

            fun bind (group: RadioList.RadioCategoryClass) {
                // The listener is set on every bind so that it captures the category now shown,
                // not the one the holder was first bound to.
                itemView.setOnClickListener {
                    onClick(group)
                }
                // This throws NullPointerException when the category's id is null.
                group_id = group.id!!
                groupNameTextView.text = group.title
                val uri = Uri.parse(group.url_pict)
                // If loading fails, no_artwork is shown. DiskCacheStrategy.ALL caches both the
                // downloaded image and the transformed one. fitCenter scales the image first, and
                // RoundedCorners then clips the corners with a 19-pixel radius.
                Glide.with(groupImageView).load(uri).error(R.drawable.no_artwork)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .transform(RoundedCorners(19))
                        .into(groupImageView)

            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return GroupViewHolder(inflater.inflate(R.layout.group_list_item, parent, false), onClick)
    }

    override fun getItemCount(): Int {
        return groupList.size
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // RecyclerView only passes positions from 0 to getItemCount() - 1, so indexing stays
        // within the list.
        holder.bind(groupList[position])
    }

}
