/*
 * Plain holder for one audio item's data string, title, album and artist, all set through the
 * constructor.
 */
package cz.misarel.radiacz.ui.helper

class Audio {

    var data = ""
    var title = ""
    var album = ""
    var artist = ""

    constructor(
        data: String,
        title: String,
        album: String,
        artist: String
    ) {
        this.data = data
        this.title = title
        this.album = album
        this.artist = artist
    }
}
