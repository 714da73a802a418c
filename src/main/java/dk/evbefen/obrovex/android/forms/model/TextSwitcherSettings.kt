/*
 * Adds confirmation text, read from "confirmText", to the menu settings it extends.
 */
package dk.evbefen.obrovex.android.forms.model

import com.google.gson.annotations.SerializedName

class TextSwitcherSettings(@SerializedName("confirmText") val confirmationText: String) : MenuAttributeSettings()
