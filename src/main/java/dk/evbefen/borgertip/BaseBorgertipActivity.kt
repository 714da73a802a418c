/*
 * Locks each screen to portrait and records the activity as the app-wide context. On every resume
 * it posts the stored access token, with the jwt strategy, to the auth service's /authentication
 * endpoint. A successful reply replaces the token both in the injected prefs and in AppPrefrences
 * under "auth_toke", keeping the two stores in step. A failure or error reply leaves the old token
 * in place.
 */
package dk.evbefen.borgertip

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject

import dk.evbefen.borgertip.network.authApiCall.ApiService
import dk.evbefen.borgertip.network.authApiCall.RetrofitClientInstance
import dk.evbefen.borgertip.network.model.AuthLoginResponse
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences

import org.json.JSONObject
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseBorgertipActivity : AppCompatActivity() {
    private val prefs: BorgertipPrefs by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        // Each created activity overwrites this field, so it holds the most recently created
        // activity, not necessarily the one on screen.
        BorgertipApp.systemContext = this
    }

    override fun onResume() {
        super.onResume()
        refreshToken()
    }

    private fun refreshToken() {
        Log.d("Api_Called before", "refreshing access token")
        // Copies the current token into AppPrefrences before the request, so readers of that store
        // see a token even if the refresh never succeeds.
        AppPrefrences(this@BaseBorgertipActivity).setStringValue(
            "auth_toke",
            prefs.acessToken
        )
        val jsonObject = JsonObject()
        jsonObject.addProperty("accessToken", prefs.acessToken)
        jsonObject.addProperty("strategy", "jwt")
        val apiService = RetrofitClientInstance.buildService(
            ApiService::class.java
        )
        // Throws if auth_base_url was never stored, so that value must be saved before any
        // subclass resumes.
        val baseUrl: String = AppPrefrences(this@BaseBorgertipActivity).getStringValue(
            "auth_base_url"
        )!!
        val call = apiService.checkJwt(
            baseUrl + "/authentication", BorgertipApp.headersWithoutAuth,
            jsonObject
        )
        call.enqueue(object : Callback<AuthLoginResponse?> {
            override fun onResponse(
                call: Call<AuthLoginResponse?>,
                response: Response<AuthLoginResponse?>
            ) {
                if (response.isSuccessful) {
                    Log.d("Api_Called after", "access token refreshed")
                    // A successful response must carry a body here, since both reads of it use !!.
                    prefs.acessToken = response.body()!!.accessToken
                    AppPrefrences(this@BaseBorgertipActivity).setStringValue(
                        "auth_toke",
                        response.body()!!.accessToken
                    )
                } else {
                    try {
                        val errorJsonString = response.errorBody()!!.string()
                        val errorParentJsonObject = JSONObject(errorJsonString)
                    } catch (exception: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<AuthLoginResponse?>, t: Throwable) {
            }
        })
    }
}
