/*
 * Turns a saved draft form and its attributes into a TipItemModel that a TipAdapter row can show.
 * The companion builds the model before the superclass constructor runs, so it only reads the form
 * data. The first row is always Status. Up to three non-file attributes follow as header and value
 * pairs. Datetime values are shown as formatted dates, and other values may be replaced by
 * looked-up search text.
 */
package dk.evbefen.borgertip.tip.adapter

import android.content.Context
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.tip.TipItemModel
import dk.evbefen.obrovex.android.forms.adapter.DateTimeAdapter
import dk.evbefen.obrovex.android.forms.db.entity.Attribute
import dk.evbefen.obrovex.android.forms.db.entity.FormAndAttr
import java.util.concurrent.TimeUnit

class DraftTipAdapter(val formAndAttr: FormAndAttr,
                      header: TipAdapterHeader,
                      context: Context) : TipAdapter(createTipItemModel(formAndAttr), header) {

    companion object {
        private fun createTipItemModel(formAndAttr: FormAndAttr): TipItemModel {
            // The id is the string form of the form uuid's hash code, and TipAdapter equality
            // compares this value.
            val id = formAndAttr.form.uuid.hashCode().toString()
            val title = BorgertipApp.instance.resources.getString(R.string.incomplete_tip_title)


            // The enum name is lowercased and then capitalized, so a name like PENDING is shown as
            // Pending.
            var status = formAndAttr.form.uploadStatus.name
            status = status.toLowerCase()
            status = status.capitalize()
            val values = mutableListOf(Pair("Status", status))

            val attrs = mutableListOf<Attribute>()

            // File attributes are dropped before the limit below, so a file attribute never uses
            // up one of the three slots.
            formAndAttr.attributes.forEach { a ->
                if (a.attributeType != "file") {
                    attrs.add(a)
                }
            }

            // Only the first three remaining attributes are used, so a tip shows at most four rows
            // including Status.
            for (attribute in attrs.take(3)) {

                if (attribute.attributeType == "datetime") {
                    val header = attribute.header ?: ""
                    // The stored value is read as epoch seconds and converted to milliseconds, so
                    // "1500" becomes 1,500,000 ms. A null value becomes 0.
                    val formattedValue = DateTimeAdapter.DATE_FORMATTER.format(TimeUnit.SECONDS.toMillis(attribute.attributeValue?.toLong() ?: 0))
                    values.add(Pair(header, formattedValue))
                } else {
                    var header = attribute.header ?: ""
                    var value = ""
                    try {
                        // Searchable and typeahead attributes, or values with a search text, show that text
                        if (BorgertipApp.getSearchableDetails(attribute.attributeID) || BorgertipApp.getIsTypeahead(attribute.attributeID)
                                || !BorgertipApp.getSearchText(attribute.attributeValue ?: "")!!.isNullOrEmpty()) {
                            val searchText = BorgertipApp.getSearchText(attribute.attributeValue ?: "")

                            // If the lookup finds nothing, the raw value is kept, so an empty
                            // search text never blanks a row.
                            if (searchText.isNullOrEmpty()) {
                                value = attribute.attributeValue ?: ""
                            } else {
                                value = BorgertipApp.getSearchText(attribute.attributeValue!!) ?: ""
                            }
                        } else {
                            value = attribute.attributeValue ?: ""
                        }
                    } catch (ignored: Exception) {
                        value = attribute.attributeValue ?: ""
                    }
                    values.add(Pair(header, value))
                }
            }

            // Headers and texts are split into two lists in the same order, so index i in each
            // list belongs to the same row.
            val headers = ArrayList(values.map { it.first })
            val texts = ArrayList(values.map { it.second })

            val presentationInfo = TipItemModel.PresentationInfo(headers, texts)

            return TipItemModel(id, title, presentationInfo)
        }
    }
}
