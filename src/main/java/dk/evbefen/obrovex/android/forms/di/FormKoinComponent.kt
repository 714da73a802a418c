/*
 * Implementers resolve their Koin dependencies from formKoin rather than the global Koin context.
 */
package dk.evbefen.obrovex.android.forms.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface FormKoinComponent : KoinComponent {

    override fun getKoin(): Koin {
        return formKoin.koin
    }
}
