/*
 * Downloads an XML track-detail document from a URL, pulls out the artist, song and image URLs
 * keyed by size, and publishes them as a PlayingInfo through LiveData. fetchDetail gets a parser
 * from downloadXmlFromUrl and hands it to parseData. parseData resets the shared state of this
 * singleton before filling it, so each parse replaces the previous track. The same values are kept
 * in the private fields and imagesList as well as in playingInfo. Errors are printed and
 * swallowed, and the LiveData keeps its last posted value.
 */
package cz.misarel.radiacz.ui.helper

import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.net.URL
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object NowPlay {
    private var artist: String = ""
    private var song: String = ""
    var playingInfo = PlayingInfo()
    /**
     * Updated only through postValue, which can be called from any thread, so fetchDetail can run
     * off the main thread.
     */
    val playingInfoLiveData = MutableLiveData<PlayingInfo>()
    var imagesList: HashMap<String, String>? = HashMap()
    
    fun clearLists() {
        imagesList!!.clear()
        playingInfo.imagesList.clear()
    }

    fun fetchDetail(detailurl: String) {

       // An empty URL skips the fetch, so nothing is posted.
       if (detailurl.isNotEmpty()) {
            try {
                val xpp: XmlPullParser? = downloadXmlFromUrl(detailurl)
                if (xpp!= null){
                    parseData(xpp)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private fun downloadXmlFromUrl(urlPath: String): XmlPullParser? {
        // The URL is built outside the try, so a malformed address throws up to fetchDetail, whose
        // catch prints it.
        val url = URL(urlPath)
        try {
            val input = url.openStream()

            val parserFactory = XmlPullParserFactory.newInstance()
            val xpp = parserFactory.newPullParser()
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            // A null encoding lets the parser work out the encoding from the document itself.
            xpp.setInput(input, null)

            return xpp
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun parseData(xpp: XmlPullParser) {
        var eventType = xpp.eventType
        var name: String?
        var content: String = ""

        // reset the current track info and image lists
        artist = ""
        song = ""
        imagesList!!.clear()
        // A fresh instance is used so the object posted last time is not changed while observers
        // still hold it.
        playingInfo = PlayingInfo()
        playingInfo.imagesList.clear()
        var imagesize: String = ""

        while (eventType != XmlPullParser.END_DOCUMENT) {
            name = xpp.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (name == "Image") {
                        // The size is kept until the matching Image end tag, where it becomes the
                        // map key.
                        imagesize = xpp.getAttributeValue(null, "size")
                    }
                }
                // Only the last text event before an end tag is kept, so for <Song>Foo</Song> the
                // content is "Foo" when Song closes.
                XmlPullParser.TEXT -> content = xpp.text
                XmlPullParser.END_TAG -> {
                    when(name){
                        "Artist" -> {
                            artist = DataPrepare.RemoveHtmlCharacters(content).uppercase(Locale.getDefault())
                            playingInfo.interpret = DataPrepare.RemoveHtmlCharacters(content).uppercase(Locale.getDefault())
                        }
                        "Song" -> {
                            song = DataPrepare.RemoveHtmlCharacters(content)
                            playingInfo.song = DataPrepare.RemoveHtmlCharacters(content)
                        }
                        "Image" -> {
                            // Images with the same size overwrite each other, so the last one
                            // wins.
                            imagesList!![imagesize] = DataPrepare.RemoveWhitespaceCharacters(content)
                            playingInfo.imagesList[imagesize] = DataPrepare.RemoveWhitespaceCharacters(content)
                        }
                    }
                    // Clearing after every end tag stops a closed tag's text from leaking into a
                    // later tag that has no text.
                    content = ""
                }
            }
            eventType = xpp.next()
        }
        // Posted once, after END_DOCUMENT, so a parse that throws part-way never reaches
        // observers.
        playingInfoLiveData.postValue(playingInfo)
    }

    data class PlayingInfo(var interpret: String = "", var song: String = "", var imagesList:HashMap<String, String> = HashMap()) {
        /**
         * Two infos are equal when the performer, the song and every size-to-URL image entry
         * match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (javaClass != other?.javaClass) return false

            other as PlayingInfo

            if (interpret != other.interpret) return false
            if (song != other.song) return false
            if (imagesList != other.imagesList) return false

            return true
        }

        /**
         * Combines the same three fields as equals with the factor 31, so equal infos give equal
         * hashes.
         */
        override fun hashCode(): Int {
            var result = interpret.hashCode()
            result = 31 * result + song.hashCode()
            result = 31 * result + imagesList.hashCode()
            return result
        }
    }

}
