/*
 * Subclasses get GPS data through two hooks. updatedGpsStatus fires on resume and whenever the GPS
 * provider is switched. updatedLocation fires with the last known fix and then with each update.
 * Updates are requested in onResume and removed in onPause, so the listener is registered only
 * while the activity is in the foreground.
 */
package dk.evbefen.borgertip.dynamic_url.location

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Tracks the device location while the activity is resumed and reports the GPS state and each
 * new location to the subclass.
 */
abstract class BaseActivity : AppCompatActivity(), LocationListener {
    /**
     * Lazy, so the system service is first looked up in onResume, once the activity has a context.
     */
    private val locationManager by lazy { getSystemService(LOCATION_SERVICE) as LocationManager }

    open fun updatedGpsStatus(isGpsOn: Boolean) {}

    open fun updatedLocation(location: Location?) {}

    /**
     * Opens the system location settings so the user can turn GPS on.
     */
    fun openLocationSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    override fun onResume() {
        super.onResume()
        // The GPS state is reported even without location permission.
        updatedGpsStatus(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastKnownLocation may return null when no fix is cached, which is why
            // updatedLocation takes a nullable Location.
            updatedLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
            // Updates arrive at most every 5000 ms and only after a move of at least 10 m. Because
            // registration happens on every resume and removal in onPause, at most one
            // registration is active.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, this)
        }
    }

    override fun onPause() {
        super.onPause()
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) = updatedLocation(location)

    override fun onProviderEnabled(provider: String) = updatedGpsStatus(true)

    override fun onProviderDisabled(provider: String) = updatedGpsStatus(false)

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
