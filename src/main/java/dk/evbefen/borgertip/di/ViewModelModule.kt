/*
 * Declares a Koin module that tells the container how to build each screen's ViewModel. Each entry
 * fetches its constructor arguments by type from definitions registered elsewhere. Those lookups
 * run only when a ViewModel is first requested, so a missing definition shows up then as a runtime
 * error.
 */
package dk.evbefen.borgertip.di

import android.content.Context
import android.content.res.Resources
import com.google.gson.Gson
import dk.evbefen.borgertip.account.AccountViewModel
import dk.evbefen.borgertip.account.LoginFragment
import dk.evbefen.borgertip.account.ProfileFragment
import dk.evbefen.borgertip.account.RegisterFragment
import dk.evbefen.borgertip.dashboard.DashboardSettingsViewModel
import dk.evbefen.borgertip.db.AppConfigModel
import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.dynamic_url.DynamicViewModel
import dk.evbefen.borgertip.form.FormActivityViewModel
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.splash.SplashViewModel
import dk.evbefen.borgertip.tip.TipListViewModel
import dk.evbefen.borgertip.tip.details.TipDetailsViewModel
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.network.FileServiceEndpoint
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Must be loaded along with the modules providing prefs, endpoints, DAOs, Resources, Context and
 * Gson, or the get calls here fail.
 */
val viewModelModule = module {
 // Arguments are positional, so the get calls must follow the constructor's parameter order.
 viewModel { SplashViewModel(get<BorgertipPrefs>(), get<BorgertipEndpoint>(), get<Resources>(), get<AppConfigModel>(),get<BorgertipLogger>()) }
 viewModel {  TipListViewModel(get<BorgertipEndpoint>(),get<BorgertipPrefs>(), get<BorgertipLogger>(), get<Resources>(), get<SavedFormDao>(), get<Context>()) }
 viewModel { FormActivityViewModel(get<BorgertipEndpoint>(),get<BorgertipPrefs>(), get<FormFragment.FragmentCreator>(), get<BorgertipLogger>(), get<Resources>(), get<SavedFormDao>(),get<AppConfigDao>(),get<Context>()) }
 viewModel { DashboardSettingsViewModel(get<AppConfigDao>(),get<BorgertipEndpoint>(),get<BorgertipPrefs>(), get<BorgertipLogger>(), get<Resources>()) }
 // Needs three distinct fragment creator types, and each one must be defined elsewhere.
 viewModel { AccountViewModel(get<Resources>(),get<BorgertipEndpoint>(), get<BorgertipPrefs>(),get<BorgertipLogger>(),get<RegisterFragment.Creator>(),get<ProfileFragment.Creator>(),get<LoginFragment.Creator>(), get<AppConfigDao>(), get<Gson>(),get<AppConfigModel>(), get<SavedFormDao>()) }
 viewModel { TipDetailsViewModel(get<BorgertipEndpoint>(),get<BorgertipPrefs>(), get<BorgertipLogger>(), get<Resources>(), get<FileServiceEndpoint>()) }
 viewModel { DynamicViewModel() }
}
