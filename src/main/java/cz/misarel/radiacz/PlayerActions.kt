package cz.misarel.radiacz

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import cz.misarel.radiacz.ui.helper.NowPlay
import cz.misarel.radiacz.ui.helper.PlayInfo
import cz.misarel.radiacz.ui.helper.StationDetail
import cz.misarel.radiacz.ui.program.Program
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The play action for a picked radio: off the main thread it fetches the station detail, hands its
 * played-songs and program URLs to Program and fetches now-playing; then the streams go to the
 * player.
 */
fun radioDetailAction(activity: MainActivity, scope: CoroutineScope, radio: RadioList.RadiosListClass): () -> Unit = {
    scope.launch {
        withContext(Dispatchers.IO) {
            StationDetail.fetchDetail(radio.detail.orEmpty())
            Program.setProgramUrlSources(StationDetail.playlist, StationDetail.program)
            NowPlay.fetchDetail(StationDetail.url_detail)
        }
        activity.playUrlLiveData.value = StationDetail.getStream()
    }
}

/**
 * Shows the artist, song and artwork now playing on the radio; an observer left from an earlier
 * radio does nothing.
 */
fun playingInfoObserver(activity: MainActivity, radio: RadioList.RadiosListClass) = Observer<NowPlay.PlayingInfo> { info ->
    if (PlayInfo.radioId != radio.id) return@Observer
    PlayInfo.artistInfo = info.interpret
    activity.tvExpandInterpretName.text = info.interpret
    activity.tvExpandSongName.text = info.song
    activity.tvExpandInterpretName.visibility = View.VISIBLE
    activity.tvExpandSongName.visibility = View.VISIBLE
    activity.findViewById<TextView>(R.id.text_collapsed_songname).text =
        if (info.song.isEmpty()) info.interpret else "${info.interpret} - ${info.song}"
    val artwork = activity.findViewById<ImageView>(R.id.img_interpret)
    val url = info.imagesList["original"]
    if (url != null && url.contains("http", true)) {
        Glide.with(activity).load(Uri.parse(url)).error(R.drawable.no_artwork).into(artwork)
    } else {
        artwork.setImageResource(R.drawable.no_artwork)
    }
}

/**
 * The heart shows whether the playing radio is a favourite.
 */
fun favoriteObserver(imageView: ImageView) = Observer<Boolean> { favourite ->
    imageView.setImageResource(if (favourite) R.drawable.ic_oblibene_on else R.drawable.ic_oblibene_off)
}
