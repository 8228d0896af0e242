/*
 * An empty subclass of the library's barcode CaptureActivity, inheriting all scanning behaviour
 * unchanged.
 */
package br.com.alveren.vendas

import com.journeyapps.barcodescanner.CaptureActivity

class AnyOrientationCaptureActivity : CaptureActivity()
