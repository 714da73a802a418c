package dk.evbefen.borgertip.utils

import android.content.res.Resources
import dk.evbefen.borgertip.R

/**
 * Returns the generic server error message
 */
fun Resources.getUnknownServerError() = this.getString(R.string.unknown_server_error)
