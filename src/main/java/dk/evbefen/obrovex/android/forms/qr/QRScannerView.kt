/*
 * Callback that receives the raw text of each decoded QR code.
 */
package dk.evbefen.obrovex.android.forms.qr

interface QRScannerView {

    fun onBarcodeDetected(rawValue: String)
}
