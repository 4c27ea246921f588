/*
 * Downloads a radio list XML into the app cache and parses it into RadioList. setContext and
 * setRadiolistFilename must be called before readXml or downloadData, because both lateinit fields
 * are read there and throw if unset. readXml downloads only when the cached file is missing or
 * checking it throws, and it always parses afterward. parseRadiaList loads the file into a string,
 * and parseRadiaCategory walks the pull events, filling RadioList. downloadXmlFromUrl is separate:
 * it hands back a parser over a live network stream.
 */
package cz.misarel.radiacz

import android.content.Context
import org.xml.sax.SAXException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.xml.parsers.ParserConfigurationException

@Suppress("NAME_SHADOWING")
object DownloadData {
    /**
     * Supplies cacheDir, where the list file is written and read.
     */
    private lateinit var context: Context
    val TAG = "DownloadData"
    private lateinit var radiolist_filename :String
    /**
     * readXml downloads from this URL; it stays empty until setRadioListUrl is called.
     */
    public var radio_list_url : String = ""


    fun setContext(con: Context) {
        context = con
    }



    fun setRadiolistFilename(name: String) {
        radiolist_filename = name
    }


    fun setRadioListUrl(_radio_list_url: String) {
        radio_list_url = _radio_list_url
        println("Download data form $radio_list_url")
    }

    fun printURL() {
        println("Download data form $radio_list_url")


    }


    fun getUrl(): String {
        return radio_list_url
    }




    fun downloadData(url: String) {
        doDownload(url)
    }

    fun downloadXmlFromUrl(urlPath: String): XmlPullParser? {


        // The URL is built outside the try, so a malformed string throws to the caller instead of
        // returning null.
        val url = java.net.URL(urlPath)
        try {
            val input = url.openStream()

            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)

            // The stream is not closed here, because the parser reads from it lazily and the
            // caller owns it. A null encoding lets the parser detect the encoding itself.
            parser.setInput(input, null)
            return parser
        } catch (e: Exception ) {
            e.printStackTrace()

        }
        return null

    }


    // Downloads the file at urlPath into the cache directory
    private fun doDownload(urlPath: String) {


        val url = java.net.URL(urlPath)
        try {
            val xmlData = url.openStream()
            val outputStream = FileOutputStream(File(context.cacheDir, radiolist_filename))

            // The loop copies 8 KB at a time until read returns -1 at end of stream.
            val data = ByteArray(8192)
            xmlData.use { input ->
                outputStream.use { output ->
                    var count: Int

                    while (input.read(data).also { count = it } > 0) {
                        output.write(data, 0, count)
                    }
                    output.flush()
                    output.close()
                }
            }
            xmlData.close()
            outputStream.flush()
            outputStream.close()

        } catch (e: Exception) {
            e.printStackTrace()
            // A download cut short leaves no partial list to be reused as the cached one.
            File(context.cacheDir, radiolist_filename).delete()
        }
    }


    fun readXml() {

        try{

            val fileRead =File(context.cacheDir, radiolist_filename)
            // An existing cached file is kept whatever its age; only a missing file starts a
            // download.
            if (fileRead.exists()) {
                var dateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
               dateFormat.format(fileRead.lastModified())
                var timeDiff = (Date().time - fileRead.lastModified())
                val scale = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS)
                dateFormat.format(Date())
            }else {
                downloadData(radio_list_url)
            }

        }
        catch (e: Exception) {
            e.printStackTrace()
            // Any failure while checking the cache also falls back to a fresh download.
            downloadData(radio_list_url)
        }

        // Parsing runs even if the download failed. With no file, parseRadiaList does nothing and
        // RadioList keeps its previous contents.
        parseRadiaList()
    }

    private fun parseRadiaList() {
        try{

            val fileRead =File(context.cacheDir, radiolist_filename)
            if (fileRead.exists()) {

                // The whole file is read into memory, so the parser works from a string rather
                // than a stream.
                val xmlContent = fileRead.readText()

                val factory = XmlPullParserFactory.newInstance()
                val parser = factory.newPullParser()

                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)

                parser.setInput(StringReader(xmlContent))
                parseRadiaCategory(parser)
            }


        }
        catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
        } catch (e: SAXException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            // A non-numeric category_id, id or listened value ends up here through toInt. By then
            // clearAll has run, so RadioList holds only the entries added before the bad value.
            e.printStackTrace()
        }

    }

    /**
     * Remembers the latest text event and, on each end tag, stores it into the current category or
     * radio map. A completed category or radio is pushed into RadioList when its own end tag
     * arrives.
     */
    private fun parseRadiaCategory(parser: XmlPullParser) {
        var eventType = parser.eventType
        var text = ""
        var category = HashMap<String, String>()
        var radio = HashMap<String, String>()
        // Clearing first makes RadioList reflect only this file.
        RadioList.clearAll()
        // Carries the last category_id seen to every radio that ends after it, whether or not the
        // radio is nested inside that category. A radio seen before any category_id gets "0".
        var category_id = "0"
        // Set true only at a radio start tag, so a name inside a category or streams element does
        // not overwrite the radio's name.
        var isInRadioSection = false

        while (eventType != XmlPullParser.END_DOCUMENT) {
            val tagName = parser.name

            if (eventType == XmlPullParser.START_TAG) {
                when (tagName) {
                    "category" -> {
                        category = HashMap()
                        isInRadioSection = false
                    }
                    "radio" -> {
                        radio = HashMap()
                        isInRadioSection = true
                    }
                    "streams" -> isInRadioSection = false
                }
            } else if (eventType == XmlPullParser.TEXT) {
                text = parser.text
            } else if (eventType == XmlPullParser.END_TAG) {
                when (tagName) {
                    "category" -> {
                        // We finished reading a category, store it in the categoryList
                        val title = category["title"]
                        val category_image = category["category_image"]
                        // A missing key yields null, but a non-numeric value throws
                        // NumberFormatException.
                        val cat_id = category["category_id"]?.toInt()
                        RadioList.addCategory(title, category_image, cat_id)

                    }
                    "radio" -> {
                        // For example, after <category_id>3</category_id>, each later radio is
                        // tagged "3" until another category_id appears.
                        radio["category_id"] = category_id
                        RadioList.addRadio(radio) // Add the completed radio object to RadioList
                    }
                    "category_id" -> {
                        // Keep track of the last category_id
                        category_id = text
                        // Add category_id to the current category
                        category["category_id"] = text
                    }
                    "category_image" -> category["category_image"] = text
                    "title" -> category["title"] = text
                    "id" -> radio["id"] = text
                    "name" -> {
                        // Only names inside a radio section belong to the radio
                        if (isInRadioSection) {
                            radio["name"] = text
                        }
                    }
                    "logo" -> radio["logo_png"] = text
                    "xmllink" -> radio["detail"] = text
                    "listened" -> radio["listened"] = text
                }
                // Resetting after every end tag makes an empty element such as <logo/> store ""
                // instead of the previous element's text.
                text = ""
            }

            eventType = parser.next()
        }
    }

}
