/*
 * Label attribute settings type with no fields and no behaviour.
 */
package dk.evbefen.obrovex.android.forms.model

class LabelAttributeSettings
