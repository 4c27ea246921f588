package cz.misarel.radiacz.ui.program

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import cz.misarel.radiacz.R

//***********************************************************************************************************************
// Adapter that puts XML data into the RecyclerView
class OdehraneFragmentAdapter(
    private val adapterList: List<Program.OdehranListClass>
) : RecyclerView.Adapter<OdehraneFragmentAdapter.OdehraneAdapterViewHolder>() {

    /**
     * This is called when RecyclerView needs a new ViewHolder of the given type to represent
     * an item.
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OdehraneAdapterViewHolder {
        // Inflating against the parent with attachToRoot false applies the parent's layout params,
        // and RecyclerView attaches the view itself.
        val layoutInflater = LayoutInflater.from(parent.context) // Get context
        val view = layoutInflater.inflate(
            R.layout.odehrane_list_item, // Layout
            parent, // Parent
            false // attachToRoot
        )

        return OdehraneAdapterViewHolder(view)
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return adapterList.size
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ItemViewHolder] to reflect the item at the given
     * position.
     *
     * Note that unlike `ListView`, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getBindingAdapterPosition] which will
     * have the updated adapter position.
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: OdehraneAdapterViewHolder, position: Int) {
        // The position indexes the same list whose size getItemCount reports.
        val program = adapterList[position] // Reading list[position]
        holder.bind(program) // This check and add values into view
    }

    //******************************************************************************************************************
    // ViewHolder Class

    class OdehraneAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder and reused on every bind.
         */
        private val odehraneImg: ImageView = view.findViewById(R.id.odehrane_img) // Images
        private val odehraneInterpretText: TextView = view.findViewById(R.id.text_odehrane_artist) // Artist
        private val odehraneSongText: TextView = view.findViewById(R.id.text_odehrane_song) // Song
        private val odehraneLenText: TextView = view.findViewById(R.id.text_odehrane_len) // Aired time

        fun bind(program: Program.OdehranListClass) {
            odehraneInterpretText.text = program.artist // Interpret
            odehraneSongText.text = program.song // Song

            // Playedat
            val playtime = program.playedAt
            // playedAt is split on spaces and the second part is taken as the time. dropLast(3)
            // cuts ":ss", e.g. "14:05:37" becomes "14:05". A null or empty value clears the text
            // so a recycled row keeps no earlier time.
            if (!playtime.isNullOrEmpty()) {
                val plat = playtime.split(" ")
                // (-3) is because I don't want show seconds in main screen
                odehraneLenText.text = plat[1].dropLast(3) // Second position = time
            } else
                odehraneLenText.text = "" // Show empty

            // Images -if exist
            if (program.images!!.isNotEmpty()) {
                // Every branch below sets the image, so a recycled holder never keeps another
                // row's artwork.
                // Keys are the size attributes of the Image elements, and only the "original" size
                // is used.
                val url = program.images["original"] // Key is original, so with used image
                if (url != null) {
                    // Only URLs containing "http" (any case) are loaded. Anything else shows the
                    // no_artwork drawable.
                    if (url.contains("http", true)) { // Don't load it if image not exist
                        // For invalid image, so return to no image img
                        val uri: Uri = Uri.parse(url)
                        // Glide.with(view) ties the request to the view's lifecycle. SIZE_ORIGINAL
                        // loads at source size instead of view size, and DiskCacheStrategy.ALL
                        // caches both the source and the transformed image.
                        Glide.with(odehraneImg)
                            .load(uri)
                            .centerCrop()
                            .override(Target.SIZE_ORIGINAL) // pro svůj obrázek
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(odehraneImg)
                    } else
                        odehraneImg.setImageResource(R.drawable.no_artwork )
                } else
                    odehraneImg.setImageResource( R.drawable.no_artwork )
            } else
                odehraneImg.setImageResource( R.drawable.no_artwork )
        }
    }
}
