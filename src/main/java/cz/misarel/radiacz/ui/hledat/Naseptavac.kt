/*
 * Downloads an XML suggestion list, turns each phrase element into its text plus a list of station
 * strings, and stores these in one shared in-memory list that text queries then search. Call load
 * before getAlternatives, and note that each load adds to the results of earlier loads.
 */
package cz.misarel.radiacz.ui.hledat

import cz.misarel.radiacz.DownloadData
import cz.misarel.radiacz.ui.helper.DataPrepare
import org.xmlpull.v1.XmlPullParser

object Naseptavac {
    private val alternativy = ArrayList<NaseptavacClass>()

    data class NaseptavacClass(val name: String?, val stations: List<String>?)

    fun load(url: String) {
        // Only URLs containing "http" in any letter case are fetched; any other URL, or a failed
        // download, leaves the list as it was.
        if (url.contains("http", true)) {
            val data = DownloadData.downloadXmlFromUrl(url)
            if (data != null)
                parseNaseptavac(data)
        }
    }

    /**
     * Matching ignores case and checks for a substring, so "rad" matches a phrase "Radio" and
     * returns all its stations, joined across matching phrases in load order.
     */
    fun getAlternatives(text: String): List<String> {
        val hits = ArrayList<String>()
        alternativy.filter {
            it.name!!.contains(text, true)
        }.forEach {
            if (it.stations != null) hits.addAll(it.stations)
        }
        return hits
    }

    private fun addNaseptavac(phrase: HashMap<String, String>?, alternatives: List<String>) {
        alternativy.add(NaseptavacClass(phrase?.get("text"), alternatives))
    }

    private fun parseNaseptavac(parser: XmlPullParser) {
        var eventType = parser.eventType
        var naseptavac = HashMap<String, String>()
        var alternatives = ArrayList<String>()
        var text = ""
        while (eventType != XmlPullParser.END_DOCUMENT) {
            val name = parser.name
            when (eventType) {
                XmlPullParser.START_TAG -> when (name) {
                    "phrase" -> {
                        naseptavac = HashMap()
                        alternatives.clear()
                    }
                }
                XmlPullParser.END_TAG -> {
                    when (name) {
                        "phrase" -> {
                            // A copy is stored because the alternatives buffer is cleared and
                            // reused for the next phrase.
                            addNaseptavac(naseptavac, alternatives.toMutableList())
                        }
                        "station" -> {
                            alternatives.add(text)
                        }
                        "text" -> {
                            naseptavac["text"] = DataPrepare.RemoveHtmlCharacters(text)
                        }
                    }
                    // Resetting after each end tag keeps text from one tag from carrying into the
                    // next tag.
                    text = ""
                }
                XmlPullParser.TEXT -> {
                    text = parser.text
                }
            }
            eventType = parser.next()
        }
    }
}
