package dk.evbefen.borgertip.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.URLSpan
import android.widget.TextView

/**
 * Turns the TextView's whole current text into one link that points at that same text, drawn in
 * black.
 */
fun TextView.setUrlSpannable() {
    SpannableString(text).apply {
        setSpan(URLSpan(text.toString()), 0, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        text = this
        setLinkTextColor(Color.BLACK)
    }
}
