/*
 * Address search result: the hits, their bounding box and a status code and text.
 */
package dk.evbefen.obrovex.android.forms.mapbox.addressModel

data class AddressResponse(
    val BoundingBox: BoundingBox,
    val Hits: List<Hit>,
    val StatusCode: Int,
    val StatusText: String
)
