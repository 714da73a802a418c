/*
 * Suspends for 1.5 seconds, then runs the view model's logout handler.
 */
package dk.evbefen.borgertip.account

import kotlinx.coroutines.delay

internal suspend fun AccountViewModel.deleteAccountLogoutDelay() {
    delay(1500L)
    onLogoutClicked()
}
