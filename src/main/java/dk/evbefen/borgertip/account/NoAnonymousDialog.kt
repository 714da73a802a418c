/*
 * A confirmation hook that drops the continuation it gets, so any flow using it stops.
 */
package dk.evbefen.borgertip.account

/**
 * Takes a callback and never invokes it.
 */
internal object NoAnonymousDialog : (() -> Unit) -> Unit {
    override fun invoke(it: () -> Unit) {
        // Intentionally does nothing
    }
}
