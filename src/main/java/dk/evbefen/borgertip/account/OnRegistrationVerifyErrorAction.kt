/*
 * Reports a verify failure, with the exception message, to the item's error handler if one is set.
 */
package dk.evbefen.borgertip.account

import dk.evbefen.borgertip.account.model.RegistrationItem

internal class OnRegistrationVerifyErrorAction(private val item: RegistrationItem, private val exc: Exception) {
    fun run() {
        item.onError?.invoke("verify", exc.message)
    }
}
