/*
 * A dialog that shows a camera preview and passes each frame to a QRScannerPresenter. When the
 * presenter reports a barcode through onBarcodeDetected, the raw value goes to the callback on the
 * UI thread and the dialog closes. The callback is set only through FragmentCreator.create. The
 * presenter is built in onCreate and released in onDestroy, and frames reach it only after
 * onViewCreated attaches the processor.
 */
package dk.evbefen.obrovex.android.taskmanager.form.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.frame.Frame
import dk.evbefen.obrovex.android.forms.BaseFormDialogFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.qr.QRScannerPresenter
import dk.evbefen.obrovex.android.forms.qr.QRScannerView
import java.nio.ByteBuffer

class QRScannerDialogFragment : BaseFormDialogFragment(), QRScannerView {
    class FragmentCreator() {
        fun create(onScannedCallback: (String) -> Unit): QRScannerDialogFragment {
            val fragment = QRScannerDialogFragment()
            // If the system recreates the fragment without going through this creator, the
            // callback stays null, and a detected code only dismisses the dialog.
            fragment.onScannedCallback = onScannedCallback
            return fragment
        }
    }
    /**
     * Stays MATCH_PARENT until it is set.
     */
    override var layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT


    /**
     * Held only on this instance and not in the fragment arguments, so it is set only through
     * FragmentCreator, and the instance is retained across configuration changes to keep it.
     */
    private var onScannedCallback: ((String) -> Unit)? = null

    init {
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onViewCreated, because the frame processor reads the lateinit
        // presenter.
        presenter = QRScannerPresenter(requireContext().applicationContext)
        presenter.view = this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.qr_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<CameraView>(R.id.qrCodeCameraView).set(Audio.OFF)
        view.findViewById<CameraView>(R.id.qrCodeCameraView).mode = Mode.VIDEO
        // Ties opening and closing the camera to the view's lifecycle, which is shorter than the
        // lifecycle of this retained fragment.
        view.findViewById<CameraView>(R.id.qrCodeCameraView).setLifecycleOwner(viewLifecycleOwner)
        view.findViewById<CameraView>(R.id.qrCodeCameraView)
            .addFrameProcessor { frame: Frame ->
                val buffer = ByteBuffer.wrap(frame.getData<ByteArray>())
                presenter.scanImage(
                    buffer,
                    frame.size.width,
                    frame.size.height,
                    frame.format,
                    frame.rotation
                )
            }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Assigned in onCreate, before the first frame arrives, and released in onDestroy.
     */
    lateinit var presenter: QRScannerPresenter

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    override fun onBarcodeDetected(rawValue: String) {
        // When the fragment has no activity, nothing runs: the callback is not invoked and the
        // dialog is not dismissed.
        activity?.runOnUiThread {
            this@QRScannerDialogFragment.onScannedCallback?.invoke(rawValue)
            dismiss()
        }
    }
}
