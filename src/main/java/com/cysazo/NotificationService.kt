/*
 * Registers and unregisters this device for push notifications with a remote service through
 * Retrofit, and reports each outcome as a toast. The constructor builds the HTTP client and starts
 * an asynchronous Firebase token fetch that fills fcmToken. registerUnregisterDevice then routes
 * to hitRegisterDeviceAPI or unregisterDevice, fetching the token again first when it is still
 * empty. Both requests go to notificationURL plus "DeviceRegistration" with the caller's
 * authorization header and the Android ID as device id. Their callbacks report through showToast,
 * which always posts to the main looper.
 */
package com.cysazo

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.cysazo.model.DeviceDeleteRegistrationRequest
import com.cysazo.model.DeviceRegistrationRequest
import com.cysazo.network.NotificationServiceApi
import com.cysazo.utils.NotificationLibraryUtils
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val TAG = "NotificationService"

class NotificationService(private val context: Context) {

    private val api: NotificationServiceApi
    /**
     * Stays empty until a token fetch succeeds. An empty value is what makes
     * registerUnregisterDevice fetch again before registering.
     */
    private var fcmToken = ""

    init {

        // Requests carry the authorization header, device id and push token: only a debuggable
        // build writes them to the log.
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()
        // Retrofit's builder throws if baseUrl is missing or its path does not end in a slash, so
        // construction fails on a malformed base URL.
        api = Retrofit.Builder()
            .baseUrl(NotificationLibraryUtils.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(NotificationServiceApi::class.java)

        // This fetch is asynchronous, so the constructor returns before the token arrives. A
        // register call made right after construction can still see an empty fcmToken. Task
        // listeners added without an executor run on the main thread.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result ?: ""
            // A null result is stored as empty, which later counts as "not fetched yet".
            fcmToken = token
            if (debuggable) Log.d(TAG, "FCM Token: $token")
        })

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older releases skip the
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkSelfNotificationPermission()
        }

    }

    /**
     * Only logs, and only when the permission is already granted. It never prompts the user, and a
     * denied permission produces no output.
     */
    private fun checkSelfNotificationPermission() {
        if (isNotificationPermissionGranted()) {
            onPermissionResult(true)
        }
    }

    private fun onPermissionResult(granted: Boolean) {
        Log.d(TAG, "onPermissionResult: GRANTED:$granted")
    }

    /**
     * Below API 33 notifications need no runtime grant, so the result is true. From API 33 on, the
     * POST_NOTIFICATIONS grant state decides.
     */
    private fun isNotificationPermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            true
        } else PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        )
    }

    /**
     * When registerDevice is true, this registers with the current or a freshly fetched token;
     * when false, it unregisters. All network work is asynchronous, so this returns before any
     * request finishes.
     */
    fun registerUnregisterDevice(
        registerDevice: Boolean,
        userIdent: String,
        authorizationHeader: String,
        appName: String,
        bundleId: String,
        notificationURL: String
    ) {

        // The offline toast is only a notice: control continues into the branch below either way.
        if (!NotificationLibraryUtils.isInternetAvailable(context)) {
            val title = context.getString(R.string.no_internet_connection)
            val descMsg = context.getString(R.string.no_internet_connection_desc)
            showToast(title, descMsg)
        }

        if (registerDevice) {
            if (!isNotificationPermissionGranted()) {
                checkSelfNotificationPermission()
            }
            // An empty token means the constructor's fetch has not finished, failed or yielded
            // null, so registration waits for a second fetch. If that fetch fails, no request is
            // sent and no toast appears.
            if (fcmToken.isEmpty()) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@OnCompleteListener
                    }

                    // Get new FCM registration token
                    fcmToken = task.result ?: ""

                    hitRegisterDeviceAPI(
                        userIdent,
                        authorizationHeader,
                        appName,
                        bundleId,
                        notificationURL
                    )
                })
            } else {
                hitRegisterDeviceAPI(
                    userIdent,
                    authorizationHeader,
                    appName,
                    bundleId,
                    notificationURL
                )
            }
        } else {
            unregisterDevice(
                userIdent,
                authorizationHeader,
                appName,
                bundleId,
                notificationURL
            )
        }
    }

    /**
     * Sends whatever fcmToken holds at call time, which may be empty. registerUnregisterDevice is
     * the path that ensures a token first.
     */
    fun hitRegisterDeviceAPI(
        userIdent: String,
        authorizationHeader: String,
        appName: String,
        bundleId: String,
        notificationURL: String
    ) {
        // On Android 8 and later, ANDROID_ID is scoped to the app signing key and user.
        // unregisterDevice reads the same value, so both requests name the same device.
        val deviceId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // For example, manufacturer ABC and model X1 on API 34 give "ABC_X1_34".
        val model =
            Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT
        val getAllDeviceIP = NotificationLibraryUtils.getIpAddresses()
        // With an address list [a, b], deviceIP is a and deviceIPV4 is b. With [a], both get a.
        // With an empty list, both are empty strings.
        val deviceIP = getAllDeviceIP.firstOrNull() ?: ""
        // Second site-local address when there is one, otherwise the first
        val deviceIPV4 = if (getAllDeviceIP.size >= 2) {
            getAllDeviceIP[1]
        } else {
            deviceIP
        }
        val deviceRegistrationRequest = DeviceRegistrationRequest(
            userIdent = userIdent,
            deviceId = deviceId,
            platform = "Android",
            deviceIPV4 = deviceIPV4,
            deviceModel = model,
            appName = appName,
            tokens = fcmToken,
            deviceIP = deviceIP,
            bundleId = bundleId
        )
        // Retrofit delivers these callbacks on the Android main thread, so showToast may touch
        // UI.
        api.registerDevice(
            notificationURL + "DeviceRegistration",
            authorizationHeader,
            deviceRegistrationRequest
        ).enqueue(object : Callback<String> {
            // A non-2xx status shows the HTTP reason phrase, which is empty over HTTP/2.
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val title = context.getString(R.string.device_registration)
                    val descMsg = context.getString(R.string.device_registration_desc)
                    showToast(title, descMsg)
                } else {
                    showToast("Error", response.message())
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                showToast("Error", t.localizedMessage)
            }
        })
    }

    /**
     * Sends only the user, device id, app name and bundle id. No token is needed, so this path
     * never waits for Firebase.
     */
    fun unregisterDevice(
        userIdent: String,
        authorizationHeader: String,
        appName: String,
        bundleId: String,
        notificationURL: String
    ) {
        val deviceId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val deviceDeleteRegistrationRequest =
            DeviceDeleteRegistrationRequest(userIdent, deviceId, appName, bundleId)
        api.deleteDeviceRegistration(
            notificationURL + "DeviceRegistration",
            authorizationHeader,
            deviceDeleteRegistrationRequest
        ).enqueue(object : Callback<Void> {
            // The body type is Void, so only the status matters. Any non-2xx status, whatever its
            // cause, shows the fixed "UserIdent not found" text.
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    val title = context.getString(R.string.device_registration)
                    val descMsg = context.getString(R.string.device_unregistration_desc)
                    showToast(title, descMsg)
                } else {
                    showToast("Failed", "UserIdent not found")
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                showToast("Error", t.localizedMessage)
            }
        })
    }

    private fun showToast(title: String, desc: String) {
        // The context may be the application, so a toast on the main thread shows title and message.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, "$title\n$desc", Toast.LENGTH_LONG).show() }
    }

}
