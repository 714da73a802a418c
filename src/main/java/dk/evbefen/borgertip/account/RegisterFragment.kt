/*
 * Runs the account registration screen, which shares an AccountViewModel with its host activity
 * and turns the model's LiveData into UI changes: progress animations, the register button's
 * state, field errors, snackbars, dialogs and a terms-and-conditions overlay. Setup happens in
 * onViewCreated, where the binding gets the view model and each observer is attached before
 * fetchRegistrationItems runs. Pressing accept in the overlay marks the terms as checked and then
 * calls registerNow, whose outcome comes back through showActionProgress. On every resume
 * showTermScreen is reset to false, so the overlay never survives a pause.
 */
package dk.evbefen.borgertip.account

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dk.evbefen.borgertip.BaseBorgertipFragment
import dk.evbefen.borgertip.BR
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.databinding.RegisterBinding
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.borgertip.utils.failed
import dk.evbefen.borgertip.utils.hideTopAnimation
import dk.evbefen.borgertip.utils.runTopAnimation
import dk.evbefen.borgertip.utils.success
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

/**
 * Fragment for the registration form, inflated from R.layout.register by default; it assumes its
 * host is an AccountActivity, and the casts to that type throw otherwise.
 */
class RegisterFragment(override val resID: Int = R.layout.register) : BaseBorgertipFragment() {
    /**
     * Taken from the activity's ViewModelStore, so every fragment in the same activity sees the
     * same model. It is resolved on first use, which is onAttach, and the activity must implement
     * ViewModelStoreOwner.
     */
    private val viewModel: AccountViewModel by lazy {
        getSharedViewModel<AccountViewModel>(owner = { ViewModelOwner.from(activity as ViewModelStoreOwner) })
    }
    /**
     * Tracks the password toggle; false means masked, so the first tap reveals the text.
     */
    private var isPasswordVisible = false

