/*
 * A list item for one form, shown through FlexibleAdapter in the form_item layout.
 * createViewHolder binds the inflated view once, and bindViewHolder pushes the FormItemModel into
 * that binding on every bind, then deals with the form's icon. The icon is an SVG loaded by Glide
 * as a PictureDrawable into main_icon, while the formIcon placeholder's visibility follows the
 * load result. Two items are equal when their attributeIDs match.
 */
package dk.evbefen.borgertip.form

import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import dk.evbefen.borgertip.BR
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.databinding.FormItemBinding
import dk.evbefen.obrovex.android.forms.glide.SvgSoftwareLayerListener
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class FormAdapter(val item: FormItemModel) :
    AbstractFlexibleItem<FormAdapter.ViewHolder>() {

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder {
        val binding: FormItemBinding = FormItemBinding.bind(view)
        return ViewHolder(binding, view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Both the data binding and the icon handling are skipped when the holder is null.
        holder?.bind(this.item)
        holder?.let {
          val view = it.itemView
            // With no icon URI the formIcon placeholder is shown, and main_icon is cleared of a
            // recycled row's icon or load. Otherwise the SVG goes into main_icon, and the load
            // result decides the placeholder.
            if(item.iconUri.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.formIcon).visibility = View.VISIBLE
                Glide.with(view.context).clear(view.findViewById<ImageView>(R.id.main_icon))
            }
            else{
                // SvgSoftwareLayerListener is added before the listener that controls the
                // placeholder.
                Glide.with(view.context)
                    .`as`(PictureDrawable::class.java)
                    .load(item.iconUri)
                    .addListener(SvgSoftwareLayerListener())
                    .addListener(object : RequestListener<PictureDrawable>{

                        // Returning false leaves the failure for Glide to handle on the target as
                        // usual, while the placeholder is shown.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<PictureDrawable>?, isFirstResource: Boolean): Boolean {
                            view.findViewById<ImageView>(R.id.formIcon).visibility = View.VISIBLE
                            return false
                        }

                        override fun onResourceReady(resource: PictureDrawable?, model: Any?, target: Target<PictureDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // INVISIBLE hides the placeholder but keeps its space in the layout.
                            // Returning false lets Glide still put the drawable into main_icon.
                            view.findViewById<ImageView>(R.id.formIcon).visibility = View.INVISIBLE
                            return false
                        }

                    }).centerCrop()
                    .into(view.findViewById<ImageView>(R.id.main_icon))
            }
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.form_item
    }

    /**
     * Only attributeID is compared, so two items whose version or name differ still count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is FormAdapter) {
            other.item.attributeID == this.item.attributeID
        } else false
    }

    class ViewHolder(
        private val binding: FormItemBinding,
        view: View,
        adapter: FlexibleAdapter<out IFlexible<*>?>
    ) : FlexibleViewHolder(view, adapter) {
        /**
         * executePendingBindings applies the new model right away, so a recycled row shows the new
         * form's values at once instead of on a later frame.
         */
        fun bind(formModel: FormItemModel) {
            binding.setVariable(BR.form, formModel)
            binding.executePendingBindings()
        }
    }
}
