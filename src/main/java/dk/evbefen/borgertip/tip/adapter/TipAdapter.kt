/*
 * Wraps one TipItemModel as a FlexibleAdapter list item that sits under a TipAdapterHeader
 * section. Identity depends only on the model's tipID, so the adapter treats items with the same
 * tip id as the same item. Each bind pushes the model into the tip_item data binding.
 */
package dk.evbefen.borgertip.tip.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.borgertip.BR
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.databinding.TipItemBinding
import dk.evbefen.borgertip.tip.TipItemModel
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

open class TipAdapter(val tipItemModel: TipItemModel, private val header: TipAdapterHeader): AbstractFlexibleItem<TipAdapter.ViewHolder>(), ISectionable<TipAdapter.ViewHolder, TipAdapterHeader> {
    override fun getHeader(): TipAdapterHeader {
        return this.header
    }

    /**
     * The body is empty, so the header given to the constructor stays in place for the item's
     * whole life.
     */
    override fun setHeader(header: TipAdapterHeader) {
    }

    /**
     * Only tipID is compared. Two items with different titles but the same id count as equal,
     * which keeps this in line with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (other is TipAdapter) {
            return other.tipItemModel.tipID == tipItemModel.tipID
        }
        return false
    }

    override fun hashCode(): Int {
        return tipItemModel.tipID.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.tip_item;
    }

    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
        // The view must be non-null because the !! throws otherwise. The binding is attached to
        // the inflated tip_item layout.
        return ViewHolder(TipItemBinding.bind(view!!), view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {
        holder?.bind(tipItemModel)
    }

    class ViewHolder: FlexibleViewHolder {

        private val binding: TipItemBinding

        constructor(binding: TipItemBinding, view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) : super(view, adapter) {
            this.binding = binding
        }

        fun bind(tipItemModel: TipItemModel) {
            // The model is set as the layout's tip variable, and executePendingBindings applies it
            // at once. Without this call, a recycled row could show the old tip until the next
            // frame.
            this.binding.setVariable(BR.tip, tipItemModel)
            this.binding.executePendingBindings()
        }
    }
}
