/*
 * Rasterizes a Drawable at its intrinsic size into an ARGB_8888 bitmap.
 */
package dk.evbefen.borgertip.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Draws this <code>Drawable</code> into a new <code>Bitmap</code> of its intrinsic size
 */
fun Drawable.getBitmap(): Bitmap {
    // Below Lollipop the drawable is wrapped and mutated, so drawing it does not change state
    // shared with other users of the same resource.
    val drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        DrawableCompat.wrap(this).mutate()
    } else {
        this
    }

    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight,
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(bitmap)
    // The bounds must match the canvas, or the drawable draws at whatever bounds it already had.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}
