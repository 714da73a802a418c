package dk.evbefen.borgertip.account

/**
 * This tag is file-private, so the same name in LoginFragmentKt.kt does not clash.
 */
private const val TAG = "AccountViewModel"
