/*
 * Builds the forms library's separate Koin application and the module of shared singletons it
 * loads alongside the view model and network modules. None of this is started globally, so forms
 * code must resolve through formKoin.koin. The host app reaches this container the same way when
 * it takes the FileServiceEndpoint.
 */
package dk.evbefen.obrovex.android.forms.di

import android.app.NotificationManager
import android.content.Context

import androidx.room.Room

import com.google.gson.Gson

import dk.evbefen.obrovex.android.forms.FormContextProvider
import dk.evbefen.obrovex.android.forms.UploadService
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemChooserDialog
import dk.evbefen.obrovex.android.forms.db.FormRoomDB
import dk.evbefen.obrovex.android.forms.file.BottomFilePickerFragment
import dk.evbefen.obrovex.android.forms.mapbox.MapBoxDialogFragment
import dk.evbefen.obrovex.android.forms.network.networkClientModule
import dk.evbefen.obrovex.android.forms.network.networkModule
import dk.evbefen.obrovex.android.forms.utils.FormLogger

import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * Everything the forms' Koin components resolve besides the view model and network modules.
 */
val formModule = module {
    single { Gson() }
    single { androidContext().resources }
    // The database file is "obrovex_forms", and the DAO single below is taken from this one shared
    // instance.
    single { Room.databaseBuilder(androidContext(), FormRoomDB::class.java, "obrovex_forms").build() }
    single { get<FormRoomDB>().savedFormDao() }
    single { androidContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    single { FormLogger() }
    single { UploadService.Launcher() }
    single { BottomFilePickerFragment.Creator() }
    single { MenuItemChooserDialog.Creator() }
    single { MapBoxDialogFragment.Creator() }
}

/**
 * The forms library's own container, apart from the host's global Koin. Created on first use, so
 * FormContextProvider.appContext must be set by then.
 */
val formKoin: KoinApplication by lazy {
    // koinApplication builds a container without registering it globally, so these definitions are
    // never found through the host's global Koin.
    koinApplication {
        androidContext(FormContextProvider.appContext)
        // All four modules share one container: the Gson, Resources, DAO, launcher, logger and
        // creators that viewModelModule asks for come from formModule. Because androidContext here
        // is FormContextProvider.appContext, the Resources single belongs to that context.
        modules(viewModelModule, networkModule, networkClientModule, formModule)
    }
}
