package dk.evbefen.obrovex.android.forms.file

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.MediaStore
import android.view.View
import dk.evbefen.obrovex.android.forms.FormsTest
import dk.evbefen.obrovex.android.forms.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BottomFilePickerFragmentTest : FormsTest() {

    @Test
    fun cameraOpensOnceItsPermissionIsGranted() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        attr("f", "file", settings = """{"fileFormats":"jpg;pdf"}""")
        val form = openForm("f")
        form.row(0).findViewById<View>(R.id.cameraItemContainer).performClick(); settle()
        val request = shadowOf(form).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        shadowOf(form).nextStartedActivityForResult // the permission request itself
        shadowOf(app).grantPermissions(CAMERA)
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED)); settle()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(form).nextStartedActivityForResult.intent.action)
    }
}
