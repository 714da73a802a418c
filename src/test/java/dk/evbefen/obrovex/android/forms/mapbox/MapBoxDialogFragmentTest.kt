/*
 * Robolectric tests of the location picker dialog reached from a form's map. openMapDialog builds
 * a form whose second attribute is a location, taps the form map and returns the activity with the
 * MapBoxDialogFragment it shows. The stub map posts its ready and style callbacks to the main
 * looper, so tests idle that looper after moving the camera or tapping select. They then check the
 * form item's JSON value, the marker on the form's own map or the uploaded body. Other tests close
 * a picker or the activity while callbacks or replies are pending, and pass when nothing reaches
 * them or throws.
 */
package dk.evbefen.obrovex.android.forms.mapbox

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import dk.evbefen.borgertip.account.MainThreadCallbacks
import dk.evbefen.borgertip.form.FormActivity
import dk.evbefen.borgertip.texts
import dk.evbefen.obrovex.android.forms.FormsTest
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.UploadService
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(shadows = [MainThreadCallbacks::class], instrumentedPackages = ["retrofit2"])
class MapBoxDialogFragmentTest : FormsTest() {

    /** A form whose second attribute is a location, its map dialog opened from the form's map. */
    private fun openMapDialog(settings: String = """{"styles":[{"name":"Kort","url":"https://mobapp.mapservice.example/MapStyles/basic.json"}],"center":[12.3497,55.6153],"zoomLevel":"14"}"""): Pair<FormActivity, MapBoxDialogFragment> {
        AppPrefrences(app).setIntValue("MAP_LOCATION_SELECT_BUTTON_COLOR", dk.evbefen.borgertip.R.color.colorAccent)
        // Fine location is granted so PermissionsManager.areLocationPermissionsGranted, which
        // accepts fine or coarse, reports true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The text attribute leads to the location one, which is second in the form, so its
        // uploaded value sits at index 1 of attributeValues; parameterList fixes the names and
        // order latitude, longitude, accuracy seen in the upload.
        attr("desc", "text", next = "loc")
        attr("loc", "location", settings = settings,
            extra = ""","parameterList":["latitude","longitude","accuracy"]""")
        val form = openForm("desc")
        form.findViewById<EditText>(R.id.textAttributeValue).setText("Hul i vejen")
        settle()
        form.findViewById<View>(R.id.mapClickLayer).performClick()
        settle()
        return form to form.supportFragmentManager.findFragmentByTag("dialog") as MapBoxDialogFragment
    }

