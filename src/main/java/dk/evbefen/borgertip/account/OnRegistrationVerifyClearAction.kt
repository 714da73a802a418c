/*
 * Clears a registration item's verified value by setting it to null.
 */
package dk.evbefen.borgertip.account

import dk.evbefen.borgertip.account.model.RegistrationItem

internal class OnRegistrationVerifyClearAction(private val item: RegistrationItem) {
    fun run() {
        item.verifiedValue = null
    }
}
