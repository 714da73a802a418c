/*
 * Base for activity-stream items that may carry attached files. It shows them as a horizontal,
 * snapping strip of ActivityStreamFileAdapter cards inside the item's R.id.files RecyclerView.
 * Subclasses bind their own content first and then call this bindViewHolder. If the item has no
 * urls, the strip's adapter is cleared and the strip is hidden. Each item owns one files adapter
 * and one snap helper, and both are built when the item is constructed.
 */
package dk.evbefen.borgertip.tip.details.adapter

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.model.GetTipDetailsResult

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

abstract class BasicActivityStreamAdapter<T : FlexibleViewHolder>(
    protected val itemData: GetTipDetailsResult.Tip.AdditionalInfo
) :
    AbstractFlexibleItem<T>() {

    /**
     * Built once from the urls at construction, so the strip shows the list as it was then. It is
     * reused on every later bind.
     */
    private val filesAdapter =
        FlexibleAdapter(itemData.urls.map { ActivityStreamFileAdapter(it) })
    private val snapHelper = LinearSnapHelper()

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: T?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Comparing with true makes a null list and an empty list both take the hide branch.
        if (itemData.urls?.isNotEmpty() == true) {
            holder?.itemView?.apply {
                // Puts a 24 gap around each file item, including the right edge of the strip, once per view.
                if (findViewById<RecyclerView>(R.id.files).itemDecorationCount == 0) findViewById<RecyclerView>(R.id.files).addItemDecoration(
                    FlexibleItemDecoration(context)
                        .addItemViewType(
                            R.layout.activity_stream_file_item,
                            24
                        )
                        .withRightEdge(true)
                )
                findViewById<RecyclerView>(R.id.files).visibility = View.VISIBLE
                // attachToRecyclerView throws if the view already has another fling listener, as
                // it does after another item's snap helper attached to this recycled view. So a
                // recycled strip keeps its first helper.
                if (findViewById<RecyclerView>(R.id.files).onFlingListener == null) {
                    snapHelper.attachToRecyclerView(findViewById(R.id.files))
                }
                // A new horizontal LinearLayoutManager is assigned on every bind, replacing
                // whatever a previous item left.
                findViewById<RecyclerView>(R.id.files).layoutManager = LinearLayoutManager(
                    context
                ).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                findViewById<RecyclerView>(R.id.files).adapter = filesAdapter
            }
        } else {
            holder?.itemView?.apply {
                // Clearing the adapter stops a recycled view from still holding the file cards of
                // the item it showed before.
                findViewById<RecyclerView>(R.id.files).adapter = null
                findViewById<RecyclerView>(R.id.files).visibility = View.GONE
            }
        }
    }
}
