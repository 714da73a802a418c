/*
 * Drives the splash screen's startup chain and reports each outcome through LiveData fields for
 * the screen to observe. checkInAppUpdate asks the server for app version info and either posts an
 * update flag or moves on to nextStep. nextStep validates a stored access token via checkForJWT,
 * or goes straight to checkConfiguration when there is none. A failed JWT check also falls back to
 * checkConfiguration, which fetches and caches the app config and then registers the device for
 * notifications if a token exists. getConfigId runs on its own and shares the error stream with
 * checkConfiguration.
 */
package dk.evbefen.borgertip.splash

import android.content.Context
import android.content.res.Resources
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject

import dk.evbefen.borgertip.BaseViewModel
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.AccountViewModel
import dk.evbefen.borgertip.db.AppConfigModel
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.network.authApiCall.ApiService
import dk.evbefen.borgertip.network.authApiCall.RetrofitClientInstance
import dk.evbefen.borgertip.network.model.AppVersionsResponse
import dk.evbefen.borgertip.network.model.AuthLoginResponse
import dk.evbefen.borgertip.network.model.GetAppConfigRequest
import dk.evbefen.borgertip.network.model.GetAppConfigResponse
import dk.evbefen.borgertip.network.model.GetConfigResponse
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.borgertip.utils.getUnknownServerError
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.concurrent.TimeUnit

/**
 * Holds no startup state of its own beyond the LiveData fields. Preferences, the endpoint and the
 * config cache are injected, while the JWT, version and config-id calls build their own Retrofit
 * service each time.
 */
