/*
 * Items with equal fields are equal, which decides matches in DynamicUrl's contains, indexOf and
 * remove.
 */
package dk.obrovex.android.v2pc.dynamic_url.models

data class DynamicUrlItem(
    val description: String,
    val id: String,
    val type: String,
    val url: String,
    val group:String
)
