/*
 * Turns a decoded SVG into a PictureDrawable for Glide by rendering it once into a Picture, with
 * no target size passed.
 */
package dk.evbefen.obrovex.android.forms.glide

import android.graphics.drawable.PictureDrawable

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable> {
        val svg = toTranscode.get()
        val picture = svg.renderToPicture()
        val drawable = PictureDrawable(picture)
        // SimpleResource only wraps the drawable, so recycling it frees nothing.
        return SimpleResource<PictureDrawable>(drawable)
    }
}
