package dk.evbefen.obrovex.android.forms.model

/**
 * positions and attributeModel take part in equals and hashCode; clickedAttributeName, declared in
 * the body, does not.
 */
data class AttributeValuesModel(var positions: Int = 0,var attributeModel:AttributeModel<*>? = null) {
    var clickedAttributeName: String = "tst"
}
