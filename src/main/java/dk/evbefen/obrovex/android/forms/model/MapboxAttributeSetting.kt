/*
 * Wraps a single styles string, which Gson reads from the "styles" key.
 */
package dk.evbefen.obrovex.android.forms.model

import com.google.gson.annotations.SerializedName

class MapboxAttributeSetting(@SerializedName("styles")
                                     val styles: String)
