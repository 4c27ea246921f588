/*
 * Downloads an XML station description and copies its now-playing, playlist, program and link
 * text, plus a list of streams, into state shared through this singleton. fetchDetail opens a pull
 * parser through downloadXmlFromUrl, then parseData walks the parser's events and fills the fields
 * and the stream list. The getStream overloads only read that list, so they return useful data
 * only after fetchDetail has run. The four string fields are not reset between fetches, so a
 * document without one of those tags leaves the earlier value in place.
 */
package cz.misarel.radiacz.ui.helper

import java.net.URL
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object StationDetail {

    data class Detail(var name: String?, var img_url: String?, val link: String?)

    /**
     * One stream entry; a field is null when its element was missing inside that stream.
     */
    data class Streams(var type: String?, var bitrate: Int?, var url: String?)

    /**
     * Cleared at the start of every parse, so it holds only streams of the latest document, up to
     * where parsing stopped.
     */
    private val streamList = mutableListOf<Streams>()

    /**
     * Receives the text of the nowplay element, not an element named after this field.
     */
    var url_detail = ""
    var program = ""
    var playlist = ""
    var link = ""

    fun fetchDetail(detailurl: String) {

        // An empty URL skips the fetch entirely, so all earlier state stays as it was.
        if (detailurl.isNotEmpty()) {
            val parser = downloadXmlFromUrl(detailurl)
            // A read error while parsing is logged, as a failed setup is.
            try {
                if (parser != null)
                    parseData(parser)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Opens the given URL and returns a pull parser reading its content,
    // or null if setting up the stream or the parser fails.
    private fun downloadXmlFromUrl(urlString: String): XmlPullParser? {
        try {
            val url = URL(urlString)
            val input = url.openStream()
            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            parser.setInput(input, null)

            return parser
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    private fun parseData(parser: XmlPullParser) {

        var eventType = parser.eventType

        // Replaced with a fresh map at each streams or stream start tag, so values from one stream
        // never leak into the next.
        var stream = mutableMapOf<String, String>()
        var text = ""

        streamList.clear()

        while (eventType != XmlPullParser.END_DOCUMENT) {

            // Null for TEXT events; the name is only read in the tag branches.
            val tag = parser.name

            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when (tag) {
                        "streams", "stream" -> stream = mutableMapOf()
                    }
                }

                XmlPullParser.TEXT -> {

                    // An element's content is kept here and stored only when its end tag arrives.
                    text = parser.text
                }

                XmlPullParser.END_TAG -> {

                    when (tag) {
                        "url" -> stream["url"] = text
                        "type" -> stream["type"] = text
                        "bitrate" -> stream["bitrate"] = text
                        "nowplay" -> url_detail = text
                        "playlist" -> playlist = text
                        "program" -> program = text
                        "link" -> link = text
                        "stream" -> {
                            // A bitrate such as "128" becomes 128; non-numeric text throws
                            // NumberFormatException, which ends the parse in fetchDetail's catch
                            // and keeps the streams added so far.
                            streamList.add(
                                Streams(
                                    stream["type"],
                                    stream["bitrate"]?.toInt(),
                                    stream["url"]
                                )
                            )
                        }
                    }
                    // Reset after every end tag, so an element with no content never picks up the
                    // text of an earlier element.
                    text = ""
                }
            }

            eventType = parser.next()
        }

    }

    fun getStream(): List<Streams> {

        // Returns a copy, so a later parse does not change a list that a caller already holds.
        return streamList.toMutableList()
    }

    fun getStream(type: String, bitrate: Int): String? {

        // Returns the URL of the first stream whose type and bitrate match exactly; for example
        // ("mp3", 128) matches an mp3 stream at 128 but not one at 192, and gives null when
        // nothing matches.
        return streamList.find { it.type == type && it.bitrate == bitrate }?.url
    }
}
