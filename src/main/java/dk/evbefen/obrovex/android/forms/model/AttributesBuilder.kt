/*
 * Maps a Gson JsonElement to a list of AttributeModel entries, but the list returned is always
 * empty.
 */
package dk.evbefen.obrovex.android.forms.model

import com.google.gson.JsonElement

class AttributesBuilder {
    fun createFormAttributes(attributes: JsonElement): List<AttributeModel<*>> {
        //TODO create real model
        return listOf()
    }

}
