/*
 * Gives the key names for longitude, latitude and accuracy, and a value type that holds the
 * coordinates as Doubles and the accuracy as a Float.
 */
package dk.evbefen.obrovex.android.forms.model

class LocationAttributeSettings {
    companion object {
        const val ATTR_NAME_LON = "longitude"
        const val ATTR_NAME_LAT = "latitude"
        const val ATTR_NAME_ACCURACY = "accuracy"
    }

    data class LocationValue(
        val lat: Double,
        val lon: Double,
        val accuracy: Float)
}
