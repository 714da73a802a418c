package dk.evbefen.obrovex.android.forms.file

import androidx.core.content.FileProvider

/**
 * Custom FileProvider
 */
class FormFileProvider : FileProvider()
