/*
 * Registers two named Retrofit instances, one per service base URL, both converting with Gson, and
 * builds the form and file endpoint interfaces from them. The endpoints take their URL on each
 * call, so relative paths resolve against these bases. Both Retrofits fetch the OkHttpClient named
 * withoutErrorInterceptor from another module, so that module must be loaded as well.
 */
package dk.evbefen.obrovex.android.forms.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val networkModule = module(createdAtStart = false, override = false) {
    single(named("FormRetrofit")) {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder()
            .addNetworkInterceptor(loggingInterceptor)
            .build()

        Retrofit.Builder()
            .baseUrl("https://mobile.forms.example/FormServiceV1/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .client(get(OkHttpClient::class, named("withoutErrorInterceptor")))
            .build()
    }

    single(named("FileRetrofit")) {
        Retrofit.Builder()
            .baseUrl("https://mobile.forms.example/FileServiceV1/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(get(OkHttpClient::class, named("withoutErrorInterceptor")))
            .build()
    }

    // Resolved on first injection, and the qualifier must match the named Retrofit definitions
    // above.
    single { get<Retrofit>(named("FormRetrofit")).create<FormEndpoint>(FormEndpoint::class.java) }
    single { get<Retrofit>(named("FileRetrofit")).create<FileServiceEndpoint>(FileServiceEndpoint::class.java) }
}
