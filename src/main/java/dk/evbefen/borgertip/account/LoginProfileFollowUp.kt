/*
 * After login, fetches the user identity, takes the email field's value and decides whether the
 * profile still needs filling in, then navigates on. The needProfile argument can only be raised
 * to true here, never cleared.
 */
package dk.evbefen.borgertip.account

import dk.evbefen.borgertip.network.model.TokenRequest

internal suspend inline fun AccountViewModel.loginProfileFollowUp(isAnonymous: Boolean, needProfile: Boolean) {
    var isProfileNeeded = needProfile

    val result = endpoint.getUserProfile(
        prefs.endPoint + "BorgerTipServiceV5/api/borgertip/GetUserIdentity",
        TokenRequest("<app-token>")
    )

    var emailValue = ""

    result.userData.forEach {
        if (it.key == "email") {
            emailValue = it.defaultValue
        }

        // A mandatory field without a value means the profile still has to be filled in
        if (it.mandatory) {
            when {
                it.defaultValue.isEmpty() -> isProfileNeeded = true
            }
        }
    }


    goToNextScreen(isAnonymous, isProfileNeeded, emailValue)

    // Credentials are stored only when both email and password are non-empty, and only after
    // navigation has been requested.
    if(email.isNotEmpty() && password.isNotEmpty()){
        prefs.userEmail = email
        prefs.userPassword = password
    }
}
