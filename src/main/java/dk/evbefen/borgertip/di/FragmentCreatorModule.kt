/*
 * Registers nine creator objects in a Koin module, each as a singleton, so every lookup of one of
 * these types returns the same shared instance once the module is loaded.
 */
package dk.evbefen.borgertip.di

import dk.evbefen.borgertip.account.LoginFragment
import dk.evbefen.borgertip.account.ProfileFragment
import dk.evbefen.borgertip.account.RegisterFragment
import dk.evbefen.borgertip.account.ResetPasswordDialog
import dk.evbefen.borgertip.dashboard.DashboardFragment
import dk.evbefen.borgertip.dashboard.DashboardSettings
import dk.evbefen.borgertip.dialog.AlertDialogFragment
import dk.evbefen.borgertip.tip.TipListFragment
import dk.evbefen.obrovex.android.forms.FormFragment
import org.koin.dsl.module

val fragmentCreatorModule = module {
    // Koin builds each instance on the first request for its exact type.
    single { TipListFragment.Creator() }
    single { DashboardSettings.Creator() }
    single { DashboardFragment.Creator() }
    single { FormFragment.FragmentCreator() }
    single { LoginFragment.Creator() }
    single { ResetPasswordDialog.Creator() }
    single { RegisterFragment.Creator() }
    single { ProfileFragment.Creator() }
    single { AlertDialogFragment.Creator() }
}
