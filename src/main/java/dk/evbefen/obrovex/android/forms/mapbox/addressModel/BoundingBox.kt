/*
 * Rectangle given by two X and two Y edge coordinates.
 */
package dk.evbefen.obrovex.android.forms.mapbox.addressModel

data class BoundingBox(
    val X1: Double,
    val X2: Double,
    val Y1: Double,
    val Y2: Double
)
