/*
 * Builds an ApiService proxy in the same way as RetrofitClientInstance, but against a base URL the
 * caller gives. It keeps OkHttp's default timeouts and logs full bodies in every build type.
 */
package dk.evbefen.borgertip.network.authApiCall

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClientInstanceNotification {

    /**
     * Retrofit throws IllegalArgumentException if baseUrl is not a valid HTTP URL or if its path
     * does not end in a slash, so a host followed by /api fails while /api/ works.
     */
    inline fun <reified T> buildService(service: Class<T>, baseUrl: String): ApiService {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val client = OkHttpClient.Builder()
            .addNetworkInterceptor(interceptor)
            .build()


        val gson = GsonBuilder()
            .setLenient()
            .create()

        val retrofit =
            Retrofit.Builder()

                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .build()
        return retrofit.create(ApiService::class.java)
    }
}
