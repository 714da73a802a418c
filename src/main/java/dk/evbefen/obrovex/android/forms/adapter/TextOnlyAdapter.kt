/*
 * Shows a read-only form item whose description is rendered as HTML with tappable links, plus an
 * optional call button. The settings are a raw JSON element. If they hold a non-empty
 * "phoneNumber", the button container is shown and a tap opens the dialer with that number. A
 * missing key, settings that do not parse as a JSON object, or an empty number hide the container
 * instead. When the settings are null, the container's visibility is not touched and stays as the
 * layout or an earlier bind left it.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.google.gson.JsonElement

import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.model.AttributeModel

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import org.json.JSONObject

class TextOnlyAdapter(itemData: AttributeModel<JsonElement>) :
    BasicAttributeAdapter<TextOnlyAdapter.ViewHolder, JsonElement>(itemData){


    override fun createViewHolder(view : View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
        return ViewHolder(view,adapter)
    }

    override fun getLayoutRes() =
        R.layout.form_attr_textonly

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any?>?
    ) {

        // The description becomes the HTML body below, so the header is filled without it.
        fillHeader(holder, showDescription = false)
        if (holder != null) {
            val view = holder.itemView
            if (view != null) {
                // The flag-taking form of Html.fromHtml exists only from API 24; older devices
                // fall back to the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.findViewById<TextView>(R.id.textOnlyValue).text = Html.fromHtml(itemData.description,Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_MODE_COMPACT)
                    Log.e("#######  1", "Item Data :  " + itemData.description)
                } else {
                    view.findViewById<TextView>(R.id.textOnlyValue).text = Html.fromHtml(itemData.description)
                    Log.e("#######  2", "Item Data :  " + itemData.description)

                }

                if(itemData.attributeSettings != null) {

                    try {

                      // The Gson element is written back to text and parsed again with org.json.
                      // getString throws when the key is absent, and the constructor throws when
                      // the settings are not an object; the catch below handles both.
                      val phoneNumber=JSONObject(itemData.attributeSettings.toString()).getString("phoneNumber")
                        if(phoneNumber.isNotEmpty()) {
                            // The int stored under this preference key is used as a background
                            // resource id.
                            view.findViewById<TextView>(R.id.textCallButton).setBackgroundResource(AppPrefrences(holder.itemView.context).getIntValue("primary_color"))
                            view.findViewById<MaterialCardView>(R.id.callButtonContainer).visibility = View.VISIBLE
                            // The number fills the placeholder of the form_call_text string.
                            view.findViewById<TextView>(R.id.textCallButton).text = holder.itemView.context.getString(R.string.form_call_text, phoneNumber)
                            view.findViewById<TextView>(R.id.textCallButton).setOnClickListener {
                                // ACTION_DIAL only opens the dialer with the number filled in, so
                                // the user still confirms the call.
                                val call = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
                                holder.itemView.context.startActivity(call)
                            }
                        }else{
                            view.findViewById<MaterialCardView>(R.id.callButtonContainer).visibility = View.GONE
                        }

                    }catch (ex: Exception) {
                        // Any failure while reading the number hides the button.
                        view.findViewById<MaterialCardView>(R.id.callButtonContainer).visibility = View.GONE

                    }
                }

                // This makes links inside the rendered HTML respond to taps.
                view.findViewById<TextView>(R.id.textOnlyValue).movementMethod = BetterLinkMovementMethod.getInstance()
            }
        }

    }

    class ViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) :
        FlexibleViewHolder(view, adapter)
}
