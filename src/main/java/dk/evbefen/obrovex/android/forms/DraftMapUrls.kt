/*
 * Pairs an attribute's ID with the map styles listed for it.
 */
package dk.evbefen.obrovex.android.forms

import dk.evbefen.obrovex.android.forms.model.MapStyle

data class DraftMapUrls (val attributeID : String, val mapStyleList : ArrayList<MapStyle>)
