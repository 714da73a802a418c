/*
 * Shared no-argument callback that does nothing when invoked.
 */
package dk.evbefen.borgertip.account

internal object DeleteAccountNoOp: () -> Unit {
    override fun invoke() {
    }
}
