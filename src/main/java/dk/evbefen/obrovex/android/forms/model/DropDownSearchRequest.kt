/*
 * Carries an attribute ID and search text for a dropdown search; the SerializedName keys keep the
 * JSON names fixed even if the properties are renamed.
 */
package dk.evbefen.obrovex.android.forms.model

import com.google.gson.annotations.SerializedName

class DropDownSearchRequest(@SerializedName("attributeID")
                                      val attributeID: String,
                                      @SerializedName("search")
                                      val search: String
                                      )
