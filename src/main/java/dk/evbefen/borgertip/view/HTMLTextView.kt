/*
 * A TextView that parses whatever text is set on it as HTML and makes the resulting links
 * tappable. Every constructor installs a LinkMovementMethod, and the setText override sends each
 * value through Html.fromHtml before handing it to the base class.
 */
package dk.evbefen.borgertip.view

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView

class HTMLTextView : TextView {
    /**
     * Without this movement method, the URL spans made from anchor tags would show up but would
     * not respond to taps.
     */
    constructor(context: Context) : super(context) {
        movementMethod = LinkMovementMethod()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        movementMethod = LinkMovementMethod()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        movementMethod = LinkMovementMethod()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        movementMethod = LinkMovementMethod()
    }

    /**
     * The input is flattened with toString(), so any incoming spans are discarded. Only HTML
     * markup in the string produces styling. A null text clears the view.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        // VERSION_CODES.N is API 24, the level where the flags overload of fromHtml exists; here
        // it uses compact mode and honors CSS colors, and older devices fall back to the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.setText(Html.fromHtml((text ?: "").toString(), Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_OPTION_USE_CSS_COLORS), type)
        } else {
            super.setText(Html.fromHtml((text ?: "").toString()), type)
        }
    }
}
