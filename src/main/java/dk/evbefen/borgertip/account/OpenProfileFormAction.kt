/*
 * Shows a new profile form by posting the fragment from profileFragmentCreator to replaceFragment.
 */
package dk.evbefen.borgertip.account

internal class OpenProfileFormAction(private val model: AccountViewModel) {
    fun run() {
        model.replaceFragment.postValue(model.profileFragmentCreator.create(true))
    }
}
