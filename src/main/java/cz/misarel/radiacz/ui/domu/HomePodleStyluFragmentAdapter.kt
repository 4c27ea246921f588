/*
 * Shows RadioCategoryClass items as tiles with a title and a rounded picture, and passes the
 * tapped category to the onClick callback. onCreateViewHolder inflates horizontal_group_list_item
 * and hands the callback to each new holder; onBindViewHolder binds the category at the given
 * position, and bind sets the listener, stores the id, fills the title and starts a Glide load of
 * url_pict.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.engine.DiskCacheStrategy

import cz.misarel.radiacz.R
import cz.misarel.radiacz.RadioList

class HomePodleStyluFragmentAdapter(
    private val groupList: List<RadioList.RadioCategoryClass>,
    private val onClick: (RadioList.RadioCategoryClass) -> Unit
) : RecyclerView.Adapter<HomePodleStyluFragmentAdapter.HomePodleStyluFragmentAdapterViewHolder>()
{

    class HomePodleStyluFragmentAdapterViewHolder(
        view: View,
        val onClick: (RadioList.RadioCategoryClass) -> Unit
    ) : RecyclerView.ViewHolder(view)
    {

        private var group_id:Int = 0
        private val groupNameTextView: TextView = view.findViewById(R.id.group_list_text)
        private val groupImageView: ImageView = view.findViewById(R.id.group_list_img)



        fun bind(group: RadioList.RadioCategoryClass) {
            itemView.setOnClickListener { onClick(group) }
            // The !! throws a NullPointerException when a category has no id, so every bound
            // category needs one.
            group_id = group.id!!
            groupNameTextView.text = group.title

            val imgUri = Uri.parse(group.url_pict)

            Glide.with(groupImageView)
                .load(imgUri)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .transform(RoundedCorners(19))
                .into(groupImageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomePodleStyluFragmentAdapterViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.horizontal_group_list_item, parent, false)

        return HomePodleStyluFragmentAdapterViewHolder(adapterLayout, onClick)
    }

    /**
     * The tile count is the size of the list fixed at construction; nothing in this adapter
     * changes it.
     */
    override fun getItemCount() = groupList.size

    override fun onBindViewHolder(holder: HomePodleStyluFragmentAdapterViewHolder, position: Int) {
        holder.bind(groupList[position])
    }
}
