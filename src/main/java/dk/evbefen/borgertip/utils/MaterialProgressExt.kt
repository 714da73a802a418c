/*
 * Slides a MaterialProgressBar down from above its top edge while fading it in, and back up while
 * fading it out. Both run over the platform's medium animation time.
 */
package dk.evbefen.borgertip.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Functions relating to the MaterialProgressBar.
 *
 * The bar is moved just above its top position,
 * and can be animated into view, as well as away again.
 */

fun MaterialProgressBar.runTopAnimation() {
    // Setting y to minus the height puts the bar just above its parent's top, and animating
    // translationY to 0 brings it back to its layout position.
    y = -1f * this.height
    alpha = 0f

    // The animation is posted, so it starts after the current layout pass.
    this.post {
        this.animate()
            ?.translationY(0f)
            ?.alpha(1f)
            ?.setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    this@runTopAnimation.visibility = View.VISIBLE
                    super.onAnimationStart(animation)
                }
            })
            ?.start()
    }
}

fun MaterialProgressBar.hideTopAnimation() {
    this.animate()
        ?.alpha(0f)
        ?.translationY(-1f * this.height)
        ?.setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
        ?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The bar is set to GONE only after the animation ends, so it stays visible while
                // it slides out.
                this@hideTopAnimation.visibility = View.GONE
                super.onAnimationEnd(animation)
            }
        })
        ?.start()
}