class SplashViewModel(
    val prefs: BorgertipPrefs,
    private val endpoint: BorgertipEndpoint,
    val resources: Resources,
    private val appConfigModel: AppConfigModel,
    val logger: BorgertipLogger
) : BaseViewModel() {
    /**
     * Shared by checkConfiguration and getConfigId. It is wrapped in Event, so observers can tell
     * a new failure from a value already handled.
     */
    val error = MutableLiveData<Event<String>>()
    /**
     * Stays null until a config fetch succeeds. It is set only after the response has been cached
     * and the minimum splash time has passed.
     */
    val onFinished = MutableLiveData<GetAppConfigResponse?>(null)

    val onJWTValidation = MutableLiveData<AuthLoginResponse?>(null)
    val onJWTValidationError = MutableLiveData<Event<String>>()
    /**
     * Stays null until the version check reports an available update. It then holds the server's
     * force_update flag, true or false.
     */
    val autoIsForceUpdate = MutableLiveData<Boolean?>(null)

    companion object {
        // In seconds, converted to milliseconds for the sleep below.
        private val MINIMUM_TIME_SPLASH: Long = 1
    }

    /**
     * Runs on backgroundScope from BaseViewModel, so the blocking calls inside do not run on the
     * main thread.
     */
    fun checkConfiguration() {

        // The coroutine returns early on a failed config fetch without awaiting the timer. On
        // success it awaits the timer before onFinished is posted.
        backgroundScope.launch {
            // Keeps the splash visible for at least MINIMUM_TIME_SPLASH seconds
            val timer = async {
                // The sleep runs alongside the config fetch, so the waits overlap. A 0.3 s fetch
                // still yields about 1 s of splash, while a 2 s fetch finds the timer already
                // done.
                Thread.sleep(
                    TimeUnit.SECONDS.toMillis(
                        MINIMUM_TIME_SPLASH
                    )
                )
            }

            // Any cached config's version is sent with the request; a null cache sends a null
            // version.
            val appConfig = appConfigModel.getAppConfig()
            val appId: String = "YOUR_APP_CONFIG_ID"
            try {
                Log.d("API_CHECK re", Gson().toJson(GetAppConfigRequest(appId, appConfig?.version)))
                val response = endpoint.getAppConfig(
                    "${prefs.endPoint}BorgerTipServiceV5/api/borgertip/GetAppConfig",
                    GetAppConfigRequest(appId, appConfig?.version)
                )

                if (response.appConfig != null) {
                    // The boolean is stored as the string "Y" or "N", not as a boolean preference.
                    prefs.allowComment = if (response.appConfig!!.allowComment) "Y" else "N"
                    // A null confirmText is stored as an empty string, so the preference is never
                    // null.
                    prefs.confirmText = response.appConfig!!.confirmText ?: ""
                }

                // The whole response is cached even when appConfig is null.
                appConfigModel.storeAppConfig(response)
                timer.await()
                onFinished.postValue(response)
            } catch (ex: Exception) {
                logger.logE(ex)
                // Falls back to the localized unknown-error string when the exception has no
                // message.
                val errorMsg =
                    ex.message ?: resources.getString(R.string.unknown_server_error)
                error.postValue(Event(errorMsg))
                return@launch
            }
            // Reached only after a successful fetch, because the catch above returns from the
            // coroutine.
            if (prefs.acessToken.isNotEmpty()) {
                // Token and registration errors are caught and logged here.
                supervisorScope {
                    try {
                        // Blocks this coroutine until the Firebase token task completes. A null or
                        // empty token skips registration.
                        Tasks.await(FirebaseMessaging.getInstance().token)?.let {
                            if (it.isNotEmpty()) {
                                try {
                                    // Registers (true) under customerUserId and uses a default
                                    // base URL when the stored notification URL is empty.
                                    AccountViewModel.registerDeregisterDeviceWithNotificationLibrary(
                                        true,
                                        prefs.customerUserId,
                                        prefs.notificaitonBaseURL.ifEmpty { "https://notifications.example/" })
                                } catch (ex: Exception) {
                                    Log.d("notificationException", ex.message.toString())
                                }

                            }
                        }
                    } catch (ex: Exception) {
                        logger.logE(ex)
                    }
                }

            }
        }
    }

    /**
     * Posts the stored token with the "jwt" strategy to the auth endpoint. It sends no auth
     * headers because the token travels in the body.
     */
    fun checkForJWT(context: Context, authBaseUrl: String) {
        // Mirrors the current token into the AppPrefrences store under "auth_toke" before
        // validation.
        AppPrefrences(context).setStringValue("auth_toke", prefs.acessToken)
        var jsonObject = JsonObject()
        jsonObject.addProperty("accessToken", prefs.acessToken)
        jsonObject.addProperty("strategy", "jwt")
        val service =
            RetrofitClientInstance.buildService(ApiService::class.java)
        var headers = BorgertipApp.headersWithoutAuth
        val call = service.checkJwt("$authBaseUrl/authentication", headers, jsonObject)
        call.enqueue(object : Callback<AuthLoginResponse> {
            override fun onResponse(
                call: Call<AuthLoginResponse?>,
                response: Response<AuthLoginResponse?>
            ) {
                if (response.isSuccessful) {
                    // The token returned by the server replaces the stored one in both preference
                    // stores.
                    prefs.acessToken = response.body()!!.accessToken
                    // This local name shadows the prefs field, so below it refers to the
                    // AppPrefrences store.
                    val prefs = AppPrefrences(context)
                    prefs.setStringValue("auth_toke", response.body()!!.accessToken)
                    // This success path does not call checkConfiguration itself.
                    onJWTValidation.postValue(response.body()!!)
                } else {
                    try {
                        // Expects a JSON error body with a "message" key. A missing body or key
                        // throws, and the catch below still posts an error and continues to
                        // checkConfiguration.
                        val errorBody =
                            JSONObject(response.errorBody()!!.string())
                        onJWTValidationError.postValue(
                            Event(
                                errorBody.getString(
                                    "message"
                                ) ?: resources.getUnknownServerError()
                            )
                        )
                        checkConfiguration()
                    } catch (ex: Exception) {
                        onJWTValidationError.postValue(
                            Event(
                                ex.message ?: resources.getUnknownServerError()
                            )
                        )
                        checkConfiguration()
                    }
                }
            }

            // Network failure is handled like a rejected token: the error is posted and config
            // loading still runs.
            override fun onFailure(call: Call<AuthLoginResponse?>, t: Throwable) {
                onJWTValidationError.postValue(Event(t.message ?: resources.getUnknownServerError()))
                checkConfiguration()
            }
        })
    }

    /**
     * Every outcome except an available update ends in nextStep, including HTTP errors, network
     * failures and exceptions thrown while building the call.
     */
    fun checkInAppUpdate(context: Context, formPrefrence: AppPrefrences) {
        try {
            val service =
                RetrofitClientInstance.buildService(ApiService::class.java)
            val call = service.checkAppVersion("${prefs.authBaseUrl}/app-versions")
            call.enqueue(object : Callback<AppVersionsResponse> {
                override fun onResponse(
                    call: Call<AppVersionsResponse?>,
                    response: Response<AppVersionsResponse?>
                ) {
                    if (response.isSuccessful) {
                        // When an update is available the chain stops here and nextStep is not
                        // called.
                        if (response.body()!!.update_available) {
                            autoIsForceUpdate.postValue(response.body()!!.force_update)
                        } else {
                            nextStep(context, formPrefrence)
                        }
                    } else {
                        nextStep(context, formPrefrence)
                    }
                }

                override fun onFailure(call: Call<AppVersionsResponse?>, t: Throwable) {
                    nextStep(context, formPrefrence)
                }
            })
        } catch (ex: Exception) {
            logger.logE(ex)
            nextStep(context, formPrefrence)
        }

    }

    /**
     * Posted with the response body after a successful config-id lookup; it stays null until then.
     */
    val configIdLiveData = MutableLiveData<GetConfigResponse?>(null)
    val configIdErrorLiveData = MutableLiveData<String?>(null)

    /**
     * The prefs parameter shadows the field, so both the URL and the stored IDs use the instance
     * passed in.
     */
    fun getConfigId(prefs: BorgertipPrefs) {
        val service =
            RetrofitClientInstance.buildService(ApiService::class.java)
        val appId = "YOUR_APP_CONFIG_ID"

        val call = service.getConfigId("${prefs.authBaseUrl}/LogonConfiguration/ByAppConfigId/$appId")
        call.enqueue(object : Callback<GetConfigResponse> {
            override fun onResponse(
                call: Call<GetConfigResponse?>,
                response: Response<GetConfigResponse?>
            ) {
                try {
                    if (response.isSuccessful) {
                        // Missing configId or customerId values are stored as empty strings.
                        prefs.configId = response.body()?.configId ?: ""
                        prefs.customerId = response.body()?.customerId ?: ""
                        configIdLiveData.postValue(response.body())
                    } else {
                        // Expects a body like {"errors":{"ByAppConfigId":["msg"]}} and posts the
                        // first message. A null body or other shape makes the cast or lookup
                        // throw, so the catch posts the exception text instead.
                        val errorBody = response.errorBody()?.string()?.let { JSONObject(it) }
                        error.postValue(Event(errorBody?.getJSONObject("errors")
                                ?.getJSONArray("ByAppConfigId")?.get(0) as String))
                    }
                } catch (ex: Exception) {
                    error.postValue(Event(ex.localizedMessage ?: resources.getString(R.string.unknown_server_error)))
                }
            }

            override fun onFailure(call: Call<GetConfigResponse?>, t: Throwable) {
                error.postValue(Event(t.localizedMessage ?: resources.getString(R.string.unknown_server_error)))
            }
        })
    }

    /**
     * A non-empty token needs formPrefrence to hold "auth_base_url"; a missing value makes the !!
     * throw.
     */
    fun nextStep(context: Context, formPrefrence: AppPrefrences) {
        if (!prefs.acessToken.isNullOrEmpty()) {
            checkForJWT(
                context,
                formPrefrence.getStringValue("auth_base_url")!!
            )
        } else {
            checkConfiguration()
        }
    }
}
