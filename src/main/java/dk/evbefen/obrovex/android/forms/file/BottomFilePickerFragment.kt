/*
 * A bottom sheet opens one outside picker as soon as its view exists: the camera, the image
 * gallery or the document picker, chosen by chooserType. Results come back through
 * onActivityResult. A picked file is first copied into a temp file under the app's external files
 * directory on a single-thread dispatcher. The listener then gets that file's Uri on the main
 * thread, and the sheet dismisses. Set the listener and type through Creator before the sheet is
 * shown.
 */
package dk.evbefen.obrovex.android.forms.file

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dk.evbefen.obrovex.android.forms.FormContextProvider
import dk.evbefen.obrovex.android.forms.R
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BottomFilePickerFragment : BottomSheetDialogFragment() {
    private var onFileSelected : ((Uri)->Unit)? = null
    /**
     * There is one id per fragment instance. It names both the camera file and the copied file, so
     * repeated picks in the same instance reuse the same file name.
     */
    private val fileUUID = UUID.randomUUID().toString()
    companion object {
        // These public type values go to Creator. They are separate from the private request codes
        // below, though PICK_IMAGE and CAPTURE_IMAGE share the value 1.
        const val PICK_IMAGE = 1
        const val OPEN_CAMERA = 0
        const val PICK_FILE = 2
        private const val CAPTURE_IMAGE = 1
        // This request code serves both the gallery and the document picker, since both results
        // are handled the same way.
        private const val FILE_PICKER = 0
        private const val CAMERA_PERMISSION = 332
    }
    /**
     * With one thread, copies run one at a time in the order they are launched.
     */
    private val fileSaveDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val fileSaveScope = CoroutineScope(fileSaveDispatcher)
    private var chooserType = 0
    class Creator {
        /**
         * The type should be OPEN_CAMERA, PICK_IMAGE or PICK_FILE. Any other value opens nothing,
         * because none of the branches in openFileOptions match.
         */
        fun createFragment(type: Int, onFileSelectedListener: (Uri)->Unit) : BottomFilePickerFragment{
            val picker = BottomFilePickerFragment()
            picker.onFileSelected = onFileSelectedListener
            picker.chooserType = type
            return picker
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.file_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        openFileOptions()
    }
    private var fileURI: Uri? = null
    private fun openFileOptions() {
        if(chooserType == OPEN_CAMERA){
            // Below API 23 the check is skipped. If the fragment has no activity, `return` exits
            // without opening anything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(activity ?: return, Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // The sheet stays until the permission result: a grant reruns
                        // openFileOptions, a refusal dismisses it.
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION)
                    } else{
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The camera app writes into this file. getTempFile creates it empty
                        // beforehand.
                        fileURI = getTempFile("tempImg", view!!.context, "$fileUUID.jpg")
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI)
                        startActivityForResult(intent, CAPTURE_IMAGE)
            }
        }
        if(chooserType == PICK_IMAGE) {
            //pick from gallery
            val loadFile = Intent(Intent.ACTION_GET_CONTENT)
            loadFile.type = "image/*"
            loadFile.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(loadFile, FILE_PICKER)
        }
        if(chooserType == PICK_FILE) {
            //pick from file system
            val mimeTypes = arrayOf("application/*",
                "audio/*",
                "font/*",
                "message/*",
                "model/*",
                "multipart/*",
                "text/*",)
            val loadFile = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                this.type = "*/*"
                this.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            }
            startActivityForResult(loadFile, FILE_PICKER)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == CAMERA_PERMISSION){
            activity?.runOnUiThread{
                // firstOrNull treats an empty grantResults, as from an interrupted request, as a
                // refusal, so the sheet dismisses.
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) openFileOptions() else dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Copies already queued still finish; the thread ends after them.
        fileSaveDispatcher.close()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            FILE_PICKER -> {
                if (resultCode == Activity.RESULT_OK) {
                    //the selected URI
                    val selectedUri = data?.data ?: return
                    //copy file to app dir
                    fileSaveScope.launch {
                        FormContextProvider.appContext.run {
                            val resolver = contentResolver ?: return@launch
                            // The extension comes from the content's MIME type. For example,
                            // "application/pdf" gives "pdf", so the file is "<uuid>.pdf" in the
                            // tempFile directory.
                            val newUri = getTempFile("tempFile", this, "$fileUUID.${MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(selectedUri))}")
                            // The whole file is read into memory before it is written out.
                            val bytes: ByteArray? = resolver?.openInputStream(selectedUri)?.use { it.readBytes() }
                            resolver.openOutputStream(newUri)?.use { it.write(bytes) }
                            // The listener and dismiss run on the main thread because they touch
                            // the UI and the fragment.
                            withContext(Dispatchers.Main){
                                onFileSelected?.invoke(newUri)
                                dismiss()
                            }
                        }
                    }
                } else {
                    //cancelled
                    dismiss()
                }
            }
            CAPTURE_IMAGE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // The listener receives the Uri made before the camera was launched;
                        // nothing is read from data.
                        onFileSelected?.invoke(fileURI ?: return)
                        dismiss()
                    }
                    else -> dismiss()
                }
            }
            else -> {
                // Request codes not handled above dismiss the sheet and are passed on to the
                // superclass.
                dismiss()
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * This creates the directory and an empty file, then wraps the file in a content Uri.
     * createNewFile leaves an existing file in place, and a later write overwrites it. The
     * authority must match a FileProvider declared as "<package>.formfileprovider", whose paths
     * cover the file.
     */
    private fun getTempFile(directory:String, context: Context, fileName: String): Uri {
        val rootDir = File(context.getExternalFilesDir(null), directory)
        rootDir.mkdirs()

        val file = File(rootDir, fileName)
        file.createNewFile()
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.formfileprovider",
            file
        )
    }
}
