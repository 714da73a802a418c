/*
 * Installs RegisterFragment's MyWebClient for the given url on the web view; activity must be
 * non-null.
 */
package dk.evbefen.borgertip.account

import android.content.Context
import android.webkit.WebView
import android.widget.ProgressBar

internal fun setTermWebClient(
    webView: WebView,
    url: String,
    activity: Context?,
    progressBar: ProgressBar
) {
    webView.webViewClient =
        RegisterFragment.MyWebClient(url, activity!!, progressBar, webView)
}
