/*
 * A NestedScrollView that can limit its own height: the constructors that receive XML attributes
 * read android:maxHeight into maxHeight, and onMeasure turns a positive value into an AT_MOST
 * height spec. Setting maxHeight from code takes effect on the next measure pass.
 */
package dk.evbefen.obrovex.android.forms.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import dk.evbefen.obrovex.android.forms.R

class MaxHeightNestedScrollView : NestedScrollView {
    /**
     * -1 means no cap, and so does 0, the XML default, since onMeasure only applies values above
     * zero.
     */
    var maxHeight: Int = -1
    public constructor(context: Context) : super(context)
    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        getDefAttrs(attrs)
    }
    public constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        getDefAttrs(attrs)
    }

    /**
     * The cap replaces the parent's spec instead of combining with it. For example, with maxHeight
     * 400, content 900 px tall measures at 400 and content 250 px tall measures at 250.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A positive maxHeight caps the measured height; otherwise the parent's spec is used.
        super.onMeasure(
            widthMeasureSpec,
            if (maxHeight > 0) MeasureSpec.makeMeasureSpec(
                maxHeight,
                MeasureSpec.AT_MOST
            ) else heightMeasureSpec
        )
    }

    private fun getDefAttrs(attrs: AttributeSet?) {
        // Without attributes maxHeight stays at -1.
        attrs ?: return

        context.obtainStyledAttributes(
            attrs,
            R.styleable.MaxHeightNestedScrollView,
        )?.apply {

            // A missing attribute gives 0, which leaves the height uncapped.
            maxHeight = getDimensionPixelSize(
                R.styleable.MaxHeightNestedScrollView_android_maxHeight,
                0
            )
            recycle()
        }
    }
}
