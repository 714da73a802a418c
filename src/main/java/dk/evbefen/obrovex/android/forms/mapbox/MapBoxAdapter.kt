/*
 * Shows a form attribute as an embedded Mapbox map that marks the attribute's stored position and,
 * when the form is editable, lets the user pick a new position in a dialog. When a row attaches,
 * the adapter registers itself as an observer of the hosting activity's lifecycle and starts the
 * MapView. Once the map is ready, it applies a style, wires the tap layer to the picker dialog and
 * wires the layer button to cycle styles. The position is stored as Gson JSON of Position in
 * itemData.value: the dialog callback writes it, and setMapMarker reads it back to draw the
 * marker. The chosen style URL lives in the shared FormFragment.mapboxStyle, so every map row uses
 * it, while the mapView field holds only the most recently attached view, which the lifecycle
 * callbacks forward to.
 */
package dk.evbefen.obrovex.android.forms.mapbox

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer

import dk.evbefen.obrovex.android.forms.FormContextProvider
import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.adapter.BasicAttributeAdapter
import dk.evbefen.obrovex.android.forms.di.FormKoinComponent
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.EmptySettings
import dk.evbefen.obrovex.android.forms.model.MapStyle

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Form attribute adapter for a map row. itemStyle lists the styles this attribute offers, and its
 * first entry is the default when no style has been chosen yet. isEditable turns on the
 * tap-to-pick layer, the automatic dialog and the style cycling, and it also changes the view
 * type.
 */
