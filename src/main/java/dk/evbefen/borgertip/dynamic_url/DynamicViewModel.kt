/*
 * Fetches the list of environment URL entries from a fixed endpoint and exposes the outcome
 * through three LiveData fields. getDynamicUrlList sets the progress flag, then Retrofit's enqueue
 * runs the request asynchronously, and its callback clears the flag and posts either the parsed
 * list or an error string.
 */
package dk.evbefen.borgertip.dynamic_url

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dk.obrovex.android.v2pc.dynamic_url.models.DynamicUrl
import dk.obrovex.android.v2pc.dynamic_url.models.DynamicUrlItem
import dk.evbefen.borgertip.BaseViewModel
import dk.evbefen.borgertip.network.authApiCall.ApiService
import dk.evbefen.borgertip.network.authApiCall.RetrofitClientInstance
import dk.evbefen.borgertip.utils.BorgertipPrefs
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DynamicViewModel: BaseViewModel() {
    /**
     * Stays null until a failure is posted; onFailure can post null when the throwable has no
     * message.
     */
    val apiErrorObserver = MutableLiveData<String?>(null)
    val onEnvironmentSuccess = MutableLiveData<List<DynamicUrlItem>>(listOf())
    /**
     * Starts as null, is set to true when a request begins and to false once either callback runs.
     */
    val onProgressObserver = MutableLiveData<Boolean>(null)

    fun getDynamicUrlList(prefs: BorgertipPrefs){
        onProgressObserver.postValue(true)
        viewModelScope.launch {
            try {
                val apiinterface = RetrofitClientInstance.buildService(ApiService::class.java)
                // enqueue returns at once, so the coroutine ends before the response arrives and
                // results reach observers only through the callbacks.
                apiinterface.getEnvironment("https://appapi.example/Environments").enqueue(object: Callback<DynamicUrl> {
                    override fun onResponse(call: Call<DynamicUrl>, response: Response<DynamicUrl>) {
                        // Only HTTP statuses 200 to 299 count as success; every other status takes
                        // the error branch.
                        if(response.isSuccessful){
                            onProgressObserver.postValue(false)
                            // postValue works from whichever thread runs the callback; a null body
                            // stores null.
                            onEnvironmentSuccess.postValue(response.body())
                        } else {
                            onProgressObserver.postValue(false)
                            try {
                                // Error body is expected as {"code": ..., "data": {"message": ...}}
                                val error = response.errorBody()!!.string()
                                val jObjError = JSONObject(error)
                                // For an error body {"code":"404","data":{"message":"Not found"}}
                                // this builds "404: Not found".
                                val err = jObjError.getString("code")+": "+jObjError.getJSONObject("data").getString("message")
                                apiErrorObserver.postValue(err)
                            } catch(e: Exception){
                                // A missing error body, text that is not JSON or an absent key all
                                // end up here.
                                apiErrorObserver.postValue("Unknown Error")
                            }
                        }
                    }
                    override fun onFailure(call: Call<DynamicUrl>, t: Throwable) {
                        onProgressObserver.postValue(false)
                        apiErrorObserver.postValue(t.message)
                    }
                })
            } catch (e: Exception) {
                // Only exceptions thrown while building the service or enqueueing reach this
                // point.
                apiErrorObserver.postValue(e.message)
            }
        }
    }
}
