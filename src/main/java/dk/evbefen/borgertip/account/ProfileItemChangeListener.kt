/*
 * Relays each registration value change to the view model along with its current profile item
 * list, which must be non-null here.
 */
package dk.evbefen.borgertip.account

import dk.evbefen.borgertip.account.model.RegistrationItem

internal class ProfileItemChangeListener(
    private val viewModel: AccountViewModel
): (String, RegistrationItem)->Unit {

    override fun invoke(value: String, item: RegistrationItem) {
        viewModel.profileItems.get()!!.also { items ->
            viewModel.onRegistrationValueChanged(value, item, items)
        }
    }
}
