package dk.evbefen.borgertip.utils

/**
 * Holds no state, so any instance behaves the same as another.
 */
class BorgertipLogger {

    /**
     * Accepts an exception for logging; it is currently discarded.
     */
    fun logE(exc: Exception) {
    }
}
