/*
 * Passes this AlertDialog to the given creator to build an AlertDialogFragment.
 */
package dk.evbefen.borgertip.utils

import androidx.appcompat.app.AlertDialog
import dk.evbefen.borgertip.dialog.AlertDialogFragment

fun AlertDialog.asDialogFragment(dialogCreator: AlertDialogFragment.Creator) = dialogCreator.create(this)
