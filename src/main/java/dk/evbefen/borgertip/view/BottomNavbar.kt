/*
 * A custom bottom bar that inflates its own layout and passes taps from a three-item bubble
 * navigation and from two left and right action groups to callbacks that the caller sets.
 * Selection state is kept in each child view's tag, which is true for the current item and false
 * for the others. The listeners read the tag of the item selected before to pick an entry
 * animation, and only then rewrite the tags. The action groups scale and fade their children
 * between an on state and an off state, and each branch fires its callback after its tags and
 * animations are set.
 */
package dk.evbefen.borgertip.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.utils.bubblenavigation.BubbleNavigationConstraintView
import dk.evbefen.borgertip.utils.bubblenavigation.BubbleToggleView

class BottomNavbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
     /**
      * Invoked for bubble position 0 and for a tap on the left action group.
      */
     var onLeftClicked: (() -> Unit)? = null
     /**
      * Invoked for bubble position 1 and for a tap on the right action group.
      */
     var onRightClicked: (() -> Unit)? = null
     /**
      * Invoked for bubble position 2.
      */
     var onProfileClicked: (() -> Unit)? = null
     /**
      * Invoked on every tap of the form image, with no change to selection or tags.
      */
     var onPlusClicked: (() -> Unit)? = null

    /**
     * Selected children show at full size and opacity, unselected ones at 80% size and half
     * opacity.
     */
    companion object {
        private const val SCALE_ON = 1f
        private const val SCALE_OFF = .8f
        private const val ALPHA_ON = 1f
        private const val ALPHA_OFF = .5f
    }

    init {
        // Turning clipping off lets scaled or translated children draw past their bounds and into
        // the padding.
        clipChildren = false
        clipToPadding = false

        // The layout is inflated with this view as its parent, so every findViewById below
        // searches its children.
        View.inflate(context, R.layout.bottom_navbar, this)

        // Only the right group starts dimmed, and no tag is set yet, so the first tap on either
        // group gets past its guard.
        animateScaleChange(findViewById(R.id.rightAction), SCALE_OFF, ALPHA_OFF);


        findViewById<BubbleNavigationConstraintView>(R.id.top_navigation_constraint)
            .setNavigationChangeListener { _, position ->
                when (position) {
                    // Tips fades in, then slides in from the right when my page or profile was
                    // selected before, and becomes the only item tagged true.
                    0 -> {
                        findViewById<BubbleToggleView>(R.id.c_item_tips)
                            .startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_anim))
                        if (findViewById<BubbleToggleView>(R.id.c_item_my_page).tag == true)
                            setRightAnimation(findViewById<BubbleToggleView>(R.id.c_item_tips))
                        if (findViewById<BubbleToggleView>(R.id.c_item_profile).tag == true)
                            setRightAnimation(findViewById<BubbleToggleView>(R.id.c_item_tips))

                        findViewById<BubbleToggleView>(R.id.c_item_profile).tag = false
                        findViewById<BubbleToggleView>(R.id.c_item_my_page).tag = false
                        findViewById<BubbleToggleView>(R.id.c_item_tips).tag = true

                        onLeftClicked?.invoke()
                    }
                    // My page plays left_to_right when coming from tips, and the slide from the
                    // right when coming from profile.
                    1 -> {
                        findViewById<BubbleToggleView>(R.id.c_item_my_page)
                            .startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_anim))
                        if (findViewById<BubbleToggleView>(R.id.c_item_tips).tag == true)
                            findViewById<BubbleToggleView>(R.id.c_item_my_page).startAnimation(
                                AnimationUtils.loadAnimation(
                                    context,
                                    R.anim.left_to_right
                                )
                            )

                        if (findViewById<BubbleToggleView>(R.id.c_item_profile).tag == true)
                            setRightAnimation(findViewById<BubbleToggleView>(R.id.c_item_my_page))

                        findViewById<BubbleToggleView>(R.id.c_item_profile).tag = false
                        findViewById<BubbleToggleView>(R.id.c_item_tips).tag = false
                        findViewById<BubbleToggleView>(R.id.c_item_my_page).tag = true

                        onRightClicked?.invoke()
                    }
                    // Profile plays left_to_right when either of the other items was selected
                    // before.
                    2 -> {
                        findViewById<BubbleToggleView>(R.id.c_item_profile)
                            .startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_anim))
                        if (findViewById<BubbleToggleView>(R.id.c_item_my_page).tag == true)
                            findViewById<BubbleToggleView>(R.id.c_item_profile).startAnimation(
                                AnimationUtils.loadAnimation(
                                    context,
                                    R.anim.left_to_right
                                )
                            )

                        if (findViewById<BubbleToggleView>(R.id.c_item_tips).tag == true)
                            findViewById<BubbleToggleView>(R.id.c_item_profile).startAnimation(
                                AnimationUtils.loadAnimation(
                                    context,
                                    R.anim.left_to_right
                                )
                            )

                        findViewById<BubbleToggleView>(R.id.c_item_my_page).tag = false
                        findViewById<BubbleToggleView>(R.id.c_item_tips).tag = false
                        findViewById<BubbleToggleView>(R.id.c_item_profile).tag = true

                        onProfileClicked?.invoke()
                    }
                }
            }


        // The tag guard makes a tap on the group that is already selected do nothing, so the
        // callback fires only when the selection changes.
        findViewById<LinearLayout>(R.id.rightAction).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.rightAction).tag == true)
                return@setOnClickListener

            findViewById<LinearLayout>(R.id.rightAction).tag = true
            findViewById<LinearLayout>(R.id.leftAction).tag = false
            animateScaleChange(findViewById(R.id.leftAction), SCALE_OFF, ALPHA_OFF);

            animateScaleChange(findViewById(R.id.rightAction), SCALE_ON, ALPHA_ON);

            onRightClicked?.invoke()
        }

        // This mirrors the right group: it swaps the tags, brightens the left children, dims the
        // right ones and notifies the caller.
        findViewById<LinearLayout>(R.id.leftAction).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.leftAction).tag == true)
                return@setOnClickListener

            findViewById<LinearLayout>(R.id.rightAction).tag = false
            findViewById<LinearLayout>(R.id.leftAction).tag = true
            animateScaleChange(findViewById(R.id.leftAction), SCALE_ON, ALPHA_ON);
            animateScaleChange(findViewById(R.id.rightAction), SCALE_OFF, ALPHA_OFF);
            onLeftClicked?.invoke()
        }
        findViewById<ImageView>(R.id.formAction).setOnClickListener {
            onPlusClicked?.invoke()
        }
    }

    /**
     * Builds a 150 ms slide from a positive X offset back to the view's laid-out place, and
     * fillAfter holds the view at the end. A view that is not yet measured (height 0) uses a third
     * of the navigation bar's width, so a 300 px bar gives 100 px; otherwise the offset is the
     * view's own width divided by 2.5, so 200 px gives 80 px.
     */
    private fun setRightAnimation(view: BubbleToggleView) {
        val anim = if(view.height == 0){
            TranslateAnimation(findViewById<BubbleNavigationConstraintView?>(R.id.top_navigation_constraint).height.let {findViewById<BubbleNavigationConstraintView?>(R.id.top_navigation_constraint).width/3.toFloat() }, 0f, 0f, 0f)
        }else {
            TranslateAnimation(view.width / 2.5f, 0f, 0f, 0f)
        }

        anim.apply {
            duration = 150
            fillAfter = true
        }

        view.startAnimation(anim)
    }

    /**
     * Animates each direct child rather than the group itself to the given scale on both axes and
     * the given alpha, using the animator's default duration.
     */
    private fun animateScaleChange(
        linearLayout: LinearLayout,
        scale: Float,
        alpha: Float
    ) {
        linearLayout.children.forEach {
            it.animate().apply {
                scaleX(scale)
                scaleY(scale)

                alpha(alpha)

                start()
            }
        }
    }

    /**
     * Applies the same child scale-and-fade animation to the children of a BubbleToggleView.
     */
    private fun animateScaleChange2(
        linearLayout: BubbleToggleView,
        scale: Float,
        alpha: Float
    ) {
        linearLayout.children.forEach {
            it.animate().apply {
                scaleX(scale)
                scaleY(scale)

                alpha(alpha)

                start()
            }
        }
    }
}
