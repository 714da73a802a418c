/*
 * Gives each item that has an onError callback the "required" key plus the required-hint text from
 * the view model's resources.
 */
package dk.evbefen.borgertip.account

import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.model.RegistrationItem

internal fun AccountViewModel.markRequiredErrors(items: List<RegistrationItem>) {
    items.forEach {
        if (it.onError == null) return@forEach
        it.onError?.invoke("required", resources.getString(R.string.required_hint_addition))
    }
}
