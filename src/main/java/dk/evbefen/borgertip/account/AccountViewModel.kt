/*
 * Drives sign-in, sign-up, profile editing, account deletion and logout for the account screens.
 * It talks to the auth server through Retrofit callbacks and to the service endpoint through
 * coroutines. Screens read the observable fields for input and watch the LiveData events for
 * progress, errors and fragment swaps. Sign-in runs as a chain: the login call stores the access
 * token, the anonymity check stores the customer user id, then the device is registered for push
 * and CheckAnonymousAction decides where to go. Logout reverses this by deregistering the device,
 * blanking the stored session and clearing the cached config and saved forms.
 */
package dk.evbefen.borgertip.account

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.text.Spanned
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.text.HtmlCompat
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.cysazo.NotificationService
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import dk.evbefen.borgertip.BaseViewModel
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.BuildConfig
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.model.RegistrationItem
import dk.evbefen.borgertip.db.AppConfigModel
import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.network.authApiCall.ApiService
import dk.evbefen.borgertip.network.authApiCall.RetrofitClientInstance
import dk.evbefen.borgertip.network.model.AnonymousResponse
import dk.evbefen.borgertip.network.model.AuthLoginResponse
import dk.evbefen.borgertip.network.model.ResendVerifySignUp
import dk.evbefen.borgertip.network.model.TokenRequest
import dk.evbefen.borgertip.network.model.UpdateProfileRequest
import dk.evbefen.borgertip.network.model.VerifyRequest
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.borgertip.utils.failed
import dk.evbefen.borgertip.utils.fromJson
import dk.evbefen.borgertip.utils.getUnknownServerError
import dk.evbefen.borgertip.utils.success
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This tag is file-private, so the same name in LoginFragment.kt does not clash.
 */
private const val TAG = "AccountViewModel"

/**
 * Shared by the login, register and profile screens of AccountActivity (and MainActivity's logout).
 */
