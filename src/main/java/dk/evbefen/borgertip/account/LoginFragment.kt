/*
 * Runs the login screen in one of two modes chosen by enableWebLogin: a WebView that loads a
 * hosted login page, or a native email and password form. In web mode the page address needs a
 * configuration id from BorgertipPrefs. If none is stored, SplashViewModel is asked for one, and
 * the page is built when configIdLiveData emits. When the page reaches the completion address
 * carrying a state query parameter, the state and the captured credentials are copied into the
 * shared AccountViewModel, whose onLoginClicked carries out the login. The fragment then observes
 * that view model's LiveData to drive a progress dialog or the button animation, field errors,
 * snackbars and dialogs.
 */
package dk.evbefen.borgertip.account

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import dk.evbefen.borgertip.BaseBorgertipFragment
import dk.evbefen.borgertip.BR
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.databinding.LoginBinding
import dk.evbefen.borgertip.dynamic_url.DynamicUrlActivity
import dk.evbefen.borgertip.splash.SplashViewModel
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.setUrlSpannable
import dk.evbefen.borgertip.utils.success
import dk.evbefen.borgertip.utils.failed

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * This tag is file-private, so the same name in AccountViewModel.kt does not clash.
 */
private const val TAG = "LoginFragment"

/**
 * resID defaults to the login layout. Creator builds the fragment with that default.
 */
class LoginFragment(@LayoutRes override val resID: Int = R.layout.login) : BaseBorgertipFragment() {

    /**
     * sharedViewModel gives the instance scoped to the hosting activity, so other fragments of
     * that activity see the same AccountViewModel state.
     */
    internal val vm: AccountViewModel by sharedViewModel()
    /**
     * Counts taps on the environment switch. Starting from 0, taps one to nine raise it to 9, and
     * the tenth tap opens DynamicUrlActivity and resets it to 0.
     */
    var clickCount = 0
    private val splashVm: SplashViewModel by viewModel()
    private val prefs: BorgertipPrefs by inject()
    /**
     * Stays null until onViewCreated, so showProgress and hideProgress called earlier do nothing.
     */
    private var pd: ProgressDialog? = null
    /**
     * These two values are copied into the view model when the login completes and stay empty
     * strings unless a page read fills them.
     */
    private var userEnteredEmail: String = ""
    private var userEnteredPassword: String = ""
    /**
     * JavaScript expressions that read a page field's value, or set it when an assignment is
     * appended.
     */
    private val scriptEmail = "document.getElementById('username').value"
    private val scriptPassword = "document.getElementById('current-password').value"
    private var webLoginUrl = ""
    /**
     * Nothing in the class reassigns this flag, so its initial value picks the flow, and the
     * anonymous button's click handler acts only when it is false.
     */
    private var enableWebLogin = true
    private var isPasswordVisible = false
    /**
     * When true, onPageFinished only hides the progress and skips the completion check.
     */
    private var isAnonymousButtonClicked = false
    /**
     * Shows the dialog only if it is not already showing and the activity is not finishing,
     * avoiding a show on a window that is being torn down.
     */
    private fun showProgress() {
        pd?.let {
            if (!it.isShowing)
                if (!requireActivity().isFinishing) {
                    it.show()
                }
        }
    }

    /**
     * Mirrors showProgress, so repeated calls from onStop, onDetach and observers are harmless.
     */
    private fun hideProgress() {
        pd?.let {
            if (it.isShowing) {
                if (!requireActivity().isFinishing) {
                    it.dismiss()
                }
            }
        }
    }

    /**
     * Together with onStop, this keeps the progress dialog from outliving the visible screen.
     */
    override fun onDetach() {
        super.onDetach()
        hideProgress()
    }

