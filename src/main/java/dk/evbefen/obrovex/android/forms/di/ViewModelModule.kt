/*
 * Declares how FormViewModel is built, with every dependency looked up by type in whichever Koin
 * instance loads this module; in this library that instance is formKoin. Gson, Resources, the DAO,
 * the upload launcher, the logger and the picker and menu creators are singles in formModule, so
 * every FormViewModel shares them.
 */
package dk.evbefen.obrovex.android.forms.di

import android.content.res.Resources

import com.google.gson.Gson

import dk.evbefen.obrovex.android.forms.FormFragmentModel
import dk.evbefen.obrovex.android.forms.FormViewModel
import dk.evbefen.obrovex.android.forms.UploadService
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemChooserDialog
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.file.BottomFilePickerFragment
import dk.evbefen.obrovex.android.forms.network.FormEndpoint
import dk.evbefen.obrovex.android.forms.utils.FormLogger
import dk.evbefen.obrovex.android.taskmanager.form.qr.QRScannerDialogFragment

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Every other type, Resources included, must be declared in the Koin instance that loads this
 * module, or creating FormViewModel fails.
 */
val viewModelModule = module {
    // Each FormViewModel gets its own FormFragmentModel, built here rather than resolved from
    // Koin, and QRScannerDialogFragment.FragmentCreator is created directly instead of injected.
    viewModel {
        // Named arguments tie each value to its parameter, so reordering the constructor's
        // parameters needs no change here.
        FormViewModel(
                endpoint = get<FormEndpoint>(),
                model = FormFragmentModel(
                        gson = get<Gson>(),
                        qrScannerDialogCreator = QRScannerDialogFragment.FragmentCreator(),
                        endpoint = get<FormEndpoint>(),
                        filePickerCreator = get<BottomFilePickerFragment.Creator>(),
                        menuItemDialogCreator = get<MenuItemChooserDialog.Creator>(),
                ),
                gson = get<Gson>(),
                savedFormDao = get<SavedFormDao>(),
                uploadServiceLauncher = get<UploadService.Launcher>(),
                formLogger = get<FormLogger>(),
                resources = get<Resources>())
    }
}
