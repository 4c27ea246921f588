/*
 * Turns each Program.OdehranListClass entry into a row showing its start time, artist, song and
 * length. Rows are inflated from program_list_item and filled by bind, one entry per position.
 */
package cz.misarel.radiacz.ui.program

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.misarel.radiacz.R

class ProgramFragmentAdapter(private val adapterList: List<Program.OdehranListClass>) :
RecyclerView.Adapter<ProgramFragmentAdapter.ProgramAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.program_list_item,parent,false)
        return ProgramAdapterViewHolder(view)
    }

    /**
     * There is one row per entry, and an empty list shows no rows.
     */
    override fun getItemCount() = adapterList.size

    override fun onBindViewHolder(holder: ProgramAdapterViewHolder, position: Int) {
        holder.bind(adapterList[position])
    }

    class ProgramAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each holder looks up its views once, so rebinding during scrolling only sets text.
         */
        private val programBeginText : TextView = view.findViewById(R.id.text_program_begin)
        private val programInterpretText : TextView = view.findViewById(R.id.text_program_artist)
        private val programSongText : TextView = view.findViewById(R.id.text_program_song)
        private val programLenText : TextView = view.findViewById(R.id.text_program_len)

        fun bind(program : Program.OdehranListClass){
            // Show only the time part of "date time"
            programBeginText.text = program.playedAt!!.split(" ")[1]
            programInterpretText.text = program.artist
            programSongText.text = program.song
            // playLength is shown as stored, without formatting.
            programLenText.text = program.playLength
        }
    }
}
