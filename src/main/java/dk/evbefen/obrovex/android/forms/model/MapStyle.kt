package dk.evbefen.obrovex.android.forms.model

/**
 * One selectable map style from a location attribute's settings: a display name and a style URL.
 */
data class MapStyle(val name: String, val url: String)
