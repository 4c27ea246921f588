/*
 * Program is a singleton that downloads two XML feeds, a list of played songs and a program
 * schedule, and turns each into OdehranListClass rows kept in two lists. Callers first call
 * setProgramUrlSources, which stores both URLs, recounts how many of them contain "http" and
 * empties both lists; load() then clears the lists again and refills them through DownloadData and
 * an XmlPullParser walk. Both parsers gather element text into a map for the current Item and add
 * a row when that Item's end tag arrives. The getters hand out the live lists, so an adapter built
 * on odehrane holds the same list object that load() refills in place.
 */
package cz.misarel.radiacz.ui.program

import cz.misarel.radiacz.DownloadData
import cz.misarel.radiacz.ui.helper.DataPrepare
import org.xmlpull.v1.XmlPullParser
import java.util.Locale

//***********************************************************************************************************************
// Singleton class
object Program {

    /**
     * Holds 0, 1 or 2: one for each URL that passes the "http" check.
     */
    private var numOfProg: Int = 0 //** Number of type of program


    // def. datarecorder list
    data class OdehranListClass(
        val artist: String?,
        val song: String?,
        val playedAt: String?,
        val playLength: String?,
        val playNow: Int?,
        val images: HashMap<String, String>?
    )

    private var odehraneUrl: String = ""
    private var programUrl: String = ""

    // class list
    private val odehraneList: ArrayList<OdehranListClass> = ArrayList()
    private val programList: ArrayList<OdehranListClass> = ArrayList()

    //******************************************************************************************************************
    // get list of datarecorder
    val odehrane: ArrayList<OdehranListClass>
        get() = odehraneList
    /**
     * Like odehrane, this returns the internal list itself, not a copy, so callers see and can
     * change the rows load() adds.
     */
    val program: ArrayList<OdehranListClass>
        get() = programList
    val numberOfProgram: Int
        get() = numOfProg

    //******************************************************************************************************************
    // Load sources
    fun setProgramUrlSources(url_odehrane: String, url_program: String) {
        this.odehraneUrl = url_odehrane
        this.programUrl = url_program
        // Counting runs right after both URLs are stored; the lists are emptied so rows from the
        // old sources are not shown next to rows from the new ones.
        countNumberOfProgram()
        this.odehraneList.clear()
        this.programList.clear()
    }

    private fun countNumberOfProgram() {
        numOfProg = 0
        if (isProgramExist())
            ++numOfProg
        if (isOdehraneExist())
            ++numOfProg
    }

    fun isProgramExist(): Boolean {
        return this.programUrl.contains("http", true)
    }
    fun isOdehraneExist(): Boolean {
        return this.odehraneUrl.contains("http", true)
    }

    /**
     * A source whose URL has no "http", or whose download returns a null parser, leaves its list
     * empty after this call.
     */
    fun load() {
        this.odehraneList.clear()
        this.programList.clear()
        // Now, we need load program information
        loadOdehraneList(this.odehraneUrl)
        loadProgramList(this.programUrl)
    }

    //******************************************************************************************************************
    // XML PROGRAM LIST
    private fun loadProgramList(url: String) {
        if (url.contains("http", true)) {
            val parser =  DownloadData.downloadXmlFromUrl(url)
            if (parser != null)
                parseProgramList(parser)
        }
    }

