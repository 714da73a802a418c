/*
 * Adds an SVG path to Glide: SvgDecoder turns an InputStream into an SVG, and
 * SvgDrawableTranscoder then turns that SVG into a PictureDrawable.
 */
package dk.evbefen.obrovex.android.forms.glide

import android.content.Context
import android.graphics.drawable.PictureDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.module.GlideModule
import com.caverock.androidsvg.SVG

import java.io.InputStream

/**
 * Lets Glide load SVG icons as PictureDrawable. Found through the host manifest's meta-data
 * (name = this class, value = "GlideModule").
 */
@Suppress("DEPRECATION")
class SvgModule : GlideModule {
    /**
     * Glide's global options are left unchanged.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // A PictureDrawable request on a stream needs both registrations: the decoder for the
        // first step and the transcoder for the second.
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }
}
