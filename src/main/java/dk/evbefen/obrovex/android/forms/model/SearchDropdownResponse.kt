/*
 * Bundles the matching menu items with a numeric status, status text and a total count.
 */
package dk.evbefen.obrovex.android.forms.model

data class SearchDropdownResponse(val data: List<MenuAttributeSettings.MenuItem>,
                                           val statusKode: Int,
                                           val statusTekst: String,
                                           val total: Int)