    /**
     * playnow must be numeric or toInt() throws NumberFormatException; the images map is always
     * empty, so schedule rows never carry artwork.
     */
    fun addProgram(datalist: HashMap<String, String>?, playnow: String) {
        // Lets add current program to list
        val olc = OdehranListClass(
            datalist?.get("interpret"),
            datalist?.get("song"),
            datalist?.get("begin"),
            datalist?.get("length"),
            playnow.toInt(),
            HashMap<String,String>()
        )
        programList.add(olc)
    }
    private fun parseProgramList(parser: XmlPullParser) {

        var event: Int = parser.eventType
        var name: String?
        var dataList = HashMap<String, String>()
        // Stays "0" until the first Item start tag supplies a playNow attribute, which is then
        // kept until that Item ends.
        var playNow: String = "0"

        var text = ""

        while (event != XmlPullParser.END_DOCUMENT) {
            name = parser.name

            when(event) {
                XmlPullParser.START_TAG -> {
                    if (name == "Item") {
                        dataList = HashMap<String, String>() // Clear datalist
                        playNow = parser.getAttributeValue(null,"playNow")
                    }
                }
                // Only the latest text event is kept; it is read when the enclosing element's end
                // tag arrives.
                XmlPullParser.TEXT -> {
                    // Text inside XML element
                    text = parser.text
                }
                XmlPullParser.END_TAG -> {
                    // End of XML block
                    when(name) {
                        "interpret" -> {
                            val txt = DataPrepare.RemoveHtmlCharacters(text)
                            // The artist is stored upper-cased in the default locale, while the
                            // song keeps its case.
                            dataList["interpret"] = txt.uppercase(Locale.getDefault())
                        }
                        "song" -> {
                            val txt = DataPrepare.RemoveHtmlCharacters(text)
                            dataList["song"] = txt
                        }
                        "begin" -> {
                            dataList["begin"] = text
                        }
                        "length" -> {
                            dataList["length"] = text
                        }

                        "Item" -> {
                            // An element missing from this Item never enters the map, so the
                            // matching row field is null.
                            addProgram(dataList, playNow)
                        }
                    }
                    // Without this reset, an empty element such as <begin></begin> would store the
                    // previous element's text instead of "".
                    text = "" //* Clear this variable - maybe :-D
                }
            }
            // Need a final end document
            event = parser.next()
        }
    }

    //**************************************************************************************
    // XML DATARECORDER LIST
    private fun loadOdehraneList(url: String) {
        if (url.contains("http", true)) {
            val parser =  DownloadData.downloadXmlFromUrl(url)
            if (parser != null)
                parseOdehraneList(parser)
        }
    }

    /**
     * Played rows always get playNow 0, and images is stored as passed in.
     */
    fun addOdehrane(datalist: HashMap<String, String>?, images: HashMap<String, String>? ) {
        // Lets add current program to list
        val olc = OdehranListClass(
            datalist?.get("Artist"),
            datalist?.get("Song"),
            datalist?.get("PlayedAt"),
            datalist?.get("Length"), 0, images
        )
        odehraneList.add(olc)
    }

    private fun parseOdehraneList(parser: XmlPullParser) {

        var event: Int = parser.eventType
        var name: String?

        var dataList = HashMap<String, String>() // Simple data list
        var text = ""
        // Maps an Image's size attribute to its URL; imgSize carries the size from an Image start
        // tag to its end tag.
        var imgList = HashMap<String, String>()
        var imgSize = ""
        while (event != XmlPullParser.END_DOCUMENT) {
            name = parser.name

            when(event) {
                XmlPullParser.START_TAG -> {
                    when (name) {
                        "Item" -> {
                            dataList = HashMap<String, String>() // Clear datalist
                            imgList = HashMap<String, String>() // An Item without Images gets none
                        }
                        // Images also append HashMap
                        "Images" -> {
                            // A second Images block inside one Item starts a fresh map, so only
                            // the last block's images reach the row.
                            imgList = HashMap<String, String>()
                        }
                        "Image" -> {
                            imgSize = parser.getAttributeValue(null,"size")
                        }
                    }
                    // Clearing text at every start tag makes an Image with no text store "" rather
                    // than whitespace left over from before the tag.
                    text = ""
                }
                XmlPullParser.TEXT -> {
                    // Text inside XML element
                    text = parser.text
                }
                XmlPullParser.END_TAG -> {
                    // End of XML block
                    when(name) {
                        "Artist" -> {
                            val txt = DataPrepare.RemoveHtmlCharacters(text)
                            dataList["Artist"] = txt.uppercase(Locale.getDefault())
                        }
                        "Song" -> {
                            val txt = DataPrepare.RemoveHtmlCharacters(text)
                            dataList["Song"] = txt
                        }
                        "PlayedAt" -> {
                            dataList["PlayedAt"] = text
                        }
                        "Length" -> {
                            dataList["Length"] = text
                        }
                        "Image" -> {
                            val txt = DataPrepare.RemoveWhitespaceCharacters(text)
                            // Two Image elements with the same size overwrite each other, and the
                            // last one wins; the adapter only reads the "original" key.
                            imgList[imgSize] = txt
                        }
                        "Item" -> {
                            // The row gets its own copy, so later writes to imgList do not reach a
                            // row that has already been added.
                            addOdehrane(dataList, HashMap<String, String>(imgList))
                        }
                    }
                    text = "" //* Clear this variable - maybe :-D
                }
            }
            // Need a final end document
            event = parser.next()
        }
    }
}
