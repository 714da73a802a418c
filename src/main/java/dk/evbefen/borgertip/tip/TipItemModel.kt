/*
 * Holds a tip's ID, title and key/value presentation data.
 */
package dk.evbefen.borgertip.tip

data class TipItemModel(val tipID: String, val title: String, val presentationInfo: PresentationInfo) {
    /**
     * Keys and values are separate lists, and nothing here checks that they have equal length.
     */
    data class PresentationInfo(val keys: ArrayList<String>, val values: ArrayList<String>)
}
