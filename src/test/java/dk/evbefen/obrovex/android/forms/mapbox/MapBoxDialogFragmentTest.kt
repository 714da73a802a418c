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
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(shadows = [MainThreadCallbacks::class], instrumentedPackages = ["retrofit2"])
class MapBoxDialogFragmentTest : FormsTest() {

    /** A form whose second attribute is a location, its map dialog opened from the form's map. */
    private fun openMapDialog(): Pair<FormActivity, MapBoxDialogFragment> {
        AppPrefrences(app).setIntValue("MAP_LOCATION_SELECT_BUTTON_COLOR", dk.evbefen.borgertip.R.color.colorAccent)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        attr("desc", "text", next = "loc")
        attr("loc", "location", settings = """{"styles":[{"name":"Kort","url":"https://mobapp.mapservice.example/MapStyles/basic.json"}],"center":[12.3497,55.6153],"zoomLevel":"14"}""",
            extra = ""","parameterList":["latitude","longitude","accuracy"]""")
        val form = openForm("desc")
        form.findViewById<EditText>(R.id.textAttributeValue).setText("Hul i vejen")
        settle()
        form.findViewById<View>(R.id.mapClickLayer).performClick()
        settle()
        return form to form.supportFragmentManager.findFragmentByTag("dialog") as MapBoxDialogFragment
    }

    private fun View.map(): MapboxMap {
        var map: MapboxMap? = null
        findViewById<MapView>(R.id.mapBoxView).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    private fun MapboxMap.moveTo(latitude: Double, longitude: Double) {
        cameraPosition = CameraPosition.Builder().target(LatLng(latitude, longitude)).build()
    }

    @Test
    fun chosenPointIsStoredShownAndUploaded() {
        answer("UploadForm", """{"statusKode":0,"statusTekst":"OK"}""")
        val (form, dialog) = openMapDialog()
        dialog.requireView().map().moveTo(55.6096, 12.3622)
        dialog.requireView().findViewById<View>(R.id.selectPositionButton).performClick()
        settle()
        assertEquals(listOf(55.6096, 12.3622), form.window.decorView.map().markers.single().position.let { listOf(it.latitude, it.longitude) })
        shadowOf(form).clickMenuItem(R.id.upload)
        settle()
        Robolectric.buildService(UploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        settle()
        assertEquals("""{"id":"loc","valueList":[{"name":"latitude","value":"55.6096"},{"name":"longitude","value":"12.3622"},{"name":"accuracy","value":"100.0"}]}""",
            JSONObject(requested("UploadForm").single().body.readUtf8()).getJSONArray("attributeValues").getJSONObject(1).toString())
    }

    @Test
    fun pickerClosedBeforeItsMapIsReadyIsNotCalledBack() {
        val (form, _) = openMapDialog()
        MapBoxDialogFragment().apply { showNow(form.supportFragmentManager, "replaced"); dismiss() }
        form.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pointWithinFiveMetresOfTheStoredPositionKeepsTheDeviceAccuracy() {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.6; longitude = 12.3; accuracy = 7f })
        val (form, dialog) = openMapDialog()
        dialog.requireView().map().moveTo(55.61532, 12.3497)
        dialog.requireView().findViewById<View>(R.id.selectPositionButton).performClick()
        settle()
        val value = (form.findViewById<RecyclerView>(R.id.formAttributesList).adapter as FlexibleAdapter<*>).currentItems.filterIsInstance<MapBoxAdapter>().single().itemData.value
        assertEquals(Position(55.61532, 12.3497, 7.0), Gson().fromJson(value, Position::class.java))
    }

    @Test
    fun addressSearchMovesToTheTappedHitOrShowsStatusText100() {
        val (_, dialog) = openMapDialog()
        val view = dialog.requireView()
        answer("AddressServiceV2.svc/Search", """{"BoundingBox":{"X1":12.3622,"X2":12.3622,"Y1":55.6096,"Y2":55.6096},"StatusCode":0,"StatusText":"OK","Hits":[{"City":"Ishøj",
            "FriendlyText":"Ishøj Strandvej 10","HasTransformationError":false,"ID":"2","MunicipalityCode":"0183","MunicipalityName":"Ishøj","PostCode":"2635","StreetName":"Ishøj Strandvej","StreetNumber":"10","SubDivision":"","X":12.3622,"Y":55.6096}]}""")
        view.findViewById<View>(R.id.iv_search_button).performClick()
        view.findViewById<EditText>(R.id.edSearchEdit).setText("Strandvej")
        settle()
        assertEquals("Strandvej", JSONObject(requested("Search").single().body.readUtf8()).getString("query"))
        val hits = view.findViewById<LinearLayout>(R.id.ll_searched_items)
        assertEquals(listOf("Ishøj", "Ishøj Strandvej 10"), texts(hits))
        hits.getChildAt(0).performClick()
        settle()
        assertEquals(listOf(55.6096, 12.3622, 14.0), view.map().cameraPosition.let { listOf(it.target.latitude, it.target.longitude, it.zoom) })
        answer("AddressServiceV2.svc/Search", """{"BoundingBox":null,"Hits":[],"StatusCode":100,"StatusText":"Ingen adresser fundet"}""")
        view.findViewById<View>(R.id.iv_search_button).performClick()
        view.findViewById<EditText>(R.id.edSearchEdit).setText("Nowhere")
        settle()
        assertEquals(listOf("Ingen adresser fundet"), texts(view.findViewById<TextView>(R.id.error_text)))
    }
}
