/*
 * Value holder for one form item: its identity, version, name, context, pass-through key/value
 * pairs, optional icon sources and scroll flag.
 */
package dk.evbefen.borgertip.form

import android.content.Context

data class FormItemModel(
  val attributeID: String,
  val version: Int,
  val name: String,
  val context: Context,
  val passThrough: List<FormItemModel.PassThrough>,
  val iconUrl: String?,
  val iconUri: String?,
  val isHorizontalScroll: Boolean) {
  data class PassThrough(val key: String, val value: String)
}
