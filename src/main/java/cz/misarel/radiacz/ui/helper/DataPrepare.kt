/*
 * String cleanup helpers; each one passes its pattern to toRegex, so the patterns are regular
 * expressions rather than literal text.
 */
package cz.misarel.radiacz.ui.helper

import androidx.core.text.HtmlCompat

object DataPrepare {


    fun RemoveWhitespaceCharacters(string: String):String{
        var result = string.replace("\n".toRegex(), "")
        // Removes every run of whitespace, so "a b\tc" becomes "abc".
        result = result.replace("\\s+".toRegex(), "")
        return result
    }

    fun RemoveQuotationCharacters(string: String):String{
        return string.replace("\"".toRegex(), "")

    }
    /**
     * to_replace is treated as a regex, so characters such as "." or "(" act as pattern syntax,
     * not as literals.
     */
    fun ReplaceChar(string: String,to_replace: String,into: String):String{
        return string.replace(to_replace.toRegex(), into)

    }

    fun RemoveHtmlCharacters(string: String):String {
    var result = string.replace("\n".toRegex(),"")
    // Newlines are dropped before parsing; legacy mode then decodes entities and strips tags to
    // leave plain text.
    return HtmlCompat.fromHtml(result, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
    }

    fun RemoveEnd(string: String):String{
        return string.replace("\n".toRegex(), "")
    }
    fun RemoveMoreSpaces(string: String):String{
        // Collapses each whitespace run to one space, so "a  \n b" becomes "a b".
        return string.replace("\\s+".toRegex(), " ")
    }
}
