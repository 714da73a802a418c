/*
 * Holds one form attribute: a settings object of any type plus property copies of the fields in
 * DefaultAttributeData. Assigning value drives everything else. The setter picks the given value
 * or defaultValue, rebuilds parametrizedValues as name/value JSON objects shaped by parameterList,
 * updates isReadyToUpload and then calls onValueChanged. The constructor assigns value once,
 * before a listener can be attached, so a listener only sees later assignments.
 */
package dk.evbefen.obrovex.android.forms.model

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class AttributeModel<out T>(defaultAttribute: DefaultAttributeData, val attributeSettings: T) {

    data class DefaultAttributeData(
            var attributeID: String = "",
            var attributeType: String = "",
            var header: String? = null,
            var isLocked: Boolean = false,
            var addParameterInLocationRequest: Boolean = false,
            var isRequired: Boolean = false,
            var placeholder: String = "",
            var defaultValue: String? = null,
            var nextAttributeID: String? = null,
            var isPhoneLocationRequired: Boolean = false,
            var parameterList: List<String>? = listOf(),
            var description: String? = null,
            var screenTitle: String? = null,
            var value: String? = null)


    /**
     * The properties below are read from this object once, at construction, so later edits to its
     * fields do not reach them.
     */
    var defaultAttribute: DefaultAttributeData = defaultAttribute


    var attributeID: String = defaultAttribute.attributeID
    var header: String? = defaultAttribute.header
    var isLocked: Boolean = defaultAttribute.isLocked
    var addParameterInLocationRequest: Boolean = defaultAttribute.addParameterInLocationRequest
    var isRequired: Boolean = defaultAttribute.isRequired
    var placeholder: String = defaultAttribute.placeholder
    var defaultValue: String? = defaultAttribute.defaultValue
    var nextAttributeID: String? = defaultAttribute.nextAttributeID
    var attributeType: String = defaultAttribute.attributeType
    var isPhoneLocationRequired: Boolean = defaultAttribute.isPhoneLocationRequired
    var parameterList: List<String>? = defaultAttribute.parameterList
    /**
     * A null description becomes an empty string here.
     */
    var description: String = defaultAttribute.description ?: ""
    var parametrizedValues: JsonArray = JsonArray()

    /**
     * Only the value setter and init change this flag.
     */
    var isReadyToUpload: Boolean = false
        private set

    var screenTitle: String? = defaultAttribute.screenTitle


    var onValueChanged: ((AttributeModel<*>) -> Unit)? = null

    var value: String? = null
        get() = field
        set(value) {

            // A required attribute set to null or "" is cleared and marked not ready, and
            // parametrizedValues keeps its previous entries.
            if (value.isNullOrEmpty() && isRequired) {
                field = null
                isReadyToUpload = false
                onValueChanged?.invoke(this)
                return
            }

            // With value null and defaultValue "x" the field is "x". With defaultValue empty it
            // stays null. A non-required "" is stored as "".
            field = value ?: if (defaultValue.isNullOrEmpty()) value else defaultValue


            // For parameterList ["city"] and value "Oslo", the result is
            // [{"name":"city","value":"Oslo"}].
            if (parameterList?.size == 1) {
                try {
                    parametrizedValues.removeAll { true }
                    val jsonMember = JsonObject()
                    jsonMember.addProperty("name", parameterList!!.first())
                    jsonMember.addProperty("value", field ?: "")
                    parametrizedValues.add(jsonMember)
                } catch (e: Exception) {
                }
            } else if (parameterList != null && parameterList!!.size > 1) {
                try {

                    // The incoming value is parsed, not the defaulted field. For {"a":1} the
                    // result is [{"name":"a","value":"1"}]. Invalid JSON throws, and the old
                    // entries remain.
                    val values = Gson().fromJson<JsonObject>(value
                            ?: "", object : TypeToken<JsonObject>() {

                    }.getType())

                    // Gson returns null for empty input, so a null value leaves the old entries in
                    // place.
                    if (values != null) {
                        parametrizedValues.removeAll { true }
                        values.entrySet()?.forEach {
                            parametrizedValues.add(JsonObject().apply {
                                addProperty("name", it.key)
                                // A null entry gives "", a nested one its JSON text.
                                addProperty("value", if (it.value.isJsonNull) "" else if (it.value.isJsonPrimitive) it.value.asString else it.value.toString())
                            })
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (parameterList != null && parameterList!!.isEmpty()) {

                // An empty parameterList yields one entry whose name is "". A null parameterList
                // skips all three branches.
                parametrizedValues.removeAll { _ -> true }

                val jsonMember = JsonObject()
                jsonMember.addProperty("name", "")
                jsonMember.addProperty("value", field ?: "")

                parametrizedValues.add(jsonMember)
            }


            // This point is reached for every value that passes the required check, even when
            // parsing failed.
            isReadyToUpload = true

            onValueChanged?.invoke(this)
        }

    var text: String? = null

    init {
        isReadyToUpload = if (isRequired) {
            !defaultValue.isNullOrEmpty()
        } else {
            true
        }

        // The setter runs while onValueChanged is still null, so no callback fires. It also sets
        // isReadyToUpload again. A value given in defaultAttribute takes the place of defaultValue.
        value = defaultAttribute.value ?: defaultValue
    }
}
