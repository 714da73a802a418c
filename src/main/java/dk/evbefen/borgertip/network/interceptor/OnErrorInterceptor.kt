/*
 * Forwards each OkHttp request and checks the response before the caller sees it, turning failures
 * into ApiError. A 401 throws at once. Before that, it schedules a single session-expiry dialog,
 * or a direct relaunch of SplashScreen, guarded by the app-wide BorgertipApp.isLaunchingLogin flag
 * and using BorgertipApp.systemContext when it is set. Any other response has its body copied and
 * parsed into BaseResponse. The response is handed on only when the code is 0 or 1208, and every
 * other outcome closes the response and throws.
 */
package dk.evbefen.borgertip.network.interceptor

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.BuildConfig
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.network.model.BaseResponse
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class OnErrorInterceptor(
    private val gson: Gson,
    private val logger: BorgertipLogger,
    private val resources: Resources,
    private val context: Context,
    private val prefs: BorgertipPrefs,
    private val appConfigDao: AppConfigDao,
    private val uploadFormDao: SavedFormDao
) : Interceptor {

    private var isLaunchingLogin = false

    @Throws(ApiError::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        try {
            // This check only logs; the request below is sent whether or not a network is
            // reported.
            if (!isNetworkConnected()) {
                Log.e("Error","No internet connection")
            }
            Log.d("API_CHECK url", "   " + chain.request().url())
            // Only header names are logged so that tokens do not end up in the log
            Log.d("API_CHECK header", "   " + chain.request().headers().names())
            response = chain.proceed(chain.request())
            val requestBody = chain.request().body()
            Log.d("API_CHECK request", "   " + Gson().toJson(requestBody))
            Log.d("API_CHECK tags", "   " + chain.request().tag())

            // A 401 skips body parsing entirely, so a server message in that body is never read.
            if (response.code() == 401) {
                // Session expired: send the user back to the login flow
                try {
                    // The app-wide flag stops parallel 401 responses from stacking several
                    // dialogs. It is set as soon as the first dialog or relaunch is on its way.
                    if (!BorgertipApp.isLaunchingLogin) {
                        BorgertipApp.isLaunchingLogin = true
                        // intercept runs on an OkHttp worker thread, so the dialog is built on the
                        // main dispatcher, where Android allows UI work.
                        GlobalScope.launch(Dispatchers.Main) {
                            // Without a stored UI context no dialog can be shown, so the else
                            // branch relaunches SplashScreen straight away.
                            if (BorgertipApp.systemContext != null) {
                                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(BorgertipApp.systemContext!!)
                                dialogBuilder.setTitle(resources.getString(R.string.jwt_expire_title))
                                dialogBuilder.setMessage(resources.getString(R.string.jwt_expire_message))
                                dialogBuilder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                                    val intent = Intent(context, SplashScreen::class.java)
                                    try {
                                        // CLEAR_TASK together with NEW_TASK empties the current
                                        // task, so Back cannot return to screens from the expired
                                        // session.
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("IS_JWT_FAILED", true)
                                        context.startActivity(intent)
                                        (context as Activity).finishAffinity()
                                        dialog.dismiss()
                                    } catch (ex: Exception) {}
                                }
                                // A non-cancelable dialog leaves OK as the only way out, so the
                                // relaunch always runs once it is shown.
                                dialogBuilder.setCancelable(false)
                                dialogBuilder.show()
                            } else {
                                try {
                                    val intent = Intent(context, SplashScreen::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    intent.putExtra("IS_JWT_FAILED", true)
                                    context.startActivity(intent)
                                    (context as Activity).finishAffinity()
                                } catch (ex: Exception) {}
                            }
                        }
                    }
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }

                throw ApiError("      ", 0)
            } else {
                var baseResponse: BaseResponse? = null

                // peekBody copies the body without consuming it, so the response returned below
                // still has a readable body for the caller.
                val peekedBody = response.peekBody(Long.MAX_VALUE)

                Log.d("API_CHECK raw", "   " + Gson().toJson(peekedBody))

                val bodyString = peekedBody.string()

                // The raw body is logged only in debug builds.
                if (BuildConfig.DEBUG) Log.d("API_CHECK bodyString", "   " + bodyString)


                try {
                    if (bodyString.isEmpty()) baseResponse = null
                    else {
                        // Malformed JSON throws JSONException here, which is not a
                        // JsonSyntaxException, so it reaches the general catch and becomes the
                        // generic 400 error.
                        val jsonObj = JSONObject(bodyString)
                        if (jsonObj.has("statusKode")) {
                            val statusKode = jsonObj.getInt("statusKode")
                            // Only a 1208 carrying the quoted text is thrown here. Any other 1208
                            // is parsed and later returned as a normal response.
                            if (statusKode == 1208) {
                                val statusTekst = jsonObj.getString("statusTekst")

                                // The account already exists: the user has to log out and log in with email
                                if (statusTekst.contains("er allerede tilstede. Venligst log ud og login med email")) {
                                    throw ApiError(statusTekst, statusKode)
                                } else {
                                    baseResponse = gson.fromJson(bodyString, BaseResponse::class.java)
                                }
                            } else baseResponse = gson.fromJson(bodyString, BaseResponse::class.java)
                        } else baseResponse = gson.fromJson(bodyString, BaseResponse::class.java)
                    }

                } catch (ex: JsonSyntaxException) {
                    // The HTTP code and the raw body are logged with the Gson failure as cause.
                    logger.logE(Exception("code: " + response.code() + "\r\n" + bodyString, ex))
                    throw ApiError(resources.getString(R.string.unknown_server_error), 400)
                }

                // An empty body left baseResponse null, so this throws and the general catch turns
                // it into the generic 400 error.
                baseResponse = baseResponse!!

                // The top-level code wins. The uploadResult code is used only when it is absent.
                // For example, {"uploadResult":{"code":0}} yields 0 and the response is returned.
                var errCode: Int? = baseResponse.code
                if (errCode == null)
                    baseResponse.uploadResult?.let {
                        errCode = it.code
                    }
                if (errCode != null && errCode!! == 0) {
                    return response
                } else if (errCode != null && errCode!! == 1208) {
                    return response
                } else if (baseResponse.message == "jwt expired") {
                    throw ApiError(baseResponse.message!!, 12345)
                } else if (baseResponse.message == null || baseResponse.code == null) {
                    throw ApiError(resources.getString(R.string.unknown_server_error), 400)
                } else {
                    // Example: {"code":5,"message":"x"} throws ApiError("x", 5).
                    throw ApiError(baseResponse.message!!, baseResponse.code!!)
                }
            }
        } catch (e: ApiError) {
            // The caller never gets the response, so it is closed here. ApiError is rethrown
            // unchanged so the catch below does not replace its message and code with the generic
            // one.
            response?.close()
            throw e
        } catch (e: Exception) {
            // This includes IOException from proceed; the response is then still null, so there is
            // nothing to close.
            response?.close()
            logger.logE(e)
            throw ApiError(resources.getString(R.string.unknown_server_error), 400)
        }
    }


    /**
     * The service is force-unwrapped, so a missing ConnectivityManager throws, and the general
     * catch in intercept turns that into the generic error.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        return cm!!.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    companion object {
        const val PROFILE_ACTION_REQUIRED = 1207
        /**
         * The channel is created with capacity 1 and belongs to the companion, so one instance is
         * shared by every interceptor.
         */
        val tokenChannel = BroadcastChannel<Boolean>(1)
    }


    fun isBaseNetworkConnected(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo?
        activeNetwork = cm.activeNetworkInfo
        // This returns true only for an active Wi-Fi or mobile network. Other types such as
        // Ethernet return false, and isConnected is not checked.
        return activeNetwork != null && (activeNetwork.type == ConnectivityManager.TYPE_WIFI || activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
    }
}
