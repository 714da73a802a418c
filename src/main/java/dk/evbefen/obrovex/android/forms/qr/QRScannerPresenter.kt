/*
 * Runs QR-code detection on camera frames away from the caller's thread and passes each decoded
 * value to the attached view. scanImage queues every frame on one shared single-thread dispatcher,
 * so frames are decoded one at a time in the order they were submitted.
 */
package dk.evbefen.obrovex.android.forms.qr

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class QRScannerPresenter(appContext: Context) {

    /**
     * One worker thread means detect calls and the final detector release never overlap on the
     * shared detector.
     */
    private val detectionDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val detectionScope = CoroutineScope(detectionDispatcher)
    private val detector: BarcodeDetector

    var view : QRScannerView? = null

    init {
        detector = BarcodeDetector.Builder(appContext).setBarcodeFormats(Barcode.QR_CODE).build()
    }

    fun scanImage(frame: ByteBuffer, width: Int, height: Int, format: Int, rotation: Int){
        detector.isOperational

        detectionScope.launch {

            // Maps degrees to Frame rotation constants. Any other value, such as 45, falls back to
            // no rotation.
            val frameRotation = when(rotation){
                0 -> Frame.ROTATION_0
                90 -> Frame.ROTATION_90
                180 -> Frame.ROTATION_180
                270 -> Frame.ROTATION_270
                else -> Frame.ROTATION_0
            }

            // The buffer is read on the worker thread after scanImage has returned, so its bytes
            // must stay unchanged until this runs.
            val barcodes: SparseArray<Barcode> = detector.detect(Frame.Builder().setImageData(frame, width, height, format).setRotation(frameRotation).build())


            (0 until barcodes.size()).forEach { index ->
                val key = barcodes.keyAt(index)
                val code = barcodes.valueAt(index)
                // Runs on the worker thread, once per detected code. Nothing is delivered when no
                // code is found or the view is null at that moment.
                view?.onBarcodeDetected(code.rawValue)
            }
        }
    }

    /**
     * Releases the detector after the detections already submitted, then ends the worker thread.
     */
    fun release() {
        detectionScope.launch { detector.release() }
        detectionDispatcher.close()
    }
}
