/*
 * Holds a latitude and longitude, with accuracy defaulting to 0.0.
 */
package dk.evbefen.obrovex.android.forms.mapbox

data class Position(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double = 0.0){

}
