package com.norsalia

/**
 * File-private, so it cannot clash with other TAG constants in the package.
 */
private const val TAG = "AppVersionService"
