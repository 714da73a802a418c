package dk.evbefen.borgertip.splash

/**
 * File-private, so other files in this package may declare their own TAG.
 */
private const val TAG = "SplashScreen"
