/*
 * Declares the host app's Koin singletons: preferences over a private SharedPreferences file, the
 * logger, resources, Gson, the Room database with its DAO and config model, and the Retrofit
 * endpoint. Each single is built on first request. Each bare get() resolves its argument by type
 * from the loaded modules.
 */
package dk.evbefen.borgertip.di

import android.content.Context

import androidx.room.Room

import com.google.gson.Gson

import dk.evbefen.borgertip.BuildConfig
import dk.evbefen.borgertip.db.AppConfigModel
import dk.evbefen.borgertip.db.BorgertipRoomDB
import dk.evbefen.borgertip.db.converter.ExternalLinkConverter
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.network.interceptor.OnErrorInterceptor
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.di.formKoin
import dk.evbefen.obrovex.android.forms.network.FileServiceEndpoint

import okhttp3.OkHttpClient

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app-wide objects the screens and view models are built from. The forms' DAO and file
 * endpoint are taken from the forms library's own container.
 */
val appModule = module {
    // Every BorgertipPrefs property reads and writes the private file "borgertip_prefs".
    single { BorgertipPrefs(androidContext().getSharedPreferences("borgertip_prefs", Context.MODE_PRIVATE)) }
    single { BorgertipLogger() }
    single { androidContext().resources }
    single { Gson() }
    single {
        // One database file, "borgertip_db", is built once and shared. The converter instance is
        // handed to Room rather than created by it.
        Room.databaseBuilder(androidContext(), BorgertipRoomDB::class.java, "borgertip_db")
            .addTypeConverter(ExternalLinkConverter())
            .build()
    }
    single { get<BorgertipRoomDB>().appConfigDao() }
    single { AppConfigModel(get()) }
    single { SavedFormDao.createFormDao() }
    // Reading from formKoin forces the lazy forms container to be created, so
    // FormContextProvider.appContext must be set before this endpoint is first requested.
    single { formKoin.koin.get<FileServiceEndpoint>() }
    // Only BorgertipEndpoint is registered. The Retrofit and OkHttpClient exist only inside this
    // block, and each get() passed to OnErrorInterceptor must match a type some loaded module
    // declares.
    single {
        // Every call passes its full URL; the base URL serves only relative paths.
        Retrofit.Builder()
            .baseUrl(BuildConfig.ENDPOINT)
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(OnErrorInterceptor(get(), get(), get(), androidContext(), get(), get(), get()))
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create(get()))
            .build()
            .create(BorgertipEndpoint::class.java)
    }
}
