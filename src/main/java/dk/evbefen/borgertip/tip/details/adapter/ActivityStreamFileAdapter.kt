/*
 * Shows one attached file as a card in a RecyclerView run by FlexibleAdapter. It fills in the file
 * name, and it shows a Glide-loaded thumbnail when the MIME type starts with "image" or a generic
 * preview for any other type. Tapping the card opens the file with an ACTION_VIEW intent. Every
 * use of the address picks url when it is non-empty and falls back to link otherwise, for example
 * url "" and link "a" gives "a". Loading, opening, equals and hashCode all use that same choice,
 * so FlexibleAdapter identifies a file by the address it actually shows.
 */
package dk.evbefen.borgertip.tip.details.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.model.GetTipDetailsResult

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class ActivityStreamFileAdapter(val itemData: GetTipDetailsResult.Tip.AdditionalInfo.Url) : AbstractFlexibleItem<ActivityStreamFileAdapter.ViewHolder>() {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        holder?.itemView?.apply {
            val itemRef = itemData
            // The listener is set again on every bind, so a recycled card always opens the file of
            // the item it currently shows.
            findViewById<ConstraintLayout>(R.id.filePreviewContainer).setOnClickListener {

                val i = Intent(Intent.ACTION_VIEW)
                i.type = itemRef.type

                if (itemRef.url.isNullOrEmpty()) {
                    i.setDataAndType(Uri.parse(itemRef.link), itemRef.type)
                } else {
                    i.setDataAndType(Uri.parse(itemRef.url), itemRef.type)
                }
                // startActivity is called on BorgertipApp.instance instead of the view's context,
                // and Android refuses to start an activity from a non-Activity context unless this
                // flag is set.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    BorgertipApp.instance.startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(holder.itemView.context, e.message, Toast.LENGTH_LONG).show()
                }
            }

            findViewById<TextView>(R.id.fileName).text = itemRef.name
            // For example, "image/png" gets a thumbnail and "application/pdf" gets the generic
            // preview.
            if (itemRef.type.startsWith("image")) {
                // Both visibilities are set on every bind, because a card recycled from an image
                // item would otherwise keep its old thumbnail showing.
                findViewById<ImageView>(R.id.filePreview).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.nonImageFilePreview).visibility = View.GONE
                // If the load fails, Glide puts the upload-failed drawable into the thumbnail
                // view.
                if (itemRef.url.isNullOrEmpty()) {
                    Glide.with(context)
                        .load(itemRef.link)
                        .error(R.drawable.ic_upload_failed)
                        .into(findViewById<ImageView>(R.id.filePreview))
                } else {
                    Glide.with(context)
                        .load(itemRef.url)
                        .error(R.drawable.ic_upload_failed)
                        .into(findViewById<ImageView>(R.id.filePreview))
                }
            } else {
                findViewById<ImageView>(R.id.filePreview).visibility = View.GONE
                findViewById<ImageView>(R.id.nonImageFilePreview).visibility = View.VISIBLE
            }
        }

    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder = ViewHolder(view, adapter)

    override fun equals(other: Any?): Boolean {
        // Compares the same url-then-link choice as hashCode.
        return if (other is ActivityStreamFileAdapter && this.itemData.url.isNullOrEmpty()) {
            // A null url and an empty url count as the same here, so the link decides. An item
            // that has a url is never equal to one that has none.
            other.itemData.url.isNullOrEmpty() && other.itemData.link == this.itemData.link
        } else if (other is ActivityStreamFileAdapter) {
            other.itemData.url == this.itemData.url
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return if (itemData.url.isNullOrEmpty()) {
            itemData.link.hashCode()
        } else {
            itemData.url.hashCode()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_stream_file_item
    }

    /**
     * Adds nothing to FlexibleViewHolder. The views are found with findViewById on each bind.
     */
    class ViewHolder(view: View?, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter) {

    }
}
