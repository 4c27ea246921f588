package cz.misarel.radiacz.ui.helper

import androidx.core.text.HtmlCompat

object DataPrepare {


    fun RemoveFuckCharacters(string: String):String{
        var result = string.replace("\n".toRegex(), "")
        // \s+ also covers spaces and tabs, so "a b\n c" becomes "abc".
        result = result.replace("\\s+".toRegex(), "")
        return result
    }

    fun RemoveQuotationkCharacters(string: String):String{
        var result = string.replace("\"".toRegex(), "")
        return result

    }
    fun ReplaceChar(string: String,to_replace: String,into: String):String{
        // to_replace is treated as a regex, so characters such as . or ( act as patterns, not
        // literals.
        var result = string.replace(to_replace.toRegex(), into)
        return result

    }

    fun RemoveHtmlFuckCharacters(string: String):String {
    var result = string.replace("\n".toRegex(),"")
    // Newlines are dropped before parsing, so lines join with no space. Legacy mode turns tags and
    // entities into plain text.
    var result2 = HtmlCompat.fromHtml(result, HtmlCompat.FROM_HTML_MODE_LEGACY)
    return result2.toString()
    }

    fun RemoveEnd(string: String):String{
        var result = string.replace("\n".toRegex(), "")
        return result
    }
    fun RemoveMoreSpaces(string: String):String{
        // Each whitespace run collapses to one space. Leading and trailing spaces remain.
        var result = string.replace("\\s+".toRegex(), " ")
        return result
    }
}
