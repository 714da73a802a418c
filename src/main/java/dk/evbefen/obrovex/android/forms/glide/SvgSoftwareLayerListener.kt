/*
 * Glide listener for PictureDrawable loads that puts the target view on a software layer when an
 * image arrives and removes the layer when loading fails. Both callbacks cast the target to
 * ImageViewTarget, so any other target type throws ClassCastException.
 */
package dk.evbefen.obrovex.android.forms.glide

import android.graphics.drawable.PictureDrawable
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

class SvgSoftwareLayerListener : RequestListener<PictureDrawable> {
    override fun onResourceReady(
        resource: PictureDrawable?,
        model: Any?,
        target: Target<PictureDrawable>,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        (target as ImageViewTarget<*>)
                .view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Returning false lets Glide go on to set the drawable on the target itself.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<PictureDrawable>,
        isFirstResource: Boolean
    ): Boolean {

        (target as ImageViewTarget<*>)
                .view.setLayerType(View.LAYER_TYPE_NONE, null)
        // Returning false lets the target still run its own failure handling, such as showing an
        // error placeholder.
        return false
    }
}
