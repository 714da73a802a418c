/*
 * Renders one row of a FlexibleAdapter menu list from an immutable MenuAdapterItem. When a row is
 * bound, Glide loads an optional icon, the title or search text is set, and the title, divider,
 * icon and next arrow are colored. The coloring depends on whether the row is a checkbox and
 * whether it is selected. Selected rows use the color resource id stored under "primary_color" in
 * AppPrefrences, and unselected rows use fixed menu colors. Items compare by title alone, so the
 * title also serves as the row's identity.
 */
package dk.evbefen.obrovex.android.forms.adapter.ui.menudialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.PictureDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.glide.SvgSoftwareLayerListener

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import kotlinx.android.synthetic.main.menu_item.view.*

class MenuItemAdapter(val itemData: MenuAdapterItem) : AbstractFlexibleItem<MenuItemAdapter.ViewHolder>() {
    // Only the title counts here. Two items with the same title are equal even if their icon,
    // selection or flags differ; hashCode below uses the same field so the two stay consistent.
    override fun equals(other: Any?): Boolean = if (other is MenuItemAdapter) itemData.title == other.itemData.title else false
    override fun hashCode() = itemData.title.hashCode()
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // A null holder or view makes the whole bind a no-op.
        holder?.itemView?.let { itemView ->
            if (itemData.imageURL.isNullOrBlank()) {
                // With no usable URL the icon stays hidden, although the checkbox branch further
                // down can still make it visible.
                itemView.menuItemIcon.visibility = View.INVISIBLE
            } else {
                // Hidden until the image has loaded
                itemView.menuItemIcon.visibility = View.INVISIBLE
                // Glide decodes the URL into a PictureDrawable and shows it in menuItemIcon; the
                // listener below toggles visibility once the request finishes.
                Glide.with(itemView.context)
                    .`as`(PictureDrawable::class.java)
                    .load(itemData.imageURL)
                    .addListener(object : RequestListener<PictureDrawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<PictureDrawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves failure handling to Glide, so the target
                            // still gets its normal failure callback.
                            itemView.menuItemIcon.visibility = View.INVISIBLE
                            return false
                        }

                        override fun onResourceReady(
                            resource: PictureDrawable?,
                            model: Any?,
                            target: Target<PictureDrawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide go on to set the drawable into the
                            // ImageView itself.
                            itemView.menuItemIcon.visibility = View.VISIBLE
                            return false
                        }
                    }
                    )
                    .addListener(SvgSoftwareLayerListener())
                    .into(itemView.menuItemIcon)
            }
            // Search text replaces the title only when both conditions hold. For example,
            // isSearchDropdown=true with text="Oslo" shows "Oslo", while the same item with
            // text=null shows its title.
            itemView.menuItemTitle.text = if (!(itemData.isSearchDropdown && itemData.text != null)) itemData.title else (itemData.text)
            Log.e("Attribute", "====" + itemData.title)
            if (itemData.text != null) {
                if (itemData.isSearchDropdown) {
                    // This runs on every bind of such a row, keyed by title, not only on the first
                    // display.
                    FormFragment.saveSearchText(itemData.title, itemData.text!!)
                }
            }
            if (itemData.isCheckbox) {
                // A checkbox row always shows the marked checkbox drawable; visibility and tint
                // alone tell selected from unselected.
                itemView.menuItemIcon.setImageResource(R.drawable.ic_checkbox_marked)
                if (itemData.isSelected) {
                    // The preference value is used as a color resource id and resolved through
                    // resources, in the same way as the R.color ids in the else branch.
                    itemView.menuItemTitle.setTextColor(holder.itemView.context.resources.getColor(AppPrefrences(holder.itemView.context).getIntValue("primary_color")))
                    itemView.diveder.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, AppPrefrences(holder.itemView.context).getIntValue("primary_color")))
                    itemView.menuItemIcon.visibility = View.VISIBLE
                    setColorFilter(itemView.menuItemIcon, holder.itemView.context, AppPrefrences(holder.itemView.context).getIntValue("primary_color"))

                } else {
                    itemView.menuItemTitle.setTextColor(holder.itemView.context.resources.getColor(R.color.menu_text_color))
                    itemView.diveder.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.menu_divider_color))
                    itemView.menuItemIcon.visibility = View.INVISIBLE
                    setColorFilter(itemView.menuItemIcon, holder.itemView.context, R.color.menu_text_color)
                }
            } else {
                if (itemData.isSelected) {
                    itemView.menuItemTitle.setTextColor(holder.itemView.context.resources.getColor(AppPrefrences(holder.itemView.context).getIntValue("primary_color")))
                    itemView.diveder.setBackgroundColor(ContextCompat.getColor(holder.itemView.context,AppPrefrences(holder.itemView.context).getIntValue("primary_color")))
                    // Non-checkbox rows recolor the icon through its layer paint instead of an
                    // ImageView color filter, while the next arrow gets a plain color filter.
                    itemView.menuItemIcon.paintColor(ContextCompat.getColor(holder.itemView.context,AppPrefrences(holder.itemView.context).getIntValue("primary_color")))
                    setColorFilter(itemView.menuNextIcon, holder.itemView.context, AppPrefrences(holder.itemView.context).getIntValue("primary_color"))
                } else {
                    itemView.menuItemTitle.setTextColor(holder.itemView.context.resources.getColor(R.color.menu_text_color))
                    itemView.diveder.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.menu_divider_color))
                    itemView.menuItemIcon.paintColor(ContextCompat.getColor(holder.itemView.context, R.color.menu_text_color))
                    setColorFilter(itemView.menuNextIcon, holder.itemView.context, R.color.menu_text_color)
                }

            }

            // Called after the coloring, so checkbox rows end with the arrow gone whatever state
            // the branches above left it in.
            handleCheckBox(itemView)

        }
    }

    private fun handleCheckBox(itemView: View) {
        // A checkbox row carries its checked state and shows no next arrow.
        if (!itemData.isCheckbox) return
        itemView.isSelected = itemData.isSelected
        itemView.menuNextIcon.visibility = View.GONE
    }

    // colorcode must be a color resource id, not an ARGB value, because it is resolved through
    // ContextCompat.getColor. A null view is skipped.
    private fun setColorFilter(view: ImageView?, context: Context, colorcode: Int) {
        view?.setColorFilter(ContextCompat.getColor(context, colorcode))
    }

    // SRC_ATOP paints the color only over the icon's non-transparent pixels, keeping its shape. A
    // layer paint only takes effect while the view has a hardware or software layer.
    fun ImageView.paintColor(color: Int) {
        val paint = Paint()
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        setLayerPaint(paint)
    }


    private fun getBitMap(view: AppCompatImageView): Bitmap {
        val bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.drawable.draw(canvas)
        view.draw(canvas)
        return bitmap
    }

    private fun setBitmapAndTint(
        bitmap: Bitmap,
        context: Context,
        view: AppCompatImageView,
        isSelected: Boolean
    ) {
        view.setImageBitmap(bitmap)
        val tintColor = if (isSelected) AppPrefrences(context).getIntValue("primary_color") else R.color.ColorBlack
        view.setColorFilter(ContextCompat.getColor(context, tintColor))
    }

    private fun getBitmapColor(
        bitmap: Bitmap,
        context: Context,
        view: AppCompatImageView,
        isSelected: Boolean
    ) {
        val bitmapDrawable = BitmapDrawable(context.resources, bitmap)
        view.setImageDrawable(bitmapDrawable)
        val tintColor = if (isSelected) AppPrefrences(context).getIntValue("primary_color") else R.color.ColorBlack
        view.setColorFilter(ContextCompat.getColor(context, tintColor))
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }

    // The layout is chosen by isMenu. bindViewHolder reads the menu_item view ids through
    // synthetic accessors, so whichever layout is used must contain views with those same ids.
    override fun getLayoutRes(): Int {
        return if (itemData.isMenu) {
            R.layout.menu_item
        } else {
            R.layout.checkbox_item_updated
        }

    }


    // Display data for one row. title is both the identity used by equals and the value reported
    // back when the row is tapped in MenuItemChooserDialog.
    data class MenuAdapterItem(
        val title: String,
        val imageURL: String?,
        val isSelected: Boolean = false,
        val isCheckbox: Boolean = false,
        val isMenu: Boolean = false,
        val isSearchDropdown: Boolean = false,
        val text: String? = null
    )

    // Adds no state; all binding happens in the item's bindViewHolder.
    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)

}
