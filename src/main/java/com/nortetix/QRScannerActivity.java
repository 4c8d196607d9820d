/*
 * Reuses the library's CaptureActivity barcode-scanning screen unchanged, adding nothing.
 */
package com.nortetix;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QRScannerActivity extends CaptureActivity {
}