    override fun onStop() {
        super.onStop()
        hideProgress()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new dialog is made for each created view, because it is bound to the current context.
        pd = ProgressDialog(requireContext())
        pd?.setMessage("Please wait...")

        // Runs after super.onViewCreated because manageLoginFlow looks up views through
        // requireView.
        manageLoginFlow()
        vmObservers(view)
        // Toggles between masked and plain text and swaps the eye icon to match. setSelection
        // keeps the cursor at the end after the switch.
        requireView().findViewById<ImageView>(R.id.passwordVisible).setOnClickListener {
            val passwordVisible = requireView().findViewById<ImageView>(R.id.passwordVisible)
            val passphraseEditText = requireView().findViewById<TextInputEditText>(R.id.passphraseEditText)
            if (isPasswordVisible) {
                passwordVisible.setImageResource(R.drawable.ic_visibility_on)
                passphraseEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                passphraseEditText.setSelection(passphraseEditText.text.toString().length)
                isPasswordVisible = false
            } else {
                passwordVisible.setImageResource(R.drawable.ic_visibility_off)
                passphraseEditText.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                passphraseEditText.setSelection(passphraseEditText.text.toString().length)
                isPasswordVisible = true
            }
        }
        // The callback lets the view model ask for anonymous-login confirmation before it
        // continues.
        requireView().findViewById<CircularProgressButton>(R.id.loginButton).setOnClickListener {
            vm.onLoginClicked(it, anonymousDialogCallback)
        }
        view.findViewById<TextView>(R.id.createNewAccount).setUrlSpannable()
        view.findViewById<TextView>(R.id.forgotPassword).setUrlSpannable()
        val existingUser = view.findViewById<CircularProgressButton>(R.id.ll_Anonymous)
        // The view model decides whether the anonymous button shows. The options menu is enabled
        // only when checkOnlyVisibility is true, the same test onCreateOptionsMenu repeats.
        vm.checkVisibility(existingUser)
        if (vm.checkOnlyVisibility()) {
            setHasOptionsMenu(true)
        }

        view.findViewById<View>(R.id.ll_Anonymous).setOnClickListener {
            if (!enableWebLogin) {
                anonymousLoginFlowNormal(it)
            }
        }

        // Captures this view, so reset results are reported against the current screen.
        val onPasswordReset = { email: String -> vm.resetPassword(email, view) }
        // A reset dialog recreated with the screen gets its action again
        (activity!!.supportFragmentManager.findFragmentByTag("ResetPassDialog") as? ResetPasswordDialog)?.onPasswordReset = onPasswordReset
        view.findViewById<TextView>(R.id.forgotPassword).setOnClickListener {
            // The tag given here must match the one looked up above, or a recreated dialog would
            // lose its action.
            val dialog = getKoin().get<ResetPasswordDialog.Creator>().create(onPasswordReset)
            dialog.show(activity!!.supportFragmentManager, "ResetPassDialog")
        }

        // bind the view model to the layout variable
        val binding = LoginBinding.bind(view)
        // executePendingBindings applies the binding at once, rather than on the next frame.
        binding.setVariable(BR.viewmodel, vm)
        binding.executePendingBindings()

        // Prefills the email, password and remember-password controls from the last saved values.
        vm.checkLastSavedEmailPassword(
            requireView().findViewById(R.id.loginEmailEditText),
            requireView().findViewById(R.id.passphraseEditText),
            requireView().findViewById(R.id.rememberPassword)
        )
    }

    /**
     * Asks for confirmation before logging in anonymously. On yes, the anonymous button is hidden
     * so it cannot start a second attempt. The dialog is kept in lastAlertDialog.
     */
    private fun anonymousLoginFlowNormal(view: View) {
        MaterialAlertDialogBuilder(view.context)
            .setTitle(R.string.anonymous_title)
            .setMessage(R.string.anonymous_message)
            .setPositiveButton(R.string.anonymous_positive_but) { dialog, _ ->
                vm.loginAnonymousUser(view)
                view.findViewById<CircularProgressButton>(R.id.ll_Anonymous).visibility = View.GONE
                dialog.dismiss()
            }
            .setNegativeButton(R.string.anonymous_negative_but) { dialog, _ ->
                dialog.dismiss()
            }.create().also { lastAlertDialog = it }.show()
    }

