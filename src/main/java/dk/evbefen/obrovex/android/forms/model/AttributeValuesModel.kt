package dk.evbefen.obrovex.android.forms.model

/**
 * positions and attributeMidel take part in equals and hashCode; clickedAttributeName, declared in
 * the body, does not.
 */
data class AttributeValuesModel(var positions: Int = 0,var attributeMidel:AttributeModel<*>? = null) {
    var clickedAttributeName: String = "tst"
}
