/*
 * Registers one launcher per screen: main, form, account, tip details, help text, splash and info.
 * None of them takes a dependency from the container, so each can be resolved anywhere once this
 * module is loaded.
 */
package dk.evbefen.borgertip.di

import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.account.AccountActivity
import dk.evbefen.borgertip.dashboard.HelpTextActivity
import dk.evbefen.borgertip.form.FormActivity
import dk.evbefen.borgertip.info.InfoActivity
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.tip.details.TipDetailsActivity
import org.koin.dsl.module

/**
 * Each launcher is a Koin single, created on first request and then shared by every caller, so
 * resolve it by its exact Launcher class.
 */
val launcherModule = module {
    single { MainActivity.Launcher() }
    single { FormActivity.Launcher() }
    single { AccountActivity.Launcher() }
    single { TipDetailsActivity.Launcher() }
    single { HelpTextActivity.Launcher() }
    single { SplashScreen.Launcher() }
    single { InfoActivity.Launcher() }
}
