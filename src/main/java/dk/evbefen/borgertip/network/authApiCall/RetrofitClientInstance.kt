/*
 * Builds a Retrofit proxy for ApiService on top of an OkHttp client with long timeouts, body
 * logging only in debug builds and a lenient Gson converter. Each call to buildService creates a
 * new client, Gson and Retrofit instance, and nothing is cached between calls.
 */
package dk.evbefen.borgertip.network.authApiCall

import com.google.gson.GsonBuilder
import dk.evbefen.borgertip.BuildConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClientInstance {

    inline fun <reified T> buildService(service: Class<T>): ApiService {

        val interceptor = HttpLoggingInterceptor()
        interceptor.level =
            if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // Connect and read time out after 100 seconds. Only in a debug build does the logger record
        // full request and response bodies.
        val clientWithInterceptor = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .addNetworkInterceptor(interceptor)
            .build()

        // Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names, instead
        // of failing.
        val gson = GsonBuilder()
            .setLenient()
            .create()

        // Converter order matters here. The scalars converter is asked first, so String results
        // such as the one from deleteUserAccount read the raw body text, and Gson handles the
        // model types.
        val retrofit =
            Retrofit.Builder()

                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(clientWithInterceptor)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://api.example")
                .build()
        return retrofit.create(ApiService::class.java)
    }
}
