/*
 * Builds the form service on Gson conversion and basic logging; each call creates a new
 * OkHttpClient and Retrofit, so returned services share nothing.
 */
package dk.evbefen.obrovex.android.forms.network.normalApi

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object FormNormalRetrofitClientInstance {

    fun <T> buildService(service: Class<T>): FormNormalApiService {

        // Only request lines are logged, so header tokens stay out of the log
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        // As a network interceptor, the logger sees each request sent on the wire, redirects
        // included.
        val client = OkHttpClient.Builder().addNetworkInterceptor(interceptor).build()

        // The base URL only matters for relative @Url values, since an absolute one replaces it.
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://auth.backend.example")
            .build()

        return retrofit.create(FormNormalApiService::class.java)
    }
}
