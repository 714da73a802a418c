/*
 * Holds an item's string value plus untyped icon and next-attribute references.
 */
package dk.evbefen.obrovex.android.forms.model

data class Data(val iconUri: Any, val iconUrl: Any, val nextAttributeID: Any, val value: String)
