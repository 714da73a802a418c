/*
 * Guards a value so that repeated observation delivers it at most once.
 */
package dk.evbefen.obrovex.android.forms.utils

/**
 * Wraps a value that is consumed once: the first getContentIfNotHandled() returns it, later calls
 * return null.
 */
class Event<T>(private val content: T) {
    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        // The flag flips on the first read, whatever the content is.
        hasBeenHandled = true
        return content
    }
}
