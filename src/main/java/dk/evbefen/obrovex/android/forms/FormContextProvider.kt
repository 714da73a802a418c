/*
 * A process-wide holder for the two contexts the forms library uses. Reading appContext before it
 * is assigned throws UninitializedPropertyAccessException.
 */
package dk.evbefen.obrovex.android.forms

import android.content.Context

/**
 * Set by the host app before any form, upload or file pick. appContext serves the library,
 * outsideContext is the host's context whose resources (app_name, ic_notification) are looked up by
 * name.
 */
object FormContextProvider {
    lateinit var appContext: Context
    var outsideContext: Context? = null
}
