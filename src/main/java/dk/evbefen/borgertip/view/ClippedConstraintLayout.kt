/*
 * A ConstraintLayout that clips its own drawing to a rounded rectangle over the canvas's current
 * clip bounds. The corner radius is read once, from the attachmentRadius dimension.
 */
package dk.evbefen.borgertip.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import dk.evbefen.borgertip.R

class ClippedConstraintLayout : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val clipPath = Path()
    private val radius = resources.getDimension(R.dimen.attachmentRadius)
    override fun onDraw(canvas: Canvas) {
        // The single Path is reset and rebuilt on every draw, so the rounded shape follows the
        // current bounds without allocating a new path.
        clipPath.reset()
        clipPath.addRoundRect(RectF(canvas.clipBounds), radius, radius, Path.Direction.CW)
        // Clipping before super.onDraw cuts the layout's own drawing to the rounded shape.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
    }
}
