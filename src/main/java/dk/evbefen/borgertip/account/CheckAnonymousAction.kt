/*
 * No-argument action that forwards its nullable anonymous flag to the view model's user identity
 * lookup.
 */
package dk.evbefen.borgertip.account

internal class CheckAnonymousAction(
    private val viewModel: AccountViewModel,
    private val isAnonymous: Boolean?
): () -> Unit {
    override fun invoke() {
        viewModel.getUserIdentity(isAnonymous)
    }
}
