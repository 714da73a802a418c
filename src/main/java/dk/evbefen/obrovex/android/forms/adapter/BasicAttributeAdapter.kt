/*
 * Shared base for form list items that each wrap one AttributeModel. While an item's view is
 * attached, it sets a value-change listener on the model; the listener refreshes the required
 * marker and passes the change and the item's position to onItemValueChanged. Detaching removes
 * that listener. Subclasses call fillHeader to fill the title, lock icon, required marker and HTML
 * description. Equality and hash both come from the attribute ID, so two items for the same
 * attribute count as the same item.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.view.MaxHeightNestedScrollView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import me.saket.bettermovementmethod.BetterLinkMovementMethod

abstract class BasicAttributeAdapter<T : FlexibleViewHolder, Y>(val itemData: AttributeModel<Y>) : AbstractFlexibleItem<T>(){
    var onItemValueChanged : ((AttributeModel<*>, Int) -> Unit)? = null
    var isHorizontalScroll = false

    open val notifyOnUpdate : Boolean = true

    override fun onViewAttached(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: T, position: Int) {
        super.onViewAttached(adapter, holder, position)
        // This replaces any earlier listener on the model, and the position it reports is the one
        // captured when the view was attached.
        itemData.onValueChanged = { it : AttributeModel<*> ->
            holder.itemView.post {
                // This is posted to the view so it runs on the UI thread. A null value shows the
                // marker and any other value hides it.
                holder.itemView.findViewById<ImageView>(R.id.attributeHeaderRequired)?.visibility = if (itemData.value != null) View.GONE else View.VISIBLE
            }
            onItemValueChanged?.invoke(it, position)
        }
    }

    override fun onViewDetached(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: T, position: Int) {
        super.onViewDetached(adapter, holder, position)
        itemData.onValueChanged = null
    }

    /**
     * This compares hash codes, which means attribute IDs, and it accepts an object of any type.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null) false
        else other.hashCode() == hashCode()
    }

    protected fun fillHeader(holder: FlexibleViewHolder?, blockClear : Boolean = false, showDescription:Boolean = true) {
        holder?.itemView?.findViewById<TextView>(R.id.attributeHeader)?.text = itemData.header
        //Lock, Required and Description handling
        holder?.itemView?.findViewById<ImageView>(R.id.attributeHeaderLocked)?.visibility = if (itemData.isLocked) View.VISIBLE else View.INVISIBLE

        // The marker shows only for a required attribute that still has no value. Every other case
        // uses INVISIBLE, which keeps the icon's space in the layout.
        if (itemData.isRequired && itemData.value == null ){
            holder?.itemView?.findViewById<ImageView>(R.id.attributeHeaderRequired)?.visibility  = View.VISIBLE
        } else if (!itemData.isRequired) {
            holder?.itemView?.findViewById<ImageView>(R.id.attributeHeaderRequired)?.visibility  = View.INVISIBLE
        } else {
            holder?.itemView?.findViewById<ImageView>(R.id.attributeHeaderRequired)?.visibility  = View.INVISIBLE
        }

        if (showDescription && itemData .description.isNotEmpty()) {

            holder?.itemView?.findViewById<MaxHeightNestedScrollView>(R.id.attributeDescriptionContainer)?.apply {
                visibility = View.VISIBLE
                // Only vertical lists overwrite maxHeight with -1; horizontal lists keep the
                // container's configured limit.
                if (!isHorizontalScroll) maxHeight = -1
            }

            holder?.itemView?.findViewById<TextView>(R.id.attributeDescription)?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text = Html.fromHtml(itemData.description, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    text = Html.fromHtml(itemData.description)
                }
                // Makes links in the HTML description respond to taps.
                movementMethod = BetterLinkMovementMethod.getInstance()
            }
        }
        else {
            holder?.itemView?.findViewById<MaxHeightNestedScrollView>(R.id.attributeDescriptionContainer)?.apply { visibility = View.GONE }
        }
    }

    /**
     * The hash comes from the attribute ID, so equals treats any two items with the same ID as
     * equal.
     */
    override fun hashCode() = itemData.attributeID.hashCode()
}