    /**
     * The stub MapView posts the map to the main looper, so idling it runs the callback before
     * returning; the !! fails if the view was already destroyed, since the stub then never calls
     * back.
     */
    private fun View.map(): MapboxMap {
        var map: MapboxMap? = null
        findViewById<MapView>(R.id.mapBoxView).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    /**
     * The form list must hold exactly one MapBoxAdapter item, or single() throws; its value is the
     * JSON the tests parse into Position.
     */
    private fun FormActivity.value() =
        (findViewById<RecyclerView>(R.id.formAttributesList).adapter as FlexibleAdapter<*>).currentItems.filterIsInstance<MapBoxAdapter>().single().itemData.value

    /**
     * One hit whose X is the longitude 12.3622 and whose Y is the latitude 55.6096, as the camera
     * assertion in addressSearchMovesToTheTappedHitOrShowsTheError shows.
     */
    private fun searchHit() = answer("AddressServiceV2.svc/Search", """{"BoundingBox":{"X1":12.3622,"X2":12.3622,"Y1":55.6096,"Y2":55.6096},"StatusCode":0,"StatusText":"OK","Hits":[{"City":"Ishøj",
        "FriendlyText":"Ishøj Strandvej 10","HasTransformationError":false,"ID":"2","MunicipalityCode":"0183","MunicipalityName":"Ishøj","PostCode":"2635","StreetName":"Ishøj Strandvej","StreetNumber":"10","SubDivision":"","X":12.3622,"Y":55.6096}]}""")

    /**
     * The builder's zoom stays -1, which the stub MapboxMap reads as keeping the current zoom, so
     * only the target moves.
     */
    private fun MapboxMap.moveTo(latitude: Double, longitude: Double) {
        cameraPosition = CameraPosition.Builder().target(LatLng(latitude, longitude)).build()
    }

    @Test
    fun chosenPointIsStoredShownAndUploaded() {
        answer("UploadForm", """{"statusKode":0,"statusTekst":"OK"}""")
        val (form, dialog) = openMapDialog()
        // The point to pick is set by moving the picker map's camera before select is tapped.
        dialog.requireView().map().moveTo(55.6096, 12.3622)
        dialog.requireView().findViewById<View>(R.id.selectPositionButton).performClick()
        settle()
        // decorView reaches the form's own MapView rather than the dialog's, which lives in the
        // dialog's own window; that map must carry one marker at the chosen point.
        assertEquals(listOf(55.6096, 12.3622), form.window.decorView.map().markers.single().position.let { listOf(it.latitude, it.longitude) })
        shadowOf(form).clickMenuItem(R.id.upload)
        settle()
        // Robolectric only records the started service's intent, so the test builds UploadService
        // from it and runs one start command by hand.
        Robolectric.buildService(UploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        settle()
        // Accuracy is 100.0 here, where no device location is simulated;
        // pointWithinFiveMetresOfTheStoredPositionKeepsTheDeviceAccuracy gets 7.0 from one.
        assertEquals("""{"id":"loc","valueList":[{"name":"latitude","value":"55.6096"},{"name":"longitude","value":"12.3622"},{"name":"accuracy","value":"100.0"}]}""",
            JSONObject(requested("UploadForm").single().body.readUtf8()).getJSONArray("attributeValues").getJSONObject(1).toString())
    }

    @Test
    fun pickerClosedBeforeItsMapIsReadyIsNotCalledBack() {
        val (form, _) = openMapDialog()
        // The picker is dismissed before the main looper runs anything it queued while showing.
        MapBoxDialogFragment().apply { showNow(form.supportFragmentManager, "replaced"); dismiss() }
        // Completes the dismissal, so the fragment is gone before the looper is idled next.
        form.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        // A second picker is closed through the back button instead of dismiss().
        MapBoxDialogFragment().apply { showNow(form.supportFragmentManager, "back"); dialog!!.onBackPressed() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickerClosedBeforeItsDefaultStyleLoadsIsNotCalledBack() {
        val (form, _) = openMapDialog("""{"styles":[]}""")
        val picker = MapBoxDialogFragment().apply { showNow(form.supportFragmentManager, "closed") }
        // This callback is posted after whatever the picker queued while showing, so it closes the
        // picker within the same idle. That is before a style load the picker began can be
        // delivered; if the picker passes its destruction to MapView.onDestroy, the stub clears
        // the pending load and drops it.
        picker.requireView().findViewById<MapView>(R.id.mapBoxView).getMapAsync { picker.dismiss(); form.supportFragmentManager.executePendingTransactions() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pointWithinFiveMetresOfTheStoredPositionKeepsTheDeviceAccuracy() {
        // Device accuracy 7 at 55.6, 12.3, far from the settings' center (55.6153, 12.3497).
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.6; longitude = 12.3; accuracy = 7f })
        val (form, dialog) = openMapDialog()
        // This is 0.00002 degrees of latitude from the center: LatLng.distanceTo gives 2 × 6378137
        // × 0.00002° in radians ≈ 2.2 m, under five metres, and the assertion expects the device's
        // accuracy 7.0 rather than 100.0.
        dialog.requireView().map().moveTo(55.61532, 12.3497)
        dialog.requireView().findViewById<View>(R.id.selectPositionButton).performClick()
        settle()
        assertEquals(Position(55.61532, 12.3497, 7.0), Gson().fromJson(form.value(), Position::class.java))
    }

    @Test
    fun addressSearchMovesToTheTappedHitOrShowsTheError() {
        val (_, dialog) = openMapDialog()
        val view = dialog.requireView()
        searchHit()
        view.findViewById<View>(R.id.iv_search_button).performClick()
        view.findViewById<EditText>(R.id.edSearchEdit).setText("Strandvej")
        settle()
        assertEquals("Strandvej", JSONObject(requested("Search").single().body.readUtf8()).getString("query"))
        val hits = view.findViewById<LinearLayout>(R.id.ll_searched_items)
        // texts lists the hit's City, then its FriendlyText.
        assertEquals(listOf("Ishøj", "Ishøj Strandvej 10"), texts(hits))
        hits.getChildAt(0).performClick()
        settle()
        // Zoom 14.0 comes from the settings' zoomLevel "14", which is given as a string.
        assertEquals(listOf(55.6096, 12.3622, 14.0), view.map().cameraPosition.let { listOf(it.target.latitude, it.target.longitude, it.zoom) })
        // A non-zero StatusCode shows its StatusText as the error.
        answer("AddressServiceV2.svc/Search", """{"BoundingBox":null,"Hits":[],"StatusCode":100,"StatusText":"Ingen adresser fundet"}""")
        view.findViewById<View>(R.id.iv_search_button).performClick()
        view.findViewById<EditText>(R.id.edSearchEdit).setText("Nowhere")
        settle()
        assertEquals(listOf("Ingen adresser fundet"), texts(view.findViewById<TextView>(R.id.error_text)))
        // An HTTP 500 with an empty body shows the fixed message asserted below instead of a
        // StatusText.
        answer("AddressServiceV2.svc/Search", "", 500)
        view.findViewById<EditText>(R.id.edSearchEdit).setText("Strandvejen")
        settle()
        assertEquals(listOf("Unkonwn Error"), texts(view.findViewById<TextView>(R.id.error_text)))
    }

    @Test
    fun searchOutlivingThePickerIsDropped() {
        val (form, first) = openMapDialog()
        first.requireView().findViewById<EditText>(R.id.edSearchEdit).setText("Strand")
        first.dismiss()
        settle()
        // Text typed into a picker that is dismissed before settling sends no request.
        assertEquals(0, requested("Search").size)
        // The reply's headers are held back 3 s of real time, longer than the second picker stays
        // open.
        answers["AddressServiceV2.svc/Search"] = { MockResponse().setHeadersDelay(3, TimeUnit.SECONDS).setBody("""{"Hits":[],"StatusCode":100,"StatusText":"Ingen"}""") }
        form.findViewById<View>(R.id.mapClickLayer).performClick()
        settle()
        val second = form.supportFragmentManager.findFragmentByTag("dialog") as MapBoxDialogFragment
        second.requireView().findViewById<EditText>(R.id.edSearchEdit).setText("Strandvej")
        settle()
        assertEquals(1, requested("Search").size)
        second.dismiss()
        // MockWebServer delays in wall-clock time, so the thread sleeps through them; the settle
        // that follows delivers the late reply to a dismissed picker, which must drop it.
        Thread.sleep(3000)
        settle()
    }

    @Test
    fun pickerWithoutStylesOrZoomSettingsStillMovesToAHitAndPicks() {
        // Without styles or a zoomLevel, picking still works, and with no device location the
        // accuracy is 100.0.
        val (form, dialog) = openMapDialog("""{"styles":[]}""")
        val view = dialog.requireView()
        searchHit()
        view.findViewById<View>(R.id.iv_search_button).performClick()
        view.findViewById<EditText>(R.id.edSearchEdit).setText("Strandvej")
        settle()
        view.findViewById<LinearLayout>(R.id.ll_searched_items).getChildAt(0).performClick()
        settle()
        view.findViewById<View>(R.id.selectPositionButton).performClick()
        settle()
        assertEquals(Position(55.6096, 12.3622, 100.0), Gson().fromJson(form.value(), Position::class.java))
    }

    @Test
    fun formMapIsDestroyedWithItsActivity() {
        val (form, _) = openMapDialog()
        val map = form.findViewById<MapView>(R.id.mapBoxView)
        // recreate destroys this activity. The old MapView must have had onDestroy, since the stub
        // then skips getMapAsync callbacks and ready stays false.
        form.recreate()
        settle()
        var ready = false
        map.getMapAsync { ready = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ready)
    }
}
