/*
 * Provides two OkHttp clients: the default one runs OnErrorInterceptor with Gson and Resources
 * from Koin, and the named one adds no interceptors.
 */
package dk.evbefen.obrovex.android.forms.network

import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

val networkClientModule = module(createdAtStart = false, override = true) {
    single {
        OkHttpClient.Builder()
            .addInterceptor(OnErrorInterceptor(get(), get()))
            .build()
    }
    single(named("withoutErrorInterceptor")) {
        OkHttpClient.Builder().build()
    }
}
