/*
 * Shows a technical-info entry. The AdditionalInfo is bound to its data-binding layout, and then
 * the base class adds the strip of attached files. It works like the message item but has no
 * WebView. Equality rests only on the hash of itemData.
 */
package dk.evbefen.borgertip.tip.details.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import dk.evbefen.borgertip.BR
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.databinding.AdditionalInfoItemTechnicalBinding
import dk.evbefen.borgertip.network.model.GetTipDetailsResult

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class TechnicalInfoAdapter(itemData: GetTipDetailsResult.Tip.AdditionalInfo) :
    BasicActivityStreamAdapter<TechnicalInfoAdapter.ViewHolder>(itemData) {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        holder?.itemView?.let {
            // Fills the layout's fields from itemData before the base class handles the files.
            holder.bind(itemData)
        }
        // The base call comes after the binding, so the file strip's visibility is set last.
        super.bindViewHolder(adapter, holder, position, payloads)
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder {
        // Binds to the already inflated view once per holder. view must not be null.
        val binding = AdditionalInfoItemTechnicalBinding.bind(view!!)
        return ViewHolder(binding, view, adapter)
    }

    override fun hashCode(): Int = itemData.hashCode()

    override fun equals(other: Any?): Boolean {
        // Two items count as equal exactly when their AdditionalInfo objects hash the same, so
        // whatever fields itemData.hashCode covers decide identity here.
        return other is TechnicalInfoAdapter && other.hashCode() == hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.additional_info_item_technical
    }

    class ViewHolder(
        private val binding: AdditionalInfoItemTechnicalBinding,
        view: View?, adapter: FlexibleAdapter<*>?
    ) :
        FlexibleViewHolder(view, adapter) {

        fun bind(itemData: GetTipDetailsResult.Tip.AdditionalInfo) {
            // Sets the same techicalInfo variable as the message item and applies it immediately,
            // so the recycled layout shows the new values in this bind.
            binding.setVariable(BR.techicalInfo, itemData)
            binding.executePendingBindings()
        }
    }
}