    /**
     * Factory that returns a new instance with the default layout.
     */
    class Creator {
        fun create(): RegisterFragment {
            return RegisterFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupToolbar()
        // The model receives the activity before anything else calls it; the !! throws if the
        // fragment is detached.
        viewModel.context = activity!!
        RegisterBinding.bind(view).apply {
            // 6 is the generated binding id of the view model variable
            setVariable(BR.viewmodel, viewModel)
            executePendingBindings()
        }

        // API 24 and above use the flags overload and older devices use the one-argument form;
        // both render the same HTML string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.findViewById<TextView>(R.id.goBackToLogin)
                .text = Html.fromHtml(getString(R.string.go_back_to_login), 0)
        } else {
            view.findViewById<TextView>(R.id.goBackToLogin)
                .text = Html.fromHtml(getString(R.string.go_back_to_login))
        }
        // Each Event is consumed once, so a handled show/hide is not replayed when the observer
        // reattaches. The post defers the animation until the view has been laid out.
        viewModel.showProgress.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let { show ->
                view.post {
                    if (show) view.findViewById<MaterialProgressBar>(R.id.progressIndicator)
                        .runTopAnimation() else view.findViewById<MaterialProgressBar>(R.id.progressIndicator)
                        .hideTopAnimation()

                }
            }
        })
        // A showProgress of true starts the spinner. Otherwise the request has ended, and only an
        // isSuccess of exactly true counts as success, so null goes to failed().
        viewModel.showActionProgress.observe(viewLifecycleOwner, Observer {
            it.getContentIfNotHandled()?.let { res ->
                if (res.showProgress) {
                    view.findViewById<CircularProgressButton>(R.id.registerAccountButton)
                        .startAnimation { }
                } else {
                    if (res.isSuccess == true) {
                        MaterialAlertDialogBuilder(view.context)
                            .setTitle(res.title)
                            .setMessage(res.message)
                            .setOnDismissListener {
                                // This runs on any dismissal, including back and outside taps, so
                                // leaving the dialog always ends the sign-up flow.
                                viewModel.onLoginSignupFinished.postValue(Event(true))
                            }
                            // The dismiss listener posts the finish event, also for OK
                            .setPositiveButton(android.R.string.ok, { dialog, _ ->
                                dialog.dismiss()
                            })
                            .create()
                            .apply {
                                // Kept in the inherited lastAlertDialog before showing.
                                lastAlertDialog = this
                                show()
                            }
                        view.findViewById<CircularProgressButton>(R.id.registerAccountButton)
                            .success()
                    } else {
                        view.findViewById<CircularProgressButton>(R.id.registerAccountButton)
                            .failed()
                    }
                }
            }
        })

        // Toggles masking of the passphrase field and swaps the eye icon to match the new state.
        this@RegisterFragment.view!!.findViewById<ImageView>(R.id.passwordVisible).setOnClickListener {

            val root = this@RegisterFragment.view!!
            // Currently visible, so mask it again and show the icon that offers to reveal it.
            if (isPasswordVisible) {
                root.findViewById<ImageView>(R.id.passwordVisible).setImageResource(R.drawable.ic_visibility_on)
                root.findViewById<TextInputEditText>(R.id.passphraseEditText).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                // sets cursor to end
                root.findViewById<TextInputEditText>(R.id.passphraseEditText).setSelection(
                    root.findViewById<TextInputEditText>(R.id.passphraseEditText).text.toString().length
                )
                isPasswordVisible = false

            } else {


                // Currently masked; HideReturnsTransformationMethod shows the text in plain form.
                root.findViewById<ImageView>(R.id.passwordVisible).setImageResource(R.drawable.ic_visibility_off)
                root.findViewById<TextInputEditText>(R.id.passphraseEditText).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                root.findViewById<TextInputEditText>(R.id.passphraseEditText).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()

                // sets cursor to end
                root.findViewById<TextInputEditText>(R.id.passphraseEditText).setSelection(
                    root.findViewById<TextInputEditText>(R.id.passphraseEditText).text.toString().length
                )
                isPasswordVisible = true

            }
        }

        // The error text is passed through to the wrapper; a null value clears the error.
        viewModel.loginError.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextInputLayout>(R.id.loginEditTextWrapper).error = it
        })

        viewModel.passphraseError.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextInputLayout>(R.id.passphraseEditTextWrapper).error = it
        })

        // Drops errors whose text contains StandaloneCoroutine, the kotlinx.coroutines job type
        // named in cancellation messages, so a cancelled job shows no snackbar. Other errors stay
        // on screen until the user taps OK.
        viewModel.snackbarError.observe(viewLifecycleOwner, Observer { value ->
            value.getContentIfNotHandled()?.let { error ->
                if (error.toString().contains("StandaloneCoroutine")) {
                    return@Observer
                }
                Snackbar.make(view, error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok) {

                    }.show()
            }
        })

        // Shows an informational dialog under the success title; unlike the registration dialog,
        // it posts no finish event.
        viewModel.showDialogInfo.observe(viewLifecycleOwner, Observer { value ->
            value.getContentIfNotHandled()?.let { info ->
                MaterialAlertDialogBuilder(view.context)
                    .setTitle(resources.getString(R.string.account_success_title))
                    .setMessage(info)
                    .setPositiveButton(android.R.string.ok, { dialog, _ ->
                        dialog.dismiss()
                    })
                    .create()
                    .apply {
                        lastAlertDialog = this
                        show()
                    }
            }
        })

        // This LiveData is not Event-wrapped, so its latest value is reapplied whenever the view's
        // observers reattach. A value of true swaps the register button for the terms overlay, and
        // false restores the button and the register title.
        viewModel.showTermScreen.observe(viewLifecycleOwner, Observer { isVisible ->
            val root = this@RegisterFragment.view!!
            if (isVisible) {
                root.findViewById<CircularProgressButton>(R.id.registerAccountButton).visibility = View.GONE
                initTermConditionUi()

            } else {
                root.findViewById<RelativeLayout>(R.id.term_condition_Ui).visibility = View.GONE
                root.findViewById<CircularProgressButton>(R.id.registerAccountButton).visibility = View.VISIBLE
                viewModel.activityName.postValue(getString(R.string.register_title))
            }
        })
        // Called after every observer is attached, so results the model posts are not missed.
        viewModel.updateTermAndConditionsData(view.findViewById(R.id.termsHolder))
        viewModel.fetchRegistrationItems()
    }

    /**
     * Builds and shows the terms overlay. Up navigation is hidden while it is open, so the user
     * leaves through accept or decline.
     */
    private fun initTermConditionUi() {

        (activity as AccountActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        (activity as AccountActivity).supportActionBar?.setDisplayShowHomeEnabled(false)
        val webSettings: WebSettings = view!!.findViewById<WebView>(R.id.webView).settings
        // JavaScript is enabled for the terms page.
        webSettings.javaScriptEnabled = true
        view!!.findViewById<WebView>(R.id.webView).setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)

        viewModel.activityName.postValue(getString(R.string.term_condition_title))


        view!!.findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
        // Text is drawn at 250 percent of its normal size.
        view!!.findViewById<WebView>(R.id.webView).settings.textZoom = 250
        // The page is laid out at its own viewport width and then zoomed out to fit the screen.
        view!!.findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        view!!.findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        // The bar stays visible until something hides it; MyWebClient does so in onPageFinished.
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        viewModel.loadTermPage(
            activity!!,
            view!!.findViewById<ProgressBar>(R.id.progressBar),
            view!!.findViewById<WebView>(R.id.webView)
        )


        // The overlay is made visible first so that the slide-in animation can be seen.
        view!!.findViewById<RelativeLayout>(R.id.term_condition_Ui).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.term_condition_Ui)
            .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom))

        // setOnClickListener replaces any earlier listener, so calling this method again does not
        // stack handlers.
        view!!.findViewById<Button>(R.id.bt_accept).setOnClickListener {
            view!!.findViewById<RelativeLayout>(R.id.term_condition_Ui)
                .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom))
            view!!.findViewById<RelativeLayout>(R.id.term_condition_Ui).visibility = View.GONE
            // The flag is set before registerNow runs, so that registration sees the terms as
            // accepted.
            viewModel.termsChecked.set(true)
            viewModel.activityName.postValue(getString(R.string.register_title))
            view!!.findViewById<CircularProgressButton>(R.id.registerAccountButton).visibility = View.VISIBLE
            (activity as AccountActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (activity as AccountActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
            viewModel.registerNow(this@RegisterFragment.view!!)
        }

        // Decline restores the form just as accept does, but it leaves termsChecked untouched and
        // does not register.
        view!!.findViewById<Button>(R.id.bt_decline).setOnClickListener {


                view!!.findViewById<RelativeLayout>(R.id.term_condition_Ui)
                    .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom))
                view!!.findViewById<RelativeLayout>(R.id.term_condition_Ui).visibility = View.GONE
                viewModel.activityName.postValue(getString(R.string.register_title))
                (activity as AccountActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
                (activity as AccountActivity).supportActionBar?.setDisplayShowHomeEnabled(true)

                 view!!.findViewById<CircularProgressButton>(R.id.registerAccountButton).visibility = View.VISIBLE

        }
    }


     /**
      * A WebViewClient for the terms page. Constructing one loads url into webView at once; this
      * class does not install itself as the view's client.
      */
     class MyWebClient(
        private val url: String,
        private val context: Context,
        private val progressBar: ProgressBar,
        private val webView: WebView
    ) :
        WebViewClient() {

        init {
            webView.loadUrl(url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

        }

        /**
         * Shows a toast with the error description. This overload is also called for failed
         * subresources, not only for the main page.
         */
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            Toast.makeText(context, "Error:${error.description}", Toast.LENGTH_SHORT).show()
        }

        /**
         * Hides the progress bar once the page has loaded.
         */
        override fun onPageFinished(view: WebView, url: String) {
            progressBar.visibility = View.GONE
        }

        /**
         * Loads each clicked link in the same WebView and returns true to mark it handled, so no
         * other app opens it.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    /**
     * Marks sign-up as open on the activity and shows the up arrow.
     */
    private fun setupToolbar() {
        (activity as AccountActivity).isSignUpOpen = true
        (activity as AccountActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AccountActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
    }
    /**
     * Closes the terms overlay on each resume. For example, backgrounding the app during the terms
     * step returns the user to the form with termsChecked unchanged.
     */
    override fun onResume() {
        super.onResume()
        viewModel.showTermScreen.postValue(false)
    }

    /**
     * The first use of viewModel happens here, which creates the shared model. postValue delivers
     * the register title later on the main thread.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
            viewModel.activityName.postValue(getString(R.string.register_title))
    }

}
