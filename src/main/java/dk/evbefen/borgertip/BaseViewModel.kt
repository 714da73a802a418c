/*
 * Gives subclasses a coroutine scope whose work runs on a cached thread pool, which creates
 * threads on demand and reuses idle ones.
 */
package dk.evbefen.borgertip

import androidx.lifecycle.ViewModel

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

abstract class BaseViewModel : ViewModel() {


    val backgroundScope: CoroutineScope = CoroutineScope(
        Executors.newCachedThreadPool().asCoroutineDispatcher()
    )

}
