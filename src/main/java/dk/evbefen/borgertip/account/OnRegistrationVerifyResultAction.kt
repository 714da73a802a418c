/*
 * Applies a server verification reply. The item's error is cleared and value becomes its
 * verifiedValue, so the same value coming back through the field is not checked again. Returned
 * values are then written into the items with matching keys.
 */
package dk.evbefen.borgertip.account

import dk.evbefen.borgertip.account.model.RegistrationItem
import dk.evbefen.borgertip.network.model.VerifyResult

internal class OnRegistrationVerifyResultAction(
    private val item: RegistrationItem,
    private val value: String?,
    private val verifyResult: VerifyResult,
    private val registrationItems: List<RegistrationItem>
) {
    /**
     * Clears the item's error first. Each returned result is copied into the item whose key
     * matches its name. Results with no matching key are dropped.
     */
    fun run() {
        item.onError?.invoke(null, null)
        item.verifiedValue = value
        verifyResult.result.forEach { result ->
            val matchingItem = registrationItems.find { it.key == result.name }
            matchingItem?.valueChange?.set(result.value)
        }
    }
}
