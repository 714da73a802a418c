/*
 * Singleton empty action, usable wherever a no-argument callback is required.
 */
package dk.evbefen.borgertip.account

internal object DeleteAccountOldNoOp: () -> Unit {
    override fun invoke() {
    }
}
