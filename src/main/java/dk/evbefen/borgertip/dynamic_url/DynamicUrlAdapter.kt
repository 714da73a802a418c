/*
 * Shows each DynamicUrlItem in the shared URL row, and builds the same row for the closed spinner
 * and for its dropdown. Each row shows the description, the type after "Type: " and the URL after
 * "Url: ".
 */
package dk.evbefen.borgertip.dynamic_url

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import dk.obrovex.android.v2pc.dynamic_url.models.DynamicUrlItem
import dk.evbefen.borgertip.R

class DynamicUrlAdapter(ctx: Context, urls: List<DynamicUrlItem>) :
    ArrayAdapter<DynamicUrlItem>(ctx, 0, urls) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }

    private fun createView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val item = getItem(position)
        // A recycled row is refilled; only when none is given is a new one inflated, unattached,
        // because the list view adds it itself.
        if (view == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.dynamic_url_item, parent, false)
        }

        // For an item with type authentication and url u, the row reads "Type: authentication" and
        // "Url: u".
        view!!.findViewById<TextView>(R.id.dynamic_url_name).text = item!!.description
        view.findViewById<TextView>(R.id.dynamic_url_type).text = "Type: " + item.type
        view.findViewById<TextView>(R.id.dynamic_url).text = "Url: " + item.url
        return view
    }
}
