// A stand-in for MultiSnapHelper of takusemba's multisnaprecyclerview (the AndroidX version), which no registry here serves.
package com.takusemba.multisnaprecyclerview

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** Snaps like LinearSnapHelper, moving at most [interval] items per fling. */
class MultiSnapHelper(private val interval: Int = 1) : LinearSnapHelper() {
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        val current = findSnapView(layoutManager)?.let { layoutManager.getPosition(it) } ?: return target
        return if (target == RecyclerView.NO_POSITION) target else target.coerceIn(current - interval, current + interval)
    }
}
