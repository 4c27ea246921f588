package cz.misarel.radiacz.ui.helper

/**
 * Holds the most recently played radio. radioId is 0 until one is set.
 */
object PlayInfo {
    // Last playing radio info
    var radioId = 0
    var radioName = ""
    var radioLogoUrl = ""
    var artistInfo = ""
}
