/*
 * A ConstraintLayout that turns its BubbleToggleView children into a tab bar by giving each a
 * click listener.
 */
package dk.evbefen.borgertip.utils.bubblenavigation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Reports a tap on any of its BubbleToggleView children with the child's position among them.
 */
class BubbleNavigationConstraintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Positions count only BubbleToggleView children, in child order: with children [text, toggle,
     * toggle], the toggles get 0 and 1. Children added later get no listener, and calling this
     * again replaces the earlier listeners.
     */
    fun setNavigationChangeListener(listener: (view: View, position: Int) -> Unit) {
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<BubbleToggleView>()
            .forEachIndexed { position, item -> item.setOnClickListener { listener(it, position) } }
    }
}
