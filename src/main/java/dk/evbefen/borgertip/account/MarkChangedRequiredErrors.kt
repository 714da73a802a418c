/*
 * Flags each item that has an onError callback with the "required" key and a null message.
 */
package dk.evbefen.borgertip.account

import dk.evbefen.borgertip.account.model.RegistrationItem

internal fun markChangedRequiredErrors(items: List<RegistrationItem>) {
    items.forEach {
        if (it.onError == null) return@forEach
        it.onError?.invoke("required", null)
    }
}
