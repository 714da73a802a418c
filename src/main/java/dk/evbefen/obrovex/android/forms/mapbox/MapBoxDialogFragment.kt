/*
 * Shows a full-screen map dialog where the user pans the camera to a spot and confirms it, and
 * reports that spot through onMapPositionSelected as a Position with latitude, longitude and an
 * accuracy. Creator builds the fragment on the main thread and sets its callback and starting
 * position. onViewCreated waits for the map, centres it on coordinates stored in AppPrefrences,
 * picks a style from FormFragment's shared mapStyleList and mapboxStyle, and wires the zoom,
 * search and style-switch buttons. setMapStyleToMap loads a style, and only when loading finishes
 * does it enable location, place the camera and bind the select button. Address search waits for a
 * pause in typing, calls a remote service and lists hits that move the camera.
 */
package dk.evbefen.obrovex.android.forms.mapbox

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.card.MaterialCardView
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Property.TEXT_ANCHOR_BOTTOM
import com.mapbox.mapboxsdk.style.layers.Property.TEXT_ANCHOR_LEFT
import com.mapbox.mapboxsdk.style.layers.Property.TEXT_ANCHOR_RIGHT
import com.mapbox.mapboxsdk.style.layers.Property.TEXT_ANCHOR_TOP
import com.mapbox.mapboxsdk.style.layers.Property.TEXT_JUSTIFY_AUTO
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textJustify
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textRadialOffset
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textVariableAnchor
import com.mapbox.mapboxsdk.style.layers.SymbolLayer

import dk.evbefen.obrovex.android.forms.BaseFormDialogFragment
import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.mapbox.addressModel.AddressRequest
import dk.evbefen.obrovex.android.forms.mapbox.addressModel.AddressResponse
import dk.evbefen.obrovex.android.forms.mapbox.addressModel.Hit
import dk.evbefen.obrovex.android.forms.network.normalApi.FormNormalApiService
import dk.evbefen.obrovex.android.forms.network.normalApi.FormNormalRetrofitClientInstance

