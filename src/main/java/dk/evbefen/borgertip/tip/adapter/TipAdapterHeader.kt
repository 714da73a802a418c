package dk.evbefen.borgertip.tip.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.borgertip.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A section header item for the tip list that shows one title string. Its equality and hash depend
 * only on the title, so items given headers with equal titles are grouped under the same section.
 */
class TipAdapterHeader(private val title: String): AbstractFlexibleItem<TipAdapterHeader.ViewHolder>(), IHeader<TipAdapterHeader.ViewHolder> {
    override fun getItemViewType(): Int {
        // The fixed view type 123 keeps header rows apart from tip item rows when views are
        // recycled.
        return HEADER_VIEW_TYPE
    }

    override fun equals(other: Any?): Boolean {
        if (other is TipAdapterHeader) {
            return other.title.equals(title)
        }
        return false
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.tip_list_tip_header;
    }

    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {
        // The safe calls mean a null holder or a layout without headerText leaves the row
        // unchanged and throws nothing.
        holder?.itemView?.findViewById<TextView>(R.id.headerText)?.setText(this.title)
    }

    class ViewHolder: FlexibleViewHolder {

        /**
         * Passing true sets FlexibleViewHolder's sticky-header flag for this header's view holder.
         */
        constructor(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>) : super(view, adapter, true) {

        }

    }

    companion object {
        const val HEADER_VIEW_TYPE = 123
    }
}
