/*
 * One address match, with street, number, postcode, city and municipality parts, a display text
 * and X and Y coordinates.
 */
package dk.evbefen.obrovex.android.forms.mapbox.addressModel

data class Hit(
    val City: String,
    val FriendlyText: String,
    val HasTransformationError: Boolean,
    val ID: String,
    val MunicipalityCode: String,
    val MunicipalityName: String,
    val PostCode: String,
    val StreetName: String,
    val StreetNumber: String,
    val SubDivision: String,
    val X: Double,
    val Y: Double
)
