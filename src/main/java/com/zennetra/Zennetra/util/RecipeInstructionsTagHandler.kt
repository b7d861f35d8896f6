/*
 * Turns list markup into indented plain text while Html.fromHtml parses: processCustomListTags
 * must first rename ul, ol and li to the custom names, and then this handler is passed to the
 * parser. The handler keeps state across calls, so one instance serves one parse. parent records
 * the kind of the latest list tag, index counts ordered items, and first alternates between an
 * element's opening and closing calls.
 */
package com.zennetra.Zennetra.util

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

class RecipeInstructionsTagHandler: Html.TagHandler {
    var first = true
    var index = 1
    var parent: String? = null
    /**
     * The opening flag is not read; first alternates instead, so an element's opening call writes
     * the marker and its closing call only resets first. Any list tag, opening or closing, resets
     * index to 1.
     */
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (tag == CUSTOM_UNORDERED_LIST) {
            parent = CUSTOM_UNORDERED_LIST
            index = 1
        } else if (tag == CUSTOM_ORDERED_LIST) {
            parent = CUSTOM_ORDERED_LIST
            index = 1
        }
        // A newline is added only when the output does not already end with one. Example: for
        // <ol><li>A</li><li>B</li></ol>, the first item appends "\n\t1. " to empty output, and the
        // second, after A, appends "\n\t2. ".
        if (tag == CUSTOM_LIST_ELEMENT) {
            val lastChar = if (output.length > 0) output[output.length - 1] else 0.toChar()
            if (parent == CUSTOM_UNORDERED_LIST) {
                if (first) {
                    if (lastChar == '\n') {
                        output.append("\t\u2022  ")
                    } else {
                        output.append("\n\t\u2022  ")
                    }
                    first = false
                } else {
                    first = true
                }
            } else {
                if (first) {
                    if (lastChar == '\n') {
                        output.append("\t" + index + ". ")
                    } else {
                        output.append("\n\t" + index + ". ")
                    }
                    first = false
                    index++
                } else {
                    first = true
                }
            }
        }
    }

    companion object {
        const val CUSTOM_UNORDERED_LIST = "drzu"
        const val CUSTOM_ORDERED_LIST = "drzo"
        const val CUSTOM_LIST_ELEMENT = "drzl"

        // Renames the standard list tags so they reach this tag handler
        @JvmStatic
        fun processCustomListTags(rawString: String?): String? {
            var s = rawString
            return if (s != null) {
                // Matching "<ul" without ">" keeps any attributes on the opening tag; a null input
                // is returned as null.
                s = s.replace("<ul", "<$CUSTOM_UNORDERED_LIST")
                s = s.replace("</ul>", "</$CUSTOM_UNORDERED_LIST>")
                s = s.replace("<ol", "<$CUSTOM_ORDERED_LIST")
                s = s.replace("</ol>", "</$CUSTOM_ORDERED_LIST>")
                s = s.replace("<li", "<$CUSTOM_LIST_ELEMENT")
                s = s.replace("</li>", "</$CUSTOM_LIST_ELEMENT>")
                s
            } else s
        }
    }
}
