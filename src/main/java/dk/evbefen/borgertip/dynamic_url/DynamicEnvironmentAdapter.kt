/*
 * Feeds a list of environment names into a spinner, reusing the row layout made for URL entries.
 * Both the closed spinner and each dropdown row put the name itself into the type text view and
 * hide the name and URL views, so only one line of text shows. Dropdown rows also set the divider
 * per position.
 */
package dk.evbefen.borgertip.dynamic_url

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import dk.evbefen.borgertip.R

class DynamicEnvironmentAdapter(ctx: Context, urls: List<String>) :
    ArrayAdapter<String>(ctx, 0, urls) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        var view = convertView
        // A recycled row is reused as it is; only when none is given is a new one inflated,
        // unattached, because the spinner adds it to its parent itself.
        if (view == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.dynamic_url_item, parent, false)
        }

        view!!.findViewById<TextView>(R.id.dynamic_url_name).visibility = View.GONE
        view.findViewById<TextView>(R.id.dynamic_url_type).text = item!!
        view.findViewById<TextView>(R.id.dynamic_url).visibility = View.GONE

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }


    private fun createView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val item = getItem(position)
        if (view == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.dynamic_url_item, parent, false)
        }
        // Only the top row hides its divider, so no line shows above the first entry; every other
        // row sets it visible again, because a recycled row may come from position 0.
        if (position == 0)
            view!!.findViewById<View>(R.id.viewdivider).visibility = View.GONE
        else
            view!!.findViewById<View>(R.id.viewdivider).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.dynamic_url_name).visibility = View.GONE
        view.findViewById<TextView>(R.id.dynamic_url_type).text = item!!
        view.findViewById<TextView>(R.id.dynamic_url).visibility = View.GONE

        return view
    }
}
