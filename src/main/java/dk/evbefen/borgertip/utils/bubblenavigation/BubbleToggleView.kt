package dk.evbefen.borgertip.utils.bubblenavigation

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * One item of a BubbleNavigationConstraintView; its children are the item's content.
 */
class BubbleToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
