/*
 * Shows a message entry in the activity stream. The data-binding layout gets the whole
 * AdditionalInfo, the message text is loaded as HTML into a WebView, and the base class then adds
 * the file strip. Two message items are equal when their timestamp, text and type match. Urls are
 * not compared.
 */
package dk.evbefen.borgertip.tip.details.adapter

import android.view.View
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import dk.evbefen.borgertip.BR
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.databinding.AdditionalInfoMessageBinding
import dk.evbefen.borgertip.network.model.GetTipDetailsResult

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class MessageActivityStreamAdapter(itemData: GetTipDetailsResult.Tip.AdditionalInfo) :
    BasicActivityStreamAdapter<MessageActivityStreamAdapter.ViewHolder>(itemData) {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Pushes the AdditionalInfo into the layout's binding before the HTML and the file strip
        // are filled in.
        holder?.itemView?.let {
            holder.bind(itemData)
        }

        // holder is assumed non-null here. The message text is rendered as HTML rather than plain
        // text, and is passed as it is, so a "#" or "%" in it is not read as part of a URL.
        holder!!.itemView.findViewById<WebView>(R.id.message_url).loadDataWithBaseURL(null, itemData.text, "text/html", "UTF-8", null)

        // Called last, so the file strip is bound after the message content.
        super.bindViewHolder(adapter, holder, position, payloads)
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder {
        // The binding is made once per view holder from the inflated view and kept for every later
        // bind. A null view throws here.
        val binding = AdditionalInfoMessageBinding.bind(view!!)
        return ViewHolder(binding, view, adapter)
    }

    override fun hashCode(): Int = itemData.hashCode()

    override fun equals(other: Any?): Boolean {
        return other is MessageActivityStreamAdapter
                && other.itemData.timestamp == itemData.timestamp
                && other.itemData.text == itemData.text
                && other.itemData.type == itemData.type
    }


    override fun getLayoutRes(): Int {
        return R.layout.additional_info_message
    }

    class ViewHolder(private val binding: AdditionalInfoMessageBinding, view: View?, adapter: FlexibleAdapter<*>?) :
        FlexibleViewHolder(view, adapter) {

        fun bind(itemData: GetTipDetailsResult.Tip.AdditionalInfo) {
            // The variable name techicalInfo is the one the layout declares.
            // executePendingBindings applies the values now, not on the next frame, so a recycled
            // view never shows the old item briefly.
            binding.setVariable(BR.techicalInfo, itemData)
            binding.executePendingBindings()
        }
    }
}