class MapBoxAdapter(
    itemData: AttributeModel<EmptySettings>,
    private val itemStyle: ArrayList<MapStyle>,
    private val isEditable: Boolean = true
) : BasicAttributeAdapter<MapBoxAdapter.ViewHolder, EmptySettings>(itemData), LifecycleObserver,
    FormKoinComponent {
    /**
     * Holds the MapView of the last attached row so the activity lifecycle callbacks below can
     * reach it. It is replaced on every attach and set to null on detach, so at most one map
     * receives activity events at a time.
     */
    private var mapView: MapView? = null

    /**
     * Bind only fills the header. All map setup happens in onViewAttached, because the MapView
     * needs a running map and an activity lifecycle to hook into.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ViewHolder,
        position: Int, payloads: MutableList<Any?>?
    ) {
        fillHeader(holder, !isEditable, isEditable)

    }


    override fun onViewAttached(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder,
        position: Int
    ) {

        // The row's context must be an AppCompatActivity or the cast throws. The observer added
        // here is removed again in onViewDetached.
        val context = holder.itemView.context
        (context as AppCompatActivity).lifecycle.addObserver(this)


        val itView = holder.itemView
        val titleText: TextView =
            itView.findViewById(R.id.menuItemTitle)
        // The header background comes from an int resource id kept in preferences under
        // "primary_color".
        titleText.setBackgroundResource(AppPrefrences(context).getIntValue("primary_color"))

        val mapView = itView.findViewById<MapView>(R.id.mapBoxView)
        this.mapView = mapView
        if (mapView != null) {

            // No saved state is kept for this view, so onCreate gets null. The mapView field is
            // assigned only after addObserver, so lifecycle events that addObserver delivers on
            // registration do not reach this view, and it is started here directly instead.
            mapView.onCreate(null)
            mapView.onStart()
            // Everything that needs the MapboxMap runs in this callback, after the map is ready.
            mapView.getMapAsync { mMap ->
                if (isEditable) {

                    val activeAttributePosition = FormFragment.currentAttributePosition
                    // In editable mode, the picker may open by itself when the form has reached
                    // this row and no position is stored yet.
                    checkDialogPossibility(position, mMap, itView, holder)

                    // Opens the picker seeded with the stored position. The seed is null when the
                    // value is empty or is not valid Position JSON. The callback stores the picked
                    // position and redraws the marker on the current style.
                    itView.findViewById<View>(R.id.mapClickLayer).setOnClickListener { clickedView ->
                        GlobalScope.launch {
                            val dialogFragment = getKoin().get<MapBoxDialogFragment.Creator>()
                                .createMapFragment(
                                    "",
                                    if (itemData.value.isNullOrEmpty()) null else try {
                                        getKoin().get<Gson>().fromJson<Position>(
                                            itemData.value ?: "",
                                            object : TypeToken<Position>() {}.type
                                        )
                                    } catch (e: Exception) {
                                        null
                                    }
                                ) {
                                    // Stores the result as Gson JSON, which is the same format
                                    // that setMapMarker and the picker seed parse back.
                                    this@MapBoxAdapter.itemData.value =
                                        getKoin().get<Gson>().toJson(it)
                                    setMapMarker(mMap, mMap.style, holder)
                                }

                            dialogFragment.show(
                                (clickedView.context as AppCompatActivity).supportFragmentManager,
                                "dialog"
                            )
                        }
                    }
                }

                // Applies either the shared style or this attribute's default style and sets
                // whether the layer button and title are visible.
                setMapStyleByDefault(mMap, itView, holder)

                setMapStyleByDefault(mMap, itView, holder)

                var styleIndex = 0
                // styleIndex is local to this attach and starts at 0. The first tap therefore selects index
                // 1, and the last index wraps to 0. With 3 styles, taps give 1, 2, 0, 1, and so
                // on. The cycle walks FormFragment.mapStyleList, not itemStyle.
                itView.findViewById<ImageView>(R.id.switch_layer).setOnClickListener { view ->
                    if (styleIndex < FormFragment.mapStyleList.size-1) {
                        styleIndex++
                    } else {
                        styleIndex = 0
                    }
                     // Writing the shared field makes later attaches of any map row start from
                     // this style.
                     FormFragment.mapboxStyle = FormFragment.mapStyleList[styleIndex].url
                    updateMapStyle(FormFragment.mapboxStyle, mMap, view, holder)
                }
            }

        }
        // The base class is notified only after the map is created and started.
        super.onViewAttached(adapter, holder, position)
    }

    /**
     * Decides whether the picker should open for this row. It opens only if the stored value is
     * empty, the form's current attribute position equals this row's position and no dialog is
     * flagged as showing. If the current position is still before this row, the check repeats
     * every 200 ms. Once the current position passes the row, or reaches it while a value is
     * already stored, nothing more happens. Example: row 3 with current position 1 keeps
     * rechecking until current becomes 3, and then opens the picker if the value is still empty.
     */
    private fun checkDialogPossibility(
        position: Int,
        mMap: MapboxMap,
        itView: View,
        holder: ViewHolder
    ) {
        if (itemData.value.isNullOrEmpty() && FormFragment.currentAttributePosition == position) {
            if (!FormFragment.isDialogShowing) {
                openDialog(mMap, itView, holder)
            }

        } else if (position > FormFragment.currentAttributePosition) {
            // Retry until the form has reached this attribute
            GlobalScope.launch(Dispatchers.IO) {
                // This sleep runs on the IO dispatcher. Each retry launches a fresh coroutine, so
                // the rechecks do not nest on the call stack.
                Thread.sleep(200)
                checkDialogPossibility(position, mMap, itView, holder)
            }

        }
    }

    /**
     * Shows the picker for this row. It first dismisses and clears any dialog recorded in
     * FormFragment.lastDialog, then builds a new picker seeded from the stored value. It shows the
     * picker and records it only if lastDialog is still null at that point, so at most one picker
     * is tracked at a time.
     */
    private fun openDialog(
        mMap: MapboxMap,
        itView: View,
        holder: ViewHolder
    ) {

        try {

            GlobalScope.launch {
                FormFragment.lastDialog?.let {
                    it.dismiss()
                    FormFragment.lastDialog = null
                }

                // The first argument is always an empty string. The seed is built exactly as in
                // the tap listener.
                val dialogFragment = getKoin().get<MapBoxDialogFragment.Creator>()
                    .createMapFragment(
                        "",
                        if (itemData.value.isNullOrEmpty()) null else try {
                            getKoin().get<Gson>().fromJson<Position>(
                                itemData.value ?: "",
                                object : TypeToken<Position>() {}.type
                            )
                        } catch (e: Exception) {
                            null
                        }
                    ) {
                        this@MapBoxAdapter.itemData.value = getKoin().get<Gson>().toJson(it)
                        setMapMarker(mMap, mMap.style, holder)
                    }

                // The shared field is read again after the earlier dismissal. If another
                // openDialog has recorded its dialog in the meantime, this picker is built but not
                // shown.
                if (FormFragment.lastDialog == null) {
                    dialogFragment.show(
                        (itView.context as AppCompatActivity).supportFragmentManager,
                        "dialog"
                    )
                    FormFragment.lastDialog = dialogFragment
                }
            }

        } catch (e: Exception) {
        }

    }

    /**
     * Chooses the style to apply and sets the visibility of the layer controls. With no shared
     * style yet, a non-empty itemStyle shows the controls, applies itemStyle[0] and stores its URL
     * as the shared style. An empty itemStyle hides the controls and applies the fixed fallback
     * style through a null URL. With a shared style, the controls follow whether itemStyle is
     * empty, and the shared URL is applied. Example: itemStyle [A, B] and no shared style gives A,
     * and later rows then reuse A.
     */
    private fun setMapStyleByDefault(mMap: MapboxMap, itView: View, holder: ViewHolder) {
        if (FormFragment.mapboxStyle.isNullOrEmpty()) {
            if (itemStyle.size > 0) {
                itView.findViewById<ImageView>(R.id.switch_layer).visibility = VISIBLE
                itView.findViewById<TextView>(R.id.menuItemTitle).visibility = VISIBLE
                updateMapStyle(itemStyle[0].url, mMap, itView, holder)
                FormFragment.mapboxStyle = itemStyle[0].url

            } else {
                // A null URL sends updateMapStyle to its fixed-style branch.
                updateMapStyle(null, mMap, itView, holder)
                itView.findViewById<ImageView>(R.id.switch_layer).visibility = GONE
                itView.findViewById<TextView>(R.id.menuItemTitle).visibility = GONE
            }
        } else {
            if (itemStyle.size > 0) {
                itView.findViewById<ImageView>(R.id.switch_layer).visibility = VISIBLE
                itView.findViewById<TextView>(R.id.menuItemTitle).visibility = VISIBLE
            } else {
                itView.findViewById<ImageView>(R.id.switch_layer).visibility = GONE
                itView.findViewById<TextView>(R.id.menuItemTitle).visibility = GONE
            }
            updateMapStyle(FormFragment.mapboxStyle, mMap, itView, holder)
        }
    }

    /**
     * Shows a centered, full-width dialog with one entry per itemStyle element, labeled with its
     * name. Tapping an entry stores that entry's URL as the shared style, applies it and closes
     * the dialog. The close button only dismisses.
     */
    private fun showMapStyleOptionDialog(
        mMap: MapboxMap,
        itView: View,
        holder: ViewHolder
    ) {
        val context = holder.itemView.context
        val dialog = Dialog(context)
        // Window features must be requested before setContentView.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.map_layer_style_option)
        // A color value of 0 is fully transparent, so only the inflated layout draws the dialog's
        // background.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setGravity(Gravity.CENTER)

        val titleText: TextView =
            dialog.findViewById<View>(R.id.layerOptionTitle) as TextView
        val closeDialog: TextView =
            dialog.findViewById<View>(R.id.close_alert) as TextView
        titleText.setBackgroundResource(AppPrefrences(context).getIntValue("primary_color"))
        closeDialog.setBackgroundResource(AppPrefrences(context).getIntValue("primary_color"))

        val llOptions = dialog.findViewById<View>(R.id.map_options) as LinearLayout

        // The list is cleared first so it holds exactly one entry per current itemStyle element.
        llOptions.removeAllViews()
        val inflater: LayoutInflater =
            LayoutInflater.from(holder.itemView.context)
        for (style in itemStyle) {
            val view: View =
                inflater.inflate(R.layout.map_layer_style_item, null)
            val tvStyleName =
                view.findViewById<View>(R.id.map_style_name) as TextView
            tvStyleName.text = style.name
            view.setOnClickListener {
                FormFragment.mapboxStyle=style.url
                updateMapStyle(style.url, mMap, itView, holder)
                dialog.dismiss()
            }
            llOptions.addView(view)
        }
        closeDialog.setOnClickListener { dialog.dismiss() }

        dialog.show()

    }

    /**
     * Applies a style and then, once it has loaded, sets up the location puck and the marker. A
     * non-empty URL loads with an extra symbol layer and five SDF images. A null or empty URL, a
     * matching application id, or an exception thrown while setting the style all load the fixed
     * Mapbox streets style URI instead. Every path ends its load callback with setMapMarker, so a
     * style change always redraws the marker.
     */
    private fun updateMapStyle(
        uniqueStyleUrl: String?,
        mMap: MapboxMap,
        itView: View,
        holder: ViewHolder
    ) {
        try {
            val context = holder.itemView.context
            // Apps whose stored "applcation_id" equals this fixed id always get the fixed streets
            // style, whatever URL is passed.
            if (AppPrefrences(context).getStringValue("applcation_id") != "com.example.partnerapp") {

                if (!uniqueStyleUrl.isNullOrEmpty()) {
                    // The extra layer labels features from the source id "tasks" with their
                    // "label" property, in black at size 14. It tries the top, bottom, left and
                    // right anchors in that order, with a radial offset of 0.5.
                    mMap.setStyle(
                        Style.Builder().fromUri(uniqueStyleUrl).withLayer(
                            SymbolLayer("poi-labels", "tasks").withProperties(
                                PropertyFactory.textField(Expression.get("label")),
                                PropertyFactory.textSize(14f),
                                PropertyFactory.textColor(Color.BLACK),
                                PropertyFactory.textVariableAnchor(
                                    arrayOf(
                                        Property.TEXT_ANCHOR_TOP,
                                        Property.TEXT_ANCHOR_BOTTOM,
                                        Property.TEXT_ANCHOR_LEFT,
                                        Property.TEXT_ANCHOR_RIGHT
                                    )
                                ),
                                PropertyFactory.textJustify("auto"),
                                PropertyFactory.textRadialOffset(0.5f)
                            )
                        )
                    ) { style ->
                        val context = holder.itemView.context
                        // The third argument registers each image as SDF, so layers can tint it.
                        // The five names are the ids that layers use to refer to these images.
                        style.addImage(
                            "sdf-circle",
                            BitmapFactory.decodeResource(context.resources, R.drawable.sdf_circle),
                            true
                        )
                        style.addImage(
                            "sdf-embassy",
                            BitmapFactory.decodeResource(context.resources, R.drawable.sdf_embassy),
                            true
                        )
                        style.addImage(
                            "sdf-triangle",
                            BitmapFactory.decodeResource(context.resources, R.drawable.sdf_triangle),
                            true
                        )
                        style.addImage(
                            "sdf-square",
                            BitmapFactory.decodeResource(context.resources, R.drawable.sdf_square),
                            true
                        )
                        style.addImage(
                            "sdf-star",
                            BitmapFactory.decodeResource(context.resources, R.drawable.sdf_star),
                            true
                        )
                        // Location setup runs as a main-thread coroutine inside the load callback,
                        // and any exception in it is dropped.
                        GlobalScope.launch(Dispatchers.Main) {
                            try {

                                if (PermissionsManager.areLocationPermissionsGranted(holder.itemView.context)) {
                                    // Activate the LocationComponent


                                    mMap.locationComponent.activateLocationComponent(
                                        LocationComponentActivationOptions.builder(
                                            holder.itemView.context!!,
                                            style
                                        ).build()
                                    )
                                    mMap.locationComponent.renderMode = RenderMode.NORMAL

                                    // With no stored value, the camera is zoomed to CAMERA_ZOOM
                                    // and follows the user. With a stored value, the camera mode
                                    // is NONE so the marker placement controls the view.
                                    if (itemData.value.isNullOrEmpty()) {
                                        mMap.cameraPosition =
                                            CameraPosition.Builder().zoom(
                                                CAMERA_ZOOM
                                            ).build();

                                        mMap.locationComponent.cameraMode =
                                            CameraMode.TRACKING
                                    } else {
                                        mMap.locationComponent.cameraMode = CameraMode.NONE
                                    }
                                    mMap.locationComponent.isLocationComponentEnabled = true
                                }

                                // The marker is redrawn against the newly loaded style.
                                setMapMarker(mMap, style, holder)
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else {
                    // A null or empty URL gives the fixed streets style, with the same location
                    // and marker steps as above.
                    mMap.setStyle(
                        "mapbox://styles/mapbox/streets-v11",
                        Style.OnStyleLoaded { style ->
                            GlobalScope.launch(Dispatchers.Main) {
                                if (PermissionsManager.areLocationPermissionsGranted(holder.itemView.context)) {
                                    // Activate the LocationComponent


                                    mMap.locationComponent.activateLocationComponent(
                                        LocationComponentActivationOptions.builder(
                                            holder.itemView.context!!,
                                            style
                                        ).build()
                                    )
                                    mMap.locationComponent.renderMode = RenderMode.NORMAL

                                    if (itemData.value.isNullOrEmpty()) {
                                        mMap.setCameraPosition(
                                            CameraPosition.Builder().zoom(
                                                CAMERA_ZOOM
                                            ).build()
                                        )
                                        mMap.locationComponent.cameraMode =
                                            CameraMode.TRACKING
                                    } else {
                                        mMap.locationComponent.cameraMode = CameraMode.NONE
                                    }
                                    mMap.locationComponent.isLocationComponentEnabled = true
                                }

                                setMapMarker(mMap, style, holder)
                            }

                        })
                }
            } else {
                // This branch is the same fixed-style load, used when the application id matches.
                mMap.setStyle(
                    "mapbox://styles/mapbox/streets-v11",
                    Style.OnStyleLoaded { style ->

                        GlobalScope.launch(Dispatchers.Main) {
                            if (PermissionsManager.areLocationPermissionsGranted(holder.itemView.context)) {
                                // Activate the LocationComponent

                                mMap.locationComponent.activateLocationComponent(
                                    LocationComponentActivationOptions.builder(
                                        holder.itemView.context!!,
                                        style
                                    ).build()
                                )
                                mMap.locationComponent.renderMode = RenderMode.NORMAL

                                if (itemData.value.isNullOrEmpty()) {
                                    mMap.setCameraPosition(
                                        CameraPosition.Builder().zoom(
                                            CAMERA_ZOOM
                                        ).build()
                                    )
                                    mMap.locationComponent.cameraMode = CameraMode.TRACKING
                                } else {
                                    mMap.locationComponent.cameraMode = CameraMode.NONE
                                }
                                mMap.locationComponent.isLocationComponentEnabled = true
                            }
                            setMapMarker(mMap, style, holder)
                        }

                    })
            }
        } catch (e: Exception) {


            // This branch runs only for exceptions thrown while choosing or setting the style
            // above. Failures inside the later load callbacks are not caught here.
            mMap.setStyle(
                "mapbox://styles/mapbox/streets-v11",
                Style.OnStyleLoaded { style ->
                    GlobalScope.launch(Dispatchers.Main) {
                        if (PermissionsManager.areLocationPermissionsGranted(holder.itemView.context)) {
                            // Activate the LocationComponent


                            mMap.locationComponent.activateLocationComponent(
                                LocationComponentActivationOptions.builder(
                                    holder.itemView.context!!,
                                    style
                                ).build()
                            )
                            mMap.locationComponent.renderMode = RenderMode.NORMAL
                            if (itemData.value.isNullOrEmpty()) {
                                mMap.setCameraPosition(
                                    CameraPosition.Builder().zoom(
                                        CAMERA_ZOOM
                                    ).build()
                                )
                                // Set the component's camera mode
                                mMap.locationComponent.cameraMode = CameraMode.TRACKING
                            } else {
                                mMap.locationComponent.cameraMode = CameraMode.NONE
                            }
                            // Enable to make component visible
                            mMap.locationComponent.isLocationComponentEnabled = true
                        }

                        setMapMarker(mMap, style, holder)
                    }

                })
        }
    }

    /**
     * Decodes a drawable resource and returns that decoded bitmap. The context must not be null.
     */
    private fun getBitmap(context: Context?, resource: Int): Bitmap {
        val bitmap = BitmapFactory.decodeResource(context!!.resources, resource)
        Bitmap.createScaledBitmap(bitmap, 45, 45, false)
        return bitmap
    }

    /**
     * Reverses what onViewAttached set up for this row: it unregisters from the activity lifecycle
     * and pauses and stops this holder's map.
     */
    override fun onViewDetached(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder,
        position: Int
    ) {
        (holder.itemView.context as AppCompatActivity).lifecycle.removeObserver(this)

        holder.itemView.findViewById<MapView>(R.id.mapBoxView)?.run {
            onPause()
            onStop()
        }
        super.onViewDetached(adapter, holder, position)
        // Clearing the field after the base call stops later activity events from reaching a
        // detached map.
        mapView = null
    }


    /**
     * Places the marker for the stored position, and does nothing when the stored value is empty.
     * The position comes from the stored JSON. If parsing fails or yields null, it falls back to
     * the "latitute" and "longitute" preferences, but only when both values are greater than 0, so
     * negative coordinates count as absent. Example: unparseable JSON with preferences "55.6" and
     * "12.5" gives a marker at 55.6, 12.5. With no position and location permission, the map
     * instead tracks the user in GPS render mode.
     */
    fun setMapMarker(mMap: MapboxMap, style: Style?, holder: ViewHolder) {
        GlobalScope.launch(Dispatchers.Main) {
            if (!itemData.value.isNullOrEmpty()) {
                val position = itemData.value?.run {
                    try {
                        getKoin().get<Gson>().fromJson<Position>(
                            this,
                            object : TypeToken<Position>() {}.type
                        )
                    } catch (e: Exception) {
                        null
                    }
                } ?: run {
                    val lat = AppPrefrences(holder.itemView.context).getStringValue("latitute")?.toDouble() ?: 0.0
                    val lon = AppPrefrences(holder.itemView.context).getStringValue("longitute")?.toDouble() ?: 0.0
                    if(lat>0.0&&lon>0.0){
                        Position(lat,lon)
                    }else{
                        null
                    }

                }

                // A null latlng means no marker is drawn. In that case the camera is left to
                // follow the user when a style is available.
                val latlng: LatLng? = if (position == null) {
                    if (PermissionsManager.areLocationPermissionsGranted(FormContextProvider.appContext)) {
                        style?.let {
                            mMap.setCameraPosition(
                                CameraPosition.Builder().zoom(
                                    CAMERA_ZOOM
                                ).build()
                            )
                            // Activate the LocationComponent

                            mMap.locationComponent.activateLocationComponent(
                                LocationComponentActivationOptions.builder(
                                    FormContextProvider.appContext,
                                    it
                                ).build()
                            )
                            // Keeps the tracking camera at the same zoom used for markers.
                            mMap.locationComponent.zoomWhileTracking(CAMERA_ZOOM)
                            mMap.locationComponent.cameraMode = CameraMode.TRACKING
                            mMap.locationComponent.renderMode = RenderMode.GPS
                            if (ActivityCompat.checkSelfPermission(
                                    holder.itemView.context,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION
                                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                                    holder.itemView.context,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                            }
                            mMap.locationComponent.isLocationComponentEnabled = true
                        }
                    }
                    null
                } else LatLng(position.latitude, position.longitude)



                latlng?.let {

                    GlobalScope.launch(Dispatchers.Main) {
                        // Every existing marker is removed first, so the map shows exactly one
                        // marker.
                        mMap.markers.forEach { prevMarker ->
                            mMap.removeMarker(prevMarker)
                        }
                        mMap.addMarker(MarkerOptions().position(it))
                        // The camera centers on the new marker at CAMERA_ZOOM.
                        mMap.cameraPosition = CameraPosition.Builder().target(it).zoom(
                            CAMERA_ZOOM
                        ).build()
                    }

                }
            }
        }
    }

    /**
     * Read-only rows get the base view type plus 1, so editable and read-only map rows do not
     * share recycled holders.
     */
    override fun getItemViewType(): Int {
        return super.getItemViewType() + if (isEditable) {
            0
        } else {
            1
        }
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * This layout must contain mapBoxView, mapClickLayer, switch_layer and menuItemTitle, which
     * the code above looks up by id.
     */
    override fun getLayoutRes(): Int {
        return R.layout.form_attr_location_mapbox
    }

    /**
     * Adds nothing to FlexibleViewHolder. Views are looked up through itemView each time they are
     * needed.
     */
    class ViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) :
        FlexibleViewHolder(view, adapter)  {

    }


    // Add the mapView's own lifecycle methods to the activity's lifecycle methods
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        mapView?.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mapView?.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mapView?.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        mapView?.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Reaches only the map that is still attached, because onViewDetached has already cleared
        // the field for others.
        mapView?.onDestroy()
    }

    companion object {
        /**
         * The single zoom level used for the initial camera, for tracking and for centering on a
         * marker.
         */
        private const val CAMERA_ZOOM = 18.0
    }
}
