// A stand-in for CircularProgressButton of the br.com.simplepass loading-button library, which no registry here serves.
package br.com.simplepass.loadingbutton.customViews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CircularProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    private var idleText: CharSequence? = null

    /** Shows the progress state: disabled, with its text replaced. */
    fun startAnimation(onAnimationEndListener: () -> Unit = {}) {
        if (idleText == null) idleText = text
        isEnabled = false
        text = "…"
        // Called at once in this stub, unlike the library, which calls it when its morph animation
        // ends.
        onAnimationEndListener()
    }

    fun doneLoadingAnimation(fillColor: Int, bitmap: Bitmap) {
        text = null
        setCompoundDrawablesWithIntrinsicBounds(BitmapDrawable(resources, bitmap).apply { setTint(fillColor) }, null, null, null)
    }

    fun revertAnimation() {
        idleText?.let { text = it }
        idleText = null
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        isEnabled = true
    }
}
