/*
 * Declares an empty class with no members, fields or constructor parameters.
 */
package dk.evbefen.obrovex.android.forms.model

class ActionAttributeSettings