    /**
     * Shows the WebView or the native form, never both. In web mode it loads the page directly
     * when a config id is stored; otherwise it waits for configIdLiveData.
     */
    private fun manageLoginFlow() {
        if (enableWebLogin) {
            requireView().findViewById<WebView>(R.id.loginWebview).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.clLoginParent).visibility = View.GONE

            if (prefs.configId.isNotEmpty()) {
                webViewLoginImplementation()
            } else {
                splashVm.getConfigId(prefs)

            }
            manageToolbar()
        } else {
            requireView().findViewById<WebView>(R.id.loginWebview).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clLoginParent).visibility =
                View.VISIBLE
        }

    }

    /**
     * The action bar is hidden only when the WebView is visible, so the native form keeps its
     * toolbar.
     */
    private fun manageToolbar() {
        if (requireView().findViewById<WebView>(R.id.loginWebview).isVisible) {
            (activity as AccountActivity).supportActionBar?.hide()
        }

    }

    /**
     * Clears the cache, history and cookies so every load starts without a previous web session.
     * removeAllCookies and flush exist only from API 21, hence the version check.
     */
    private fun webViewLoginImplementation() {
        requireView().findViewById<WebView>(R.id.loginWebview).clearCache(true)
        requireView().findViewById<WebView>(R.id.loginWebview).clearHistory()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
        requireView().findViewById<WebView>(R.id.loginWebview).webViewClient = MyWebViewClient()
        requireView().findViewById<WebView>(R.id.loginWebview).webChromeClient = WebChromeClient()
        requireView().findViewById<WebView>(R.id.loginWebview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.loginWebview).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.loginWebview).settings.saveFormData = true
        requireView().findViewById<WebView>(R.id.loginWebview).settings.allowContentAccess = true
        requireView().findViewById<WebView>(R.id.loginWebview).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.loginWebview).settings.allowFileAccessFromFileURLs =
            true
        requireView().findViewById<WebView>(R.id.loginWebview).settings.allowUniversalAccessFromFileURLs =
            true
        requireView().findViewById<WebView>(R.id.loginWebview).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.loginWebview).isClickable = true

        // "test" is checked first, so an auth base URL containing both "test" and "udv" yields
        // "test". A URL with neither yields "".
        val authType = if (prefs.authBaseUrl.contains("test")) "test" else {
            if (prefs.authBaseUrl.contains("udv")) "udv" else ""
        }

        // The pieces are joined with a space and all spaces are then stripped. A prefix of "test"
        // therefore becomes the first letters of the host name, while "" leaves the bare host. The
        // configuration query parameter carries configId.
        webLoginUrl =
            ("https://$authType" +
                    " auth.portal.example/login?" +
                    "returnUrl=https://app.auth.portal.example/completelogin" +
                    "&configuration=${prefs.configId}").replace(" ", "")

        // The dialog stays up until onPageFinished hides it.
        showProgress()
        requireView().findViewById<WebView>(R.id.loginWebview).loadUrl(
            webLoginUrl
        )
        // Back goes one step through the WebView history, reacting only on ACTION_UP so each press
        // counts once. Returning false when there is no history leaves the key to the default back
        // handling.
        requireView().findViewById<WebView>(R.id.loginWebview).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && requireView().findViewById<WebView>(
                    R.id.loginWebview
                ).canGoBack()
            ) {
                requireView().findViewById<WebView>(R.id.loginWebview).goBack()
                return@setOnKeyListener true
            }
            false
        }
    }

    /**
     * An inner class, so it can reach the fragment's view model, progress dialog and captured
     * credentials.
     */
    private inner class MyWebViewClient : WebViewClient() {

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        /**
         * Called for every finished page, but only a completion URL with a state parameter starts
         * the app login.
         */
        override fun onPageFinished(view: WebView, url: String) {
            hideProgress()
            if (isAnonymousButtonClicked) return

            val completeLoginUrl = "app.auth.portal.example/completelogin?"
            if (url.contains(completeLoginUrl)) {
                // For example, a completion URL ending in state=abc gives "abc". Without that
                // parameter the result is null and the else branch runs.
                val state = getStateFromUrl(url)
                if (state != null) {
                    // Stops the completion page from loading further, since the app takes over
                    // from here.
                    requireView().findViewById<WebView>(R.id.loginWebview).stopLoading()
                    println("State: $state")
                    vm.state = state
                    vm.email = userEnteredEmail
                    vm.password = userEnteredPassword
                    // The login button is passed even though it is hidden in web mode, because
                    // onLoginClicked takes a view.
                    vm.onLoginClicked(requireView().findViewById<CircularProgressButton>(R.id.loginButton), anonymousDialogCallback)
                } else {
                    println("Invalid URL or missing state parameter")
                }
            }
        }

    }

    private fun autoFillUsernamePassword(view: WebView?, url: String) {
        retrieveUsernameAndPassword(url)
        if (url != webLoginUrl) {
            val userName = prefs.userEmail
            val password = if (userEnteredEmail == userName) prefs.userPassword else ""
            val javascript = """
        $scriptEmail = '$userName';
        """.trimIndent()
            view?.evaluateJavascript(javascript, null)


            val javascriptPassword = """
                $scriptPassword = '$password';
            """.trimIndent()

            view?.evaluateJavascript(javascriptPassword, null)
        }
    }

    private fun retrieveUsernameAndPassword(url: String) {

        requireView().findViewById<WebView>(R.id.loginWebview)
            .evaluateJavascript(scriptEmail) { value ->
                val usrName = value.replace("\"".toRegex(), "")
                if (usrName.isNotEmpty() && usrName != "null") {
                    userEnteredEmail = usrName
                    Log.d("LoginFragment", "onReceiveValue: UserName: == :::: $usrName URL:$url")
                }
            }

        requireView().findViewById<WebView>(R.id.loginWebview)
            .evaluateJavascript(scriptPassword) { value ->
                val password = value.replace("\"".toRegex(), "")
                if (password.isNotEmpty() && password != "null") {
                    userEnteredPassword = password
                    Log.d(
                        "LoginFragment",
                        "onReceiveValue: Password received URL:$url"
                    )
                }
            }
    }

    /**
     * Registers the observers with viewLifecycleOwner, so they stop when the view is destroyed and
     * are registered again for a new view.
     */
    private fun vmObservers(view: View) {
        vm.showActionProgress.observe(viewLifecycleOwner, Observer { event ->
            event?.getContentIfNotHandled()?.let {
                // Web mode reflects progress only with the dialog. When isSuccess is null and no
                // progress is requested, nothing changes.
                if (enableWebLogin) {
                    if (it.showProgress) {
                        showProgress()
                    } else {
                        if (it.isSuccess == true) {
                            hideProgress()

                        } else if (it.isSuccess == false) {
                            hideProgress()
                        }
                    }
                } else {
                    // Native mode disables both links while work runs and shows the result as a
                    // success or failure animation on the login button.
                    view.findViewById<TextView>(R.id.forgotPassword).isEnabled = !it.showProgress
                    view.findViewById<TextView>(R.id.createNewAccount).isEnabled = !it.showProgress
                    if (it.showProgress) {
                        view.findViewById<CircularProgressButton>(R.id.loginButton).startAnimation {

                        }
                    } else {
                        if (it.isSuccess == true) {
                            view.findViewById<CircularProgressButton>(R.id.loginButton).success()
                        } else if (it.isSuccess == false) {
                            view.findViewById<CircularProgressButton>(R.id.loginButton).failed()
                        }
                    }

                }
            }

        })
        // Field errors go to the TextInputLayout wrappers, and each error also rechecks whether
        // the anonymous button should show.
        vm.loginError.observe(viewLifecycleOwner, Observer {
            vm.checkVisibility(view.findViewById<CircularProgressButton>(R.id.ll_Anonymous))
            view.findViewById<TextInputLayout>(R.id.loginEditTextWrapper).error = it
        })
        vm.passphraseError.observe(viewLifecycleOwner, Observer {
            vm.checkVisibility(view.findViewById<CircularProgressButton>(R.id.ll_Anonymous))
            view.findViewById<TextInputLayout>(R.id.passphraseEditTextWrapper).error = it
        })
        vm.snackbarError.observe(viewLifecycleOwner, Observer { event ->
            vm.checkVisibility(view.findViewById<CircularProgressButton>(R.id.ll_Anonymous))
            // Returns early when getContentIfNotHandled yields nothing.
            val message = event.getContentIfNotHandled() ?: return@Observer
            // Messages whose text contains "StandaloneCoroutine" are dropped without a snackbar.
            if (message.toString().contains("StandaloneCoroutine")) {
                return@Observer
            }
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
        })
        vm.resetPasswordSuccess.observe(viewLifecycleOwner, Observer {
            MaterialAlertDialogBuilder(view.context)
                .setTitle(R.string.login_reset_pass_ok_title)
                .setMessage(R.string.account_reset_password_success_message)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .create().also { lastAlertDialog = it }.show()
        })
        vm.showAnonymousHelp.observe(viewLifecycleOwner, Observer { event ->
            try {
                // True shows the help dialog. False only logs.
                if (event.getContentIfNotHandled()!!) {
                    showHelpDialog()
                } else {
                    Log.d("REQ==yyy", "Un handelled")
                }
            } catch (e: Exception) {
            }
        })

        // Fires once the config id requested in manageLoginFlow arrives, and builds the login page
        // then.
        splashVm.configIdLiveData.observe(viewLifecycleOwner) {
            try {
                webViewLoginImplementation()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Given an action, shows the anonymous-login confirmation. Yes runs the action. No steps the
     * WebView back one page, closes the dialog and hides the progress left by the attempt.
     */
    val anonymousDialogCallback = { callback: () -> Unit ->
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.anonymous_title)
            .setMessage(R.string.anonymous_message)
            .setPositiveButton(R.string.anonymous_positive_but) { dialog, _ ->
                callback()
            }
            .setNegativeButton(R.string.anonymous_negative_but) { dialog, _ ->
                requireView().findViewById<WebView>(R.id.loginWebview).goBack()
                dialog.dismiss()
                hideProgress()
            }.create().also { lastAlertDialog = it }.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates R.layout.login directly and wires the environment-switch counter before the
        // view is returned.
        val view = inflater.inflate(R.layout.login, container, false)

        view.findViewById<View>(R.id.bt_switch_environment).setOnClickListener {
            if (clickCount == 9) {
                val intent = Intent(activity, DynamicUrlActivity::class.java)
                startActivity(intent)
                clickCount = 0
            } else {
                clickCount += 1
            }
        }
        return view
    }

    /**
     * vm.updateDialog runs only after the dialog has been shown. An exception from either step is
     * logged.
     */
    private fun showHelpDialog() {
        try {

            MaterialAlertDialogBuilder(activity!!)
                .setTitle(R.string.anonymous_login_title)
                .setMessage(R.string.anonymous_login_message)
                .setPositiveButton(R.string.anonymous_login_positive_but) { dialog, _ ->
                    dialog.dismiss()
                }.create().also { lastAlertDialog = it }.show()

            vm.updateDialog()
        } catch (e: Exception) {
            Log.d("REQ==yyy", e.message!!)
        }
    }

    /**
     * Uri.getQueryParameter returns the first decoded state value, or null when the URL has none.
     */
    fun getStateFromUrl(url: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter("state")
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Matches the setHasOptionsMenu check in onViewCreated, so the help item appears only when
        // the view model allows it.
        if (vm.checkOnlyVisibility().not()) return
        inflater.inflate(R.menu.login_help, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the video guide item is consumed. Returning false for the rest lets other handlers see
     * them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.videoGuideItem -> {
                showHelpDialog()
            }
            else -> {
                result = false
            }
        }
        return result
    }

    /**
     * Builds a fragment with the default layout.
     */
    class Creator(
    ) {
        fun create(): LoginFragment {
            return LoginFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // postValue delivers the title on the main thread later. It runs again in onResume, so the
        // title is restored whenever the screen returns.
        vm.activityName.postValue(getString(R.string.singup_login_title))
    }

    override fun onResume() {
        super.onResume()
        vm.activityName.postValue(getString(R.string.singup_login_title))
    }

}