class AccountViewModel(
    internal val resources: Resources,
    internal val endpoint: BorgertipEndpoint,
    internal val prefs: BorgertipPrefs,
    internal val logger: BorgertipLogger,
    private val registerFragmentCreator: RegisterFragment.Creator,
    internal val profileFragmentCreator: ProfileFragment.Creator,
    internal val loginFragmentCreator: LoginFragment.Creator,
    private val appConfigDao: AppConfigDao,
    private val gson: Gson,
    internal val appConfigModel: AppConfigModel,
    private val savedFormDao: SavedFormDao
) : BaseViewModel() {

    /**
     * Progress payload: start true shows the spinner, and completed is null while running, then
     * true or false with an optional title and message for the result.
     */
    class NetworkProgress(start: Boolean, completed: Boolean?, val title: String? = null, val message: String? = null) {
        val showProgress = start
        val isSuccess = completed
    }

    val activityName = MutableLiveData<String>()
    val replaceFragment = MutableLiveData<Fragment>()
    val onLoginSignupFinished = MutableLiveData<Event<Boolean>>()
    val onLogoutCompleted = MutableLiveData<Event<Boolean>>()
    val showActionProgress = MutableLiveData<Event<NetworkProgress>>()
    val showProgress = MutableLiveData<Event<Boolean>>()
    val snackbarError = MutableLiveData<Event<String>>()
    /**
     * Field errors for the email and password inputs; null clears the shown error.
     */
    val loginError = MutableLiveData<String?>()
    val passphraseError = MutableLiveData<String?>()
    val resetPasswordSuccess = MutableLiveData<Event<Boolean>>()
    val showAnonymousHelp = MutableLiveData<Event<Boolean>>()
    val showDialogInfo = MutableLiveData<Event<String>>()
    val showTermScreen = MutableLiveData<Boolean>()

    /**
     * Both the login and the register flows read these as the email and password.
     */
    val login = ObservableField("")
    val passphrase = ObservableField("")
    val isChecked = ObservableField(false)
    val termsChecked = ObservableField(false)
    val disclaimer = ObservableField<Spanned>()
    /**
     * These start as empty lists, so the get()!! in registerNow and onUpdateProfileClicked does
     * not fail before a fetch has run.
     */
    val registerItems = ObservableField<List<RegistrationItem>>(listOf())
    val profileItems = ObservableField<List<RegistrationItem>>(listOf())

    /**
     * A non-empty state switches onLoginClicked to completing a web login instead of posting the
     * typed credentials.
     */
    var state = ""
    /**
     * email and password hold the last pair passed to callLoginRequest; the web login path passes
     * whatever is already stored here.
     */
    var email = ""
    var password = ""
    /**
     * When this is an AccountActivity, onGoToLoginClicked goes back through it; otherwise it swaps
     * in a new login fragment.
     */
    var context: Context? = null

    private var registerMode = false
    private var termUrl = ""
    private var anonymousHelpShown = false
    /**
     * Confirmation hook used when a sign-in turns out to be anonymous. The default drops the
     * continuation, so the chain stops there until onLoginClicked supplies the screen's dialog.
     */
    private var anonymousDialog: (() -> Unit) -> Unit = NoAnonymousDialog

    //
    //  LOGIN ---------------------------------------
    //
    fun onLoginClicked(view: View?, anonymousDialog: (() -> Unit) -> Unit) {
        // Stored first so that checkAnonymous, which runs later inside a network callback, uses
        // this screen's dialog.
        this.anonymousDialog = anonymousDialog
        val service = RetrofitClientInstance.buildService(ApiService::class.java)
        // Web login path: the state goes to CompleteLogin, and the form fields are neither checked
        // nor remembered.
        if (state.isNotEmpty()) {
            showActionProgress.postValue(Event(NetworkProgress(true, null)))
            val call = service.completeWebLogin(prefs.authBaseUrl + "/CompleteLogin", "application/json", "application/json", "BorgerTip", state)
            callLoginRequest(view, call, false, email, password)
            return
        }
        // The email is trimmed but the password is kept exactly as typed, so spaces in it count.
        val user = login.get().orEmpty().trim()
        val pass = passphrase.get().orEmpty()
        if (!checkCredentials(user, pass)) return
        // Remember password keeps the pair for checkLastSavedEmailPassword
        prefs.lastUserLoginEmail = if (isChecked.get() == true) user else ""
        prefs.lastUserLoginPassword = if (isChecked.get() == true) pass else ""
        showActionProgress.postValue(Event(NetworkProgress(true, null)))
        val body = JsonObject().apply { addProperty("username", user); addProperty("password", pass) }
        callLoginRequest(view, service.login(prefs.authBaseUrl + "/authentication", body), false, user, pass)
    }

    /**
     * Saves the pair, then on success stores the access token and moves on to the anonymity check.
     * An error status and a body without accessToken both end in loginFailed with the error body
     * text.
     */
    internal fun callLoginRequest(view: View?, call: Call<AuthLoginResponse>, isAnonymous: Boolean, email: String, password: String) {
        this.email = email
        this.password = password
        call.enqueue(object : Callback<AuthLoginResponse> {
            override fun onResponse(call: Call<AuthLoginResponse>, response: Response<AuthLoginResponse>) {
                val token = response.body()?.accessToken
                if (!response.isSuccessful || token == null) {
                    loginFailed(view, errorText(response))
                    return
                }
                prefs.acessToken = token
                checkAnonymous(view, isAnonymous)
            }

            override fun onFailure(call: Call<AuthLoginResponse>, t: Throwable) = loginFailed(view, t.message)
        })
    }

    /**
     * Sends the token just saved by callLoginRequest as the bearer token, so this must run only
     * after that save.
     */
    private fun checkAnonymous(view: View?, isAnonymousLogin: Boolean) {
        RetrofitClientInstance.buildService(ApiService::class.java)
            .checkAnonymous(prefs.authBaseUrl + "/Users/IsAnonymous", "Bearer " + prefs.acessToken)
            .enqueue(object : Callback<AnonymousResponse> {
                override fun onResponse(call: Call<AnonymousResponse>, response: Response<AnonymousResponse>) {
                    // A null body is treated as a failed login, whatever the status code.
                    val res = response.body() ?: return loginFailed(view, errorText(response))
                    // A missing id is stored as an empty string, and the push registration below
                    // then receives that empty id.
                    prefs.customerUserId = res.id ?: ""
                    // next is built here but runs either at once or later from the dialog's
                    // confirm callback.
                    val next = {
                        // The device is registered for push only on the path the user goes on with
                        try {
                            registerDeregisterDeviceWithNotificationLibrary(true, prefs.customerUserId, prefs.notificaitonBaseURL.ifEmpty { "https://notifications.example/" })
                        } catch (e: Exception) {
                            logger.logE(e)
                        }
                        CheckAnonymousAction(this@AccountViewModel, isAnonymousLogin || res.isAnonymous == true)()
                    }
                    // A sign-in that turns out anonymous is confirmed by the user first
                    if (res.isAnonymous == true && !isAnonymousLogin) anonymousDialog(next) else next()
                }

                override fun onFailure(call: Call<AnonymousResponse>, t: Throwable) = loginFailed(view, t.message)
            })
    }

    /**
     * Runs loginProfileFollowUp in the background scope; any exception ends the spinner as a
     * failure and shows the message.
     */
    fun getUserIdentity(isAnonymous: Boolean?) {
        backgroundScope.launch {
            try {
                loginProfileFollowUp(isAnonymous == true, false)
            } catch (e: Exception) {
                showActionProgress.postValue(Event(NetworkProgress(false, false)))
                postError(e)
            }
        }
    }

    suspend fun goToNextScreen(anonymous: Boolean, needProfile: Boolean, name: String) =
        GoToNextScreenAction(anonymous, this, needProfile, name).run()

    /**
     * With a view the error appears in a dialog on that view's context, and without one it goes to
     * the snackbar event. A null message falls back to the generic server error text.
     */
    private fun loginFailed(view: View?, message: String?) {
        showActionProgress.postValue(Event(NetworkProgress(false, false)))
        val text = message ?: resources.getUnknownServerError()
        view?.let {
            MaterialAlertDialogBuilder(it.context).setTitle(R.string.user_login_error_title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show()
        } ?: snackbarError.postValue(Event(text))
    }

    /**
     * Sets or clears both field errors on every call, so fixing one field removes its old error;
     * both values must be non-empty to pass.
     */
    private fun checkCredentials(user: String, pass: String): Boolean {
        val required = resources.getString(R.string.required_hint_addition)
        loginError.value = if (user.isEmpty()) required else null
        passphraseError.value = if (pass.isEmpty()) required else null
        return user.isNotEmpty() && pass.isNotEmpty()
    }

    /**
     * Fills the inputs only when an email was remembered. The remember box is ticked, so the next
     * login keeps saving the pair.
     */
    fun checkLastSavedEmailPassword(emailText: TextInputEditText, passwordText: TextInputEditText, remember: CheckBox) {
        if (prefs.lastUserLoginEmail.isEmpty()) return
        emailText.setText(prefs.lastUserLoginEmail)
        passwordText.setText(prefs.lastUserLoginPassword)
        remember.isChecked = true
    }

    /** Anonymous sign-in is offered only when the app config does not require logon. */
    fun checkOnlyVisibility() = prefs.hasLogonRequired == "NO"

    /**
     * Each call posts the help event again until updateDialog sets anonymousHelpShown.
     */
    fun checkVisibility(button: CircularProgressButton) {
        button.visibility = if (checkOnlyVisibility()) View.VISIBLE else View.GONE
        if (checkOnlyVisibility() && !anonymousHelpShown) showAnonymousHelp.value = Event(true)
    }

    fun updateDialog() {
        anonymousHelpShown = true
    }

    /**
     * Creates a new anonymous user. SignUpCallback with true handles the reply, with an empty
     * email and password.
     */
    fun loginAnonymousUser(view: View) {
        showActionProgress.postValue(Event(NetworkProgress(true, null)))
        val body = JsonObject().apply { addProperty("anonymous", true); addProperty("password", "<anonymous-password>") }
        RetrofitClientInstance.buildService(ApiService::class.java)
            .register(prefs.authBaseUrl + "/users", body).enqueue(SignUpCallback(true, this, view, "", ""))
    }

    /**
     * Sends the trimmed login field as the address that should receive the verification mail
     * again.
     */
    fun resendEmailForVerification(view: View) {
        showActionProgress.postValue(Event(NetworkProgress(true, null)))
        RetrofitClientInstance.buildService(ApiService::class.java)
            .resendEmail(prefs.authBaseUrl + "/authManagement", ResendVerifySignUp("resendVerifySignup", mapOf("email" to login.get().orEmpty().trim())))
            .enqueue(ResendEmailVerificationCallback(this, view))
    }

    fun onGoToCreateNewAccountClicked(view: View) {
        replaceFragment.value = registerFragmentCreator.create()
    }

    //
    //  REGISTER ---------------------------------------
    //
    fun backToLogin() {
        // Uses postValue, so this may be called from a background thread.
        replaceFragment.postValue(loginFragmentCreator.create())
    }

    fun onGoToLoginClicked(view: View) {
        (context as? AccountActivity)?.onBackPressed() ?: backToLogin()
    }

    fun showTermUI(view: View) {
        showTermScreen.value = true
    }

    fun onTermsClicked(view: View) {
        showTermScreen.value = true
    }

    fun onCreateNewAccountClicked(view: View) = registerNow(view)

    fun registerNow(view: View) {
        val user = login.get().orEmpty().trim()
        val pass = passphrase.get().orEmpty()
        val items = registerItems.get()!!
        // The or here is the non-short-circuit infix, so the credential checks and the item checks
        // both run and every error shows at once.
        if (!checkCredentials(user, pass) or hasFormErrors(items)) return
        showActionProgress.postValue(Event(NetworkProgress(true, null)))
        val body = JsonObject().apply {
            addProperty("email", user)
            addProperty("password", pass)
            // Each item adds its key with its trimmed value, which is empty when unset; an item
            // keyed email or password would replace the property set above.
            items.forEach { addProperty(it.key, it.valueChange.get()?.trim().orEmpty()) }
        }
        RetrofitClientInstance.buildService(ApiService::class.java)
            .register(prefs.authBaseUrl + "/users", body).enqueue(SignUpCallback(false, this, view, user, pass))
    }

    /** Shows the disclaimer of the stored app config; without one there are no terms to accept. */
    fun updateTermAndConditionsData(termsHolder: LinearLayout) {
        // When the config has no disclaimer, or reading it fails, termUrl stays empty, the terms
        // count as accepted and the holder is hidden.
        backgroundScope.launch {
            val terms = try { appConfigDao.getConfig()?.disclaimer } catch (e: Exception) { logger.logE(e); null }
            termUrl = terms?.url.orEmpty()
            terms?.let { disclaimer.set(HtmlCompat.fromHtml(it.label, HtmlCompat.FROM_HTML_MODE_LEGACY)) } ?: termsChecked.set(true)
            // The visibility change goes through post so that it runs on the view's UI thread.
            termsHolder.post { termsHolder.visibility = if (terms == null) View.GONE else View.VISIBLE }
        }
    }

    /**
     * Opens termUrl, which is empty until updateTermAndConditionsData has read the config.
     */
    fun loadTermPage(activity: Activity, progressBar: ProgressBar, webView: WebView) =
        setTermWebClient(webView, termUrl, activity, progressBar)

    /**
     * Parses the config's userIdentity JSON into the register items. A missing config throws at !!
     * and is shown as an error, and the spinner is turned off in either case.
     */
    fun fetchRegistrationItems() {
        showProgress.postValue(Event(true))
        backgroundScope.launch {
            try {
                // copy() runs the constructor Gson skipped, so valueChange and its listener exist
                registerItems.set(gson.fromJson<List<RegistrationItem>>(appConfigDao.getConfig()!!.userIdentity).map { it.copy() })
            } catch (e: Exception) {
                postError(e)
            }
            showProgress.postValue(Event(false))
        }
    }

    //
    //  PROFILE ---------------------------------------
    //
    fun openProfileForm() = OpenProfileFormAction(this).run()

    fun setRegister(isRegistration: Boolean) {
        registerMode = isRegistration
    }

    /**
     * Users with an empty isAnonymousUser get typed items from the profile call, and anonymous
     * users get a JSON string that Gson parses. Each item is copied and given a listener tied to
     * this view model.
     */
    fun fetchProfileItems() {
        showProgress.postValue(Event(true))
        backgroundScope.launch {
            try {
                // endPoint is joined without a separator, so it has to end with a slash.
                val url = prefs.endPoint + "BorgerTipServiceV5/api/borgertip/GetUserIdentity"
                val items = if (prefs.isAnonymousUser.isNullOrEmpty()) endpoint.getUserProfile(url, TokenRequest("<app-token>")).userData
                else gson.fromJson<List<RegistrationItem>>(endpoint.getUserIdentityAnon(url, TokenRequest("<app-token>")).userData)
                profileItems.set(items.map { it.copy().apply { onValueChanged = ProfileItemChangeListener(this@AccountViewModel) } })
            } catch (e: Exception) {
                postError(e)
            }
            showProgress.postValue(Event(false))
        }
    }

    /**
     * Clears the old verification state. For a non-empty value it then asks the server to check it
     * and hands the result or the exception to the matching action.
     */
    fun onRegistrationValueChanged(value: String, item: RegistrationItem, items: List<RegistrationItem>) {
        // A value that is already the verified one (the server's answer written back) is not sent again
        if (!item.verificationRequired || value == item.verifiedValue) return
        OnRegistrationVerifyClearAction(item).run()
        // A field emptied by the user stays cleared and is not sent for checking.
        if (value.isEmpty()) return
        // Unlike the background calls, viewModelScope is cancelled when this view model is
        // cleared.
        viewModelScope.launch {
            try {
                val result = endpoint.verifyValue(prefs.endPoint + "BorgerTipServiceV5/api/borgertip/Verify",
                    VerifyRequest(item.key, "00000000-0000-0000-0000-000000000000", value))
                OnRegistrationVerifyResultAction(item, value, result, items).run()
            } catch (e: Exception) {
                OnRegistrationVerifyErrorAction(item, e).run()
            }
        }
    }

    /**
     * Stops before any request when a mandatory field is empty or a value fails its regex.
     */
    fun onUpdateProfileClicked(view: View) {
        val items = profileItems.get()!!
        if (hasFormErrors(items)) return
        // Sets value directly instead of posting it, so this has to run on the main thread, as a
        // click handler does.
        showActionProgress.value = Event(NetworkProgress(true, null))
        backgroundScope.launch {
            try {
                val res = endpoint.updateUserProfile(prefs.endPoint + "BorgerTipServiceV5/api/borgertip/UpdateUserIdentity",
                    UpdateProfileRequest(items.map { UpdateProfileRequest.UserIdentity(it.key, it.valueChange.get()?.trim().orEmpty()) }, "<app-token>"))
                // In register mode a success goes straight to the next screen, with the email
                // item's value as the name. Otherwise the server's status text is shown as a
                // success message.
                if (registerMode) {
                    // The required profile is filled in, so the login can finish
                    prefs.userFormRequire = ""
                    goToNextScreen(false, false, items.find { it.key == "email" }?.valueChange?.get().orEmpty())
                } else {
                    showActionProgress.postValue(Event(NetworkProgress(false, true, resources.getString(R.string.account_success_title), res.statusTekst)))
                }
            } catch (e: Exception) {
                showActionProgress.postValue(Event(NetworkProgress(false, false)))
                postError(e)
            }
        }
    }

    /** Empty mandatory fields and values failing their regex get their field error; true if any. */
    private fun hasFormErrors(items: List<RegistrationItem>): Boolean {
        // Only mandatory items are split into empty and filled, but the regex check below covers
        // every item. For mandatory A blank and optional B filled with a failing regex, empty is
        // [A] and wrong is [B], so both get errors and the result is true.
        val (empty, filled) = items.filter { it.mandatory }.partition { it.valueChange.get().isNullOrBlank() }
        markChangedRequiredErrors(filled)
        markRequiredErrors(empty)
        // A value counts as wrong only when it is non-empty after trimming, has a regex and fails
        // it; a blank value or a missing regex gives null rather than false, so it passes.
        val wrong = items.filter { i -> i.valueChange.get()?.trim()?.takeIf { it.isNotEmpty() }?.let { i.regex?.compiledRegex()?.matches(it) } == false }
        wrong.forEach { it.onError?.invoke("regex", it.regex?.regexErrorMsg) }
        return empty.isNotEmpty() || wrong.isNotEmpty()
    }

    /**
     * The view must be a CircularProgressButton, or the cast throws.
     */
    fun onDeleteAccountClick(view: View) = deleteAccount(view as CircularProgressButton, false)

    /** A server without the current delete endpoint (404) is asked through the old one. */
    private fun deleteAccount(button: CircularProgressButton, old: Boolean) {
        // Starts the button's loading animation; the success and failed helpers end it.
        button.startAnimation(if (old) DeleteAccountOldNoOp else DeleteAccountNoOp)
        val service = RetrofitClientInstance.buildService(ApiService::class.java)
        // The old route names the user by the stored customerUserId, while the current one carries
        // no id in its path.
        val call = if (old) service.deleteUserAccountOld(prefs.authBaseUrl + "/users/" + prefs.customerUserId)
        else service.deleteUserAccount(prefs.authBaseUrl + "/Users/DeleteAccount")
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                when {
                    response.isSuccessful -> {
                        button.success()
                        // The logout delay runs in the background scope after the button has shown
                        // success.
                        backgroundScope.launch { if (old) deleteAccountOldLogoutDelay() else deleteAccountLogoutDelay() }
                    }
                    // Only an attempt on the current route falls back, so a 404 from the old route
                    // ends in deleteFailed instead of looping.
                    response.code() == 404 && !old -> deleteAccount(button, true)
                    else -> deleteFailed(button, errorText(response))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) = deleteFailed(button, t.message)
        })
    }

    private fun deleteFailed(button: CircularProgressButton, message: String?) {
        button.failed()
        snackbarError.postValue(Event(message ?: resources.getUnknownServerError()))
    }

    //
    //  LOGOUT ---------------------------------------
    //
    fun onLogoutClicked() {
        // A failed deregistration is only logged, so the local sign-out still completes.
        backgroundScope.launch {
            try {
                registerDeregisterDeviceWithNotificationLibrary(false, prefs.customerUserId, prefs.notificaitonBaseURL.ifEmpty { "https://notifications.example/" })
            } catch (e: Exception) {
                logger.logE(e)
            }
            // Blanking these fields leaves the remembered login email and password in place.
            prefs.userLogin = ""
            prefs.userFormRequire = ""
            prefs.acessToken = ""
            prefs.userId = ""
            prefs.isAnonymousUser = ""
            prefs.deviceToken = ""
            // Failures while clearing the databases are logged, and onLogoutCompleted is posted
            // regardless.
            try {
                appConfigDao.clearConfigs()
                savedFormDao.clearForms()
            } catch (e: Exception) {
                logger.logE(e)
            }
            onLogoutCompleted.postValue(Event(true))
        }
    }

    /** Reading the error body can throw; its message stands in then. */
    private fun errorText(response: Response<*>) = try { response.errorBody()?.string() } catch (e: Exception) { e.message }

    /**
     * Logs the exception, then shows its message or, if it has none, the generic server error
     * text.
     */
    private fun postError(e: Exception) {
        logger.logE(e)
        snackbarError.postValue(Event(e.message ?: resources.getUnknownServerError()))
    }

    companion object {
        /**
         * register true registers the device and false removes it; the authorization token and app
         * identifiers come from the build config, so only the user id and the URL change between
         * calls.
         */
        fun registerDeregisterDeviceWithNotificationLibrary(register: Boolean, customerUserId: String, notificationBaseUrl: String) {
            NotificationService(BorgertipApp.instance).registerUnregisterDevice(
                register, customerUserId, BuildConfig.STATIC_AUTHORIZATION_TOKEN, BuildConfig.APP_NAME,
                BuildConfig.APPLICATION_ID, notificationBaseUrl
            )
        }
    }
}