import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapBoxDialogFragment : BaseFormDialogFragment() {

    /**
     * Both size overrides make the dialog fill its parent in width and height.
     */
    override var layoutWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
    override var layoutHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT

    private var mapStyle: String? = null
    /**
     * Previously chosen position. When set, each style load moves the camera there, adds a marker
     * and turns location tracking off so the user's own location doesn't pull the camera away.
     */
    private var position: Position? = null
    /**
     * Receives the picked position. Both the select button and the back key call it, with the
     * camera centre, just before dismissing.
     */
    internal var onMapPositionSelected: ((position: Position) -> Unit)? = null
    internal var mapboxMap: MapboxMap? = null
    /**
     * Starts at CAMERA_ZOOM (18.0). The zoom buttons step this stored value rather than the
     * camera's zoom, so after a pinch to 15 with the field still at 18, zoom-in sets 19. A style
     * switch copies the camera zoom into it first.
     */
    private var currentZoomLevel = CAMERA_ZOOM
    /**
     * Inflates one row per search hit in createSearchList.
     */
    var inflaterAddressList: LayoutInflater? = null
    /**
     * Set only by the style-switch button. When non-null, the custom-style branch restores this
     * camera target at currentZoomLevel instead of jumping to position.
     */
    private var currentCameraPosition: CameraPosition? = null
    /**
     * Set once the map is ready; the back-key handler uses it to reach the layout.
     */
    private var rootView: View? =null
    /**
     * True while a debounce delay is running. Keystrokes in that window start no new search.
     */
    var isWaiting = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        inflaterAddressList = layoutInflater

        // Makes the host window transparent and undimmed behind the dialog.
        val window = activity!!.window
        window.decorView.setBackgroundResource(android.R.color.transparent)
        window.setDimAmount(0f)
        // The "primary_color" preference must hold a colour resource id, because
        // ContextCompat.getColor resolves it as one.
        val statusBarColor = AppPrefrences (activity!!).getIntValue(
                        "primary_color")
        window.statusBarColor=ContextCompat.getColor(activity!!, statusBarColor)

        return inflater.inflate(R.layout.mapbox_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mapView = view!!.findViewById<MapView>(R.id.mapBoxView)

        mapView?.let {
            // Passes no saved state, so the map always starts fresh rather than from a bundle.
            it.onCreate(null)

            // Everything below runs only after the map is ready. Until then no button in the
            // layout has a handler.
            it.getMapAsync { mapboxMap ->
                this.mapboxMap = mapboxMap
                this.rootView = view
                mapboxMap.cameraPosition = CameraPosition.Builder().target(LatLng((AppPrefrences(
                        context!!). getStringValue("latitute") ?: "0.0").toDouble(),
                        (AppPrefrences (context!!). getStringValue("longitute") ?: "0.0").toDouble()))
                        .zoom((AppPrefrences(context!!).getStringValue(
                                "zoom") ?: "0.0").toDouble()).build()
                mapboxMap.setDebugActive(false)

                // Hidden by default; the branches below, and setMapStyleToMap, decide whether the
                // switch shows.
                view.findViewById<ImageView>(R.id.switch_layer_dialog).visibility = View.GONE

                activity?.let { activity ->

                    val buttonBackgroundTint: Int =
                            (AppPrefrences(activity).getIntValue("MAP_LOCATION_SELECT_BUTTON_COLOR"))
                    // The preference holds a colour-state-list resource id. The tint is only
                    // applied from Lollipop on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.findViewById<Button>(R.id.selectPositionButton)
                            .backgroundTintList =
                            resources.getColorStateList(buttonBackgroundTint)
                    }

                    val applicationId = AppPrefrences(activity).getStringValue("applcation_id")

                    // When the stored application id equals this one value, the built-in default
                    // style is used and the shared style list is ignored.
                    if (applicationId == "dk.borgertip.aab") {
                        setMapStyleToMap(null, mapboxMap, view)
                    } else {
                        // With a non-empty shared list and no style chosen yet, the first entry is
                        // chosen and written back to FormFragment.mapboxStyle so later dialogs
                        // reuse it. An already chosen style is reapplied. With no list at all, the
                        // default style loads.
                        if (FormFragment.mapStyleList != null && FormFragment.mapStyleList!!.isNotEmpty()) {
                            if (FormFragment.mapboxStyle == null || FormFragment.mapboxStyle!!.isEmpty()) {
                                if (FormFragment.mapStyleList!!.size > 0) {
                                    view.findViewById<ImageView>(R.id.switch_layer_dialog).visibility =
                                        View.VISIBLE
                                    FormFragment.mapboxStyle =
                                        FormFragment.mapStyleList!![0].url
                                    setMapStyleToMap(
                                        FormFragment.mapStyleList!![0].url,
                                        mapboxMap,
                                        view
                                    )
                                } else {
                                    setMapStyleToMap(null, mapboxMap, view)
                                    view.findViewById<ImageView>(R.id.switch_layer_dialog).visibility =
                                        View.GONE
                                }
                            } else {
                                if (FormFragment.mapStyleList!!.size > 0) {
                                    view.findViewById<ImageView>(R.id.switch_layer_dialog).visibility =
                                        View.VISIBLE
                                } else {
                                    view.findViewById<ImageView>(R.id.switch_layer_dialog).visibility =
                                        View.GONE
                                }
                                setMapStyleToMap(
                                    FormFragment.mapboxStyle!!,
                                    mapboxMap,
                                    view
                                )
                            }
                        } else {
                            setMapStyleToMap(null, mapboxMap, view)
                        }

                    }

                }


                // Index into mapStyleList, reset to 0 each time the map becomes ready, whatever
                // style mapboxStyle holds. With three styles, clicks go to 1, 2, 0, 1; with one
                // style the index stays 0.
                var currentStyle = 0
                view.findViewById<ImageView>(R.id.switch_layer_dialog).setOnClickListener {

                    if (currentStyle < (FormFragment.mapStyleList!!.size - 1)) {
                        currentStyle += 1
                    } else {
                        currentStyle = 0
                    }
                    FormFragment.mapboxStyle = FormFragment.mapStyleList!![currentStyle].url
                    // Saves the camera before restyling so the new style opens on the same view
                    // rather than on position.
                    currentCameraPosition = mapboxMap.cameraPosition
                    currentZoomLevel = mapboxMap.cameraPosition.zoom
                    setMapStyleToMap(FormFragment.mapStyleList!![currentStyle].url, mapboxMap, view)
                }


                // Recentres on the stored preference coordinates and zoom, with the same "0.0"
                // fallbacks as the first view.
                view.findViewById<ImageView>(R.id.iv_zoom_to_current).setOnClickListener {
                    mapboxMap.cameraPosition = CameraPosition.Builder().target(LatLng((AppPrefrences(
                            context!!). getStringValue("latitute") ?: "0.0").toDouble(),
                            (AppPrefrences (context!!). getStringValue("longitute") ?: "0.0").toDouble()))
                            .zoom((AppPrefrences(context!!).getStringValue(
                                    "zoom") ?: "0.0").toDouble()).build()
                }


                // Steps the stored zoom down by one (18 becomes 17). A value at or below 1 becomes
                // 1.0.
                view.findViewById<ImageView>(R.id.iv_zoom_out).setOnClickListener {
                    currentZoomLevel = if (currentZoomLevel > 1) currentZoomLevel - 1 else 1.0
                    // Keeps the camera's current target and changes only the zoom.
                    var mapCurrentPosition = mapboxMap.cameraPosition
                    val currentLatitude = mapCurrentPosition.target.latitude
                    val currentLongitude = mapCurrentPosition.target.longitude
                    mapboxMap.cameraPosition = CameraPosition.Builder().target(LatLng(currentLatitude,
                            currentLongitude)).zoom(currentZoomLevel).build()
                }

                view.findViewById<ImageView>(R.id.iv_zoom_in).setOnClickListener {
                    // Steps the stored zoom up by one, capped at 22.0.
                    currentZoomLevel = if (currentZoomLevel < 22) currentZoomLevel + 1 else 22.0
                    var mapCurrentPosition = mapboxMap.cameraPosition
                    val currentLatitude = mapCurrentPosition.target.latitude
                    val currentLongitude = mapCurrentPosition.target.longitude
                    mapboxMap.cameraPosition = CameraPosition.Builder().target(LatLng(currentLatitude,
                            currentLongitude)).zoom(currentZoomLevel).build()
                }

                view.findViewById<AppCompatEditText>(R.id.edSearchEdit)?.addTextChangedListener(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Non-empty text starts a debounced search. Cleared text removes any
                        // listed results and brings back the select button.
                        if (view.findViewById<AppCompatEditText>(R.id.edSearchEdit).text.toString().length > 0) {

                            val searchDelayMs = 500L
                            // Debounce: search only after typing has paused
                            if (!isWaiting) {
                                viewLifecycleOwner.lifecycleScope.launch {
                                    isWaiting = true
                                    // A keystroke during this 500 ms wait starts nothing. The last
                                    // edit made before the wait ends is still picked up, because
                                    // the text is read afterwards.
                                    delay(searchDelayMs)
                                    isWaiting = false
                                    // The view's scope runs on the main thread, where the search
                                    // touches views. The text is read here, when the wait ends,
                                    // not when it started.
                                    val searchedText = view.findViewById<AppCompatEditText>(R.id.edSearchEdit).text.toString()
                                    searchTextAndShowToList(searchedText, mapboxMap)
                                }
                            }
                        } else {
                            handleViewWhenApiNotCalled()
                        }
                    }
                    // Reads the text before the edit, so this also resets the list when typing
                    // starts into an empty field.
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,after: Int) {
                        if (view.findViewById<AppCompatEditText>(R.id.edSearchEdit).text.toString().length <= 0) {
                            handleViewWhenApiNotCalled()
                        }
                    }
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (view.findViewById<AppCompatEditText>(R.id.edSearchEdit).text.toString().length <= 0) {
                            handleViewWhenApiNotCalled()
                        }
                    }
                })

                // Slides the search card in, focuses the field and raises the keyboard.
                view.findViewById<ImageView>(R.id.iv_search_button).setOnClickListener{
                    view.findViewById<MaterialCardView>(R.id.ll_search_layout).visibility=View.VISIBLE
                    view.findViewById<MaterialCardView>(R.id.ll_search_layout).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.top_in))
                    view.findViewById<AppCompatEditText>(R.id.edSearchEdit).requestFocus()
                    showSoftKeyboard()
                }
                // Hides any earlier error before hideSearchOption clears the field and closes the
                // card.
                view.findViewById<ImageView>(R.id.close_search).setOnClickListener{
                    view.findViewById<AppCompatTextView>(R.id.error_text).visibility=View.GONE
                    hideSearchOption()
                }
            }
        }
    }

    /**
     * Returns the screen to its no-search state: select button shown, result rows removed and the
     * list hidden. The progress bar is left as it is.
     */
    internal fun handleViewWhenApiNotCalled() {
        view!!.findViewById<Button>(R.id.selectPositionButton).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_searched_items).removeAllViews()
        view!!.findViewById<LinearLayout>(R.id.ll_searched_items).visibility = View.GONE
    }

    /**
     * Shows progress and hides the select button while the request runs. The button comes back
     * through an error, an emptied field or a chosen hit.
     */
    internal fun searchTextAndShowToList(query: String, mapboxMap: MapboxMap){
        view!!.findViewById<MaterialProgressBar>(R.id.addressProgress).visibility=View.VISIBLE
        view!!.findViewById<Button>(R.id.selectPositionButton).visibility=View.GONE
        // The query is the only part that varies; the other request fields are fixed for every
        // search.
        val addressRequest= AddressRequest(query,
            "4326",
            "10",
            "dk",
            true,
            false)

        // A service is built for each search call.
        val service = FormNormalRetrofitClientInstance.buildService(FormNormalApiService::class.java)

        // The stored "endpoints" value is joined directly to the service path, so it must already
        // end with a separator.
        val call = service.getAddress(AppPrefrences (activity!!).
            getStringValue("endpoints") + "LocationServiceV1/AddressServiceV2.svc/Search", addressRequest)

        // Retrofit on Android delivers these callbacks on the main thread, so they can update
        // views directly.
        call.enqueue(object : Callback<AddressResponse> {
            override fun onResponse(call: Call<AddressResponse>, response: Response<AddressResponse>) {
                // The dialog may have closed while the request ran.
                if (view == null) return
                view!!.findViewById<MaterialProgressBar>(R.id.addressProgress).visibility=View.INVISIBLE

                // statusCode 0 means results came back. 100 shows the server's statusText, and any
                // other code, or a reply without a body, shows a generic message.
                if (response.body()?.StatusCode==0) {
                    view!!.findViewById<AppCompatTextView>(R.id.error_text).visibility=View.GONE
                    // Checking the body's status code before using it means a null body never
                    // reaches createSearchList.
                    createSearchList(response.body()!!, mapboxMap)
                }
                else{
                    var errorText=""
                    if (response.body()?.StatusCode==100){
                        // StatusText is shown to the user as the server gave it.
                        errorText=response.body()!!.StatusText
                    }
                    else{
                        errorText="Unkonwn Error"
                    }
                    view!!.findViewById<AppCompatTextView>(R.id.error_text).text=errorText
                    handleViewOnError()
                }

            }
            // A network or parsing failure shows the throwable's message, or the generic text when
            // it has none.
            override fun onFailure(call: Call<AddressResponse>, t: Throwable) {
                if (view == null) return
                val errorMessage = t.message ?: "Unkonwn Error"
                view!!.findViewById<AppCompatTextView>(R.id.error_text).text=errorMessage
                handleViewOnError()
            }
        })

    }

    /**
     * Same reset as handleViewWhenApiNotCalled, but it also stops the progress bar and shows
     * error_text, which the callers have just filled.
     */
    private fun handleViewOnError() {
        view!!.findViewById<MaterialProgressBar>(R.id.addressProgress).visibility=View.INVISIBLE
        view!!.findViewById<Button>(R.id.selectPositionButton).visibility=View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_searched_items).removeAllViews()
        view!!.findViewById<LinearLayout>(R.id.ll_searched_items).visibility=View.GONE
        view!!.findViewById<AppCompatTextView>(R.id.error_text).visibility=View.VISIBLE
    }

    /**
     * Rebuilds the result list from the response. If the field was emptied while the request ran,
     * the hits are dropped and the no-search state returns.
     */
    private fun createSearchList(body: AddressResponse, mapboxMap: MapboxMap) {

        if (view!!.findViewById<AppCompatEditText>(R.id.edSearchEdit).text.toString().length <= 0) {
            view!!.findViewById<Button>(R.id.selectPositionButton).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_searched_items).removeAllViews()
            view!!.findViewById<LinearLayout>(R.id.ll_searched_items).visibility = View.GONE
        } else {
            // Old rows are removed first, so a later reply replaces an earlier one instead of
            // adding to it.
            view!!.findViewById<LinearLayout>(R.id.ll_searched_items).removeAllViews()

          // Rows follow the order of Hits. With zero hits the list is only emptied, and the select
          // button stays hidden from the start of the search.
          for (i in 0 until body.Hits.size) {
              view!!.findViewById<Button>(R.id.selectPositionButton).visibility = View.GONE
              val hitView = inflaterAddressList!!.inflate(R.layout.searched_item, null)
              var hit: Hit =body.Hits[i]
              hitView.findViewById<TextView>(R.id.city_name).text = hit.City
              hitView.findViewById<TextView>(R.id.fullAddress).text =hit.FriendlyText

              hitView.setOnClickListener {
                  // hit.y is used as latitude and hit.x as longitude. A missing "zoom" falls back
                  // to 0.0, as elsewhere.
                  mapboxMap.cameraPosition = CameraPosition.Builder().target(
                      LatLng(hit.Y, hit.X)).zoom((AppPrefrences(requireContext()).getStringValue(
                      "zoom") ?: "0.0").toDouble()).build()
                  // Closing the search after the camera moves leaves the user on the chosen
                  // address.
                  hideSearchOption()
              }

              // The first row has no divider, so dividers only appear between rows.
              if (i==0){
                  hitView.findViewById<View>(R.id.viewdivider).visibility =View.GONE
              }else{
                  hitView.findViewById<View>(R.id.viewdivider).visibility =View.VISIBLE
              }
              view!!.findViewById<LinearLayout>(R.id.ll_searched_items).addView(hitView)
              view!!.findViewById<LinearLayout>(R.id.ll_searched_items).visibility =
                  View.VISIBLE
          }
        }
  }

    /**
     * Closes the search card. setText("") also fires the text watcher, which removes the listed
     * rows.
     */
    private fun hideSearchOption() {
        view!!.findViewById<LinearLayout>(R.id.ll_searched_items).visibility=View.GONE
        view!!.findViewById<AppCompatEditText>(R.id.edSearchEdit).setText("")
        view!!.findViewById<Button>(R.id.selectPositionButton).visibility=View.VISIBLE
        view!!.findViewById<MaterialCardView>(R.id.ll_search_layout).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.top_out))
        view!!.findViewById<MaterialCardView>(R.id.ll_search_layout).visibility=View.GONE
        hideSoftKeyboard()
    }

    private fun getBitmap(iconResId: Int): Bitmap {
        var bitmap=BitmapFactory.decodeResource(context!!.resources, iconResId)
        return Bitmap.createScaledBitmap(bitmap, 45, 45, false)
    }

    private fun showMapStyleOptionDialog(mapboxMap: MapboxMap, viewParent:View) {
        val dialog = Dialog(activity!!)
        val window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.map_layer_style_option)
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)

        val title=dialog.findViewById<TextView>(R.id.layerOptionTitle)
        val close_alert=dialog.findViewById<TextView>(R.id.close_alert)
        title.setBackgroundResource( AppPrefrences(activity!!).getIntValue("primary_color"))
        close_alert.setBackgroundResource( AppPrefrences(activity!!).getIntValue("primary_color"))

        val map_options=dialog.findViewById<LinearLayout>(R.id.map_options)
        map_options.removeAllViews()

        val inflater = LayoutInflater.from(activity)
        FormFragment.mapStyleList.forEach { style ->
            val styleItemView = inflater.inflate(R.layout.map_layer_style_item, null)
            styleItemView.findViewById<TextView>(R.id.map_style_name).text = style.name
            styleItemView.setOnClickListener{
                FormFragment.mapboxStyle=style.url
                setMapStyleToMap(style.url, mapboxMap, viewParent) ;dialog.dismiss()
            }
            map_options.addView(styleItemView)
        }

        val closeBtn = dialog.findViewById<TextView>(R.id.close_alert)
        closeBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Loads a style and then finishes setting up the map in the load callback. Null or empty loads
     * the library's built-in streets style and hides the switch. Any other value loads that URL
     * with an extra label layer and five SDF images. Because the select button is bound inside the
     * callback, each call replaces its earlier handler.
     */
    private fun setMapStyleToMap(
            mapStyle: String?,
            mapboxMap: MapboxMap,
            view: View
    ) {

        if (mapStyle.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.switch_layer_dialog).visibility = View.GONE
            mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11") {

                // Location display is enabled only if permission is already granted when the style
                // finishes loading.
                if (PermissionsManager.areLocationPermissionsGranted(view.context)) {
                    mapboxMap.locationComponent.activateLocationComponent(
                        LocationComponentActivationOptions.Builder(
                            view.context,
                            it
                        ).build()
                    )
                    mapboxMap.locationComponent.zoomWhileTracking((AppPrefrences(context!!).getStringValue(
                        "zoom") ?: "0.0").toDouble())
                    // With no earlier position the camera follows the user. Otherwise it stays put
                    // so the position set below is not overridden.
                    mapboxMap.locationComponent.cameraMode =
                        if (position == null) CameraMode.TRACKING else CameraMode.NONE
                    mapboxMap.locationComponent.renderMode = RenderMode.GPS
                    mapboxMap.locationComponent.isLocationComponentEnabled = true
                }

                // Shows the earlier position with a marker at the stored zoom, falling back to
                // "0.0".
                position?.let {
                    val newTarget = LatLng(it.latitude, it.longitude)
                    mapboxMap.cameraPosition = CameraPosition.Builder().target(
                            newTarget
                    )
                            .zoom((AppPrefrences(context!!).getStringValue(
                                    "zoom") ?: "0.0").toDouble())
                            .build()
                    mapboxMap.addMarker(MarkerOptions().position(newTarget))
                }

                // Takes the camera centre, not a tapped point, as the selection. It replaces all
                // markers with one at that spot, reports it with its accuracy and closes the
                // dialog.
                view.findViewById<Button>(R.id.selectPositionButton).setOnClickListener {
                    val newTarget = mapboxMap.cameraPosition.target
                    //apply the new position
                    mapboxMap.markers.forEach {
                        mapboxMap.removeMarker(it)
                    }
                    mapboxMap.addMarker(MarkerOptions().position(newTarget))
                    onMapPositionSelected?.invoke(Position(newTarget.latitude, newTarget.longitude, getAccuracy(newTarget.latitude, newTarget.longitude)))
                    dismiss()
                }
                // The map action buttons appear only once a style has loaded.
                view.findViewById<Group>(R.id.mapActionsGroup).visibility = View.VISIBLE

            }
        }else{
            // Any non-empty style shows the switch button, even when it comes from the caller
            // rather than from the shared list.
            view.findViewById<ImageView>(R.id.switch_layer_dialog).visibility = View.VISIBLE
            var myUrl :String = mapStyle
            Log.d("MapStyleURI", "setMapStyleToMap: "+mapStyle)
            var builder = Style.Builder()
            if(myUrl.contains("customer")){
                // Keep only the "styles" and "customer" query parameters
                val uri = Uri.parse(myUrl)
                val newUriBuilder = uri.buildUpon().clearQuery()
                    .appendQueryParameter("styles", uri.getQueryParameter("styles"))
                    .appendQueryParameter("customer", uri.getQueryParameter("customer"))
                // For example, "?x=1&customer=b&styles=a" becomes "?styles=a&customer=b": other
                // parameters are dropped and these two are re-added in this fixed order.
                myUrl = newUriBuilder.build().toString()
            }
            println("New URL: $myUrl")

            // Adds a symbol layer with id "poi-labels" on source "tasks". Its text comes from each
            // feature's "label" property, placed at whichever of four anchors fits.
            builder = builder.fromUri(myUrl).withLayer(SymbolLayer("poi-labels","tasks") .withProperties(
                textField(Expression.get("label")),
                textSize(14f),
                textColor(Color.BLACK),
                textVariableAnchor(
                    arrayOf(
                        TEXT_ANCHOR_TOP,
                        TEXT_ANCHOR_BOTTOM,
                        TEXT_ANCHOR_LEFT,
                        TEXT_ANCHOR_RIGHT
                    )
                ),
                textJustify(TEXT_JUSTIFY_AUTO),
                textRadialOffset(0.5f) // offset the text 0.5em to an anchor
            ))

            // Registers five images under fixed names with the sdf flag set, so layers that use
            // them can recolour them.
            mapboxMap.setStyle(builder) {
                it.addImage(
                    "sdf-circle", BitmapFactory.decodeResource(
                        context!!.resources,
                        R.drawable.sdf_circle
                    ), true
                )
                it.addImage(
                    "sdf-embassy", BitmapFactory.decodeResource(
                        context!!.resources,
                        R.drawable.sdf_embassy
                    ), true
                )
                it.addImage(
                    "sdf-triangle", BitmapFactory.decodeResource(
                        context!!.resources,
                        R.drawable.sdf_triangle
                    ), true
                )
                it.addImage(
                    "sdf-square", BitmapFactory.decodeResource(
                        context!!.resources,
                        R.drawable.sdf_square
                    ), true
                )
                it.addImage(
                        "sdf-star", BitmapFactory.decodeResource(
                        context!!.resources,
                        R.drawable.sdf_star
                ), true
                )

                if (PermissionsManager.areLocationPermissionsGranted(view.context)) {
                    mapboxMap.locationComponent.activateLocationComponent(
                            LocationComponentActivationOptions.Builder(
                                    view.context,
                                    it
                            ).build()
                    )
                    mapboxMap.locationComponent.zoomWhileTracking((AppPrefrences(context!!).getStringValue(
                            "zoom") ?: "0.0").toDouble())
                    mapboxMap.locationComponent.cameraMode =
                            if (position == null) CameraMode.TRACKING else CameraMode.NONE
                    mapboxMap.locationComponent.renderMode = RenderMode.GPS
                    mapboxMap.locationComponent.isLocationComponentEnabled = true
                }

                // After a style switch the saved camera returns at currentZoomLevel and no marker
                // is added. Otherwise the earlier position is shown, as in the default-style
                // branch.
                currentCameraPosition?.let{
                    val newTarget = LatLng(it.target.latitude, it.target.longitude)
                    mapboxMap.cameraPosition = CameraPosition.Builder().target(
                            newTarget
                    )
                            .zoom(currentZoomLevel)
                            .build()
                } ?: run {
                    position?.let {
                        val newTarget = LatLng(it.latitude, it.longitude)
                        mapboxMap.cameraPosition = CameraPosition.Builder().target(
                                newTarget
                        )
                                .zoom((AppPrefrences(context!!).getStringValue(
                                        "zoom") ?: "0.0").toDouble())
                                .build()
                        mapboxMap.addMarker(MarkerOptions().position(newTarget))
                    }
                }

                // Same selection handling as the default-style branch: camera centre, single
                // marker, callback, dismiss.
                view.findViewById<Button>(R.id.selectPositionButton).setOnClickListener {
                    val newTarget = mapboxMap.cameraPosition.target
                    //apply the new position
                    mapboxMap.markers.forEach {
                        mapboxMap.removeMarker(it)
                    }
                    mapboxMap.addMarker(MarkerOptions().position(newTarget))
                    onMapPositionSelected?.invoke(
                            Position(newTarget.latitude, newTarget.longitude, getAccuracy(newTarget.latitude, newTarget.longitude))
                    )
                    dismiss()
                }
                view.findViewById<Group>(R.id.mapActionsGroup).visibility = View.VISIBLE

            }
        }
    }

    /**
     * Reuses the stored accuracy only when the pick is within 5 metres of the stored location, and
     * returns 100.0 otherwise. With stored accuracy 12.0, a pick 3 m away gives 12.0 and one 20 m
     * away gives 100.0.
     */
    internal fun getAccuracy(selectedLatitude: Double, selectedLongitude: Double): Double {
        val latitude=(AppPrefrences(activity!!).getStringValue("latitute") ?: "0.0").toDouble()
        val longitude=(AppPrefrences(activity!!).getStringValue("longitute") ?: "0.0").toDouble()
        val accuracy=(AppPrefrences(activity!!).getStringValue("accuracy") ?: "0.0").toDouble()
        // A stored location of exactly 0,0, which is also what missing preferences produce, counts
        // as unknown.
        if (latitude==0.0 && longitude==0.0){
            return 100.0
        }
        val selectedLocation = LatLng(selectedLatitude,selectedLongitude)
        val currentLocation = LatLng(latitude,longitude)
        // LatLng.distanceTo returns metres.
        val distanceinMeters= selectedLocation.distanceTo(currentLocation)
        if(distanceinMeters<=5){
            return accuracy
        }
        else{

            return 100.0
        }
    }

    /**
     * Returns the first non-null last known fix, taking providers in the order LocationManager
     * lists them, or null when none has one. Without location permission LocationManager throws
     * SecurityException.
     */
    fun getLastKnownLocation(enabledProvidersOnly: Boolean, context: Context): Location? {
        val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers: List<String> = locationManager.getProviders(enabledProvidersOnly)

        for (provider in providers) {
            val lastknownLoc = locationManager.getLastKnownLocation(provider) ?: continue
            return lastknownLoc
        }
        return null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // From Android M on, asks for fine location if it isn't granted yet, using
        // LOCATION_PERMISSION_REQUEST as the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.let { activity ->
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
                }
            }
        }
    }

    /**
     * The MapView needs the host's lifecycle calls forwarded to it.
     */
    public override fun onStart() {
        super.onStart()
        view?.findViewById<MapView>(R.id.mapBoxView)?.onStart()
    }

    public override fun onStop() {
        super.onStop()
        view?.findViewById<MapView>(R.id.mapBoxView)?.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<MapView>(R.id.mapBoxView)?.onDestroy()
    }

    /**
     * The back key counts as confirming. When the map is ready it reports the camera centre like
     * the select button and dismisses. Before the map is ready, back does nothing and the dialog
     * stays open.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                mapboxMap?.let {
                    val newTarget = it.cameraPosition.target
                    //apply the new position
                    it.markers.forEach { marker ->
                        it.removeMarker(marker)
                    }
                    it.addMarker(MarkerOptions().position(newTarget))
                    onMapPositionSelected?.invoke(
                        Position(newTarget.latitude, newTarget.longitude, getAccuracy(newTarget.latitude, newTarget.longitude))
                    )
                    dismiss()
                }
                rootView?.findViewById<Group>(R.id.mapActionsGroup)?.visibility = View.VISIBLE
            }
        }
    }

    private fun showSoftKeyboard() {
        val inputMethodManager =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the keyboard up for the search field that was just focused.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun hideSoftKeyboard(){
        val inputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the fragment view's window token, so the view must still exist.
        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Builds the dialog for callers and hands it the callback, the starting position and the style
     * value.
     */
    class Creator {
        fun createMapFragment(
                mapStyle: String? = null,
                selectedPosition: Position? = null, onPositionSelected: (position: Position) -> Unit
        ): MapBoxDialogFragment {
            // The fragment is created on the main thread while the caller waits
            val latch = CountDownLatch(1)
            var returnFragment: MapBoxDialogFragment? = null
            Handler(Looper.getMainLooper()).post {
                val f = MapBoxDialogFragment()
                f.onMapPositionSelected = onPositionSelected
                f.position = selectedPosition
                f.mapStyle = mapStyle
                returnFragment = f
                latch.countDown()
            }
            // The caller's thread blocks until the posted block runs. Calling this on the main
            // thread never returns, because that thread can't run the block while it waits here.
            latch.await()
            return returnFragment!!
        }
    }

    companion object {
        /**
         * Starting value of currentZoomLevel, used by the zoom buttons.
         */
        const val CAMERA_ZOOM = 18.0
        /**
         * Request code passed with the fine-location permission request.
         */
        const val LOCATION_PERMISSION_REQUEST = 13
    }
}
