/*
 * Encodes a string as a QR code bitmap with ZXing, and logs and returns null when encoding fails.
 */
package com.cytebex.fonebackup.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object QRCode {
    /**
     * A size x size black-on-white QR code of content, or null if it cannot be encoded.
     */
    @JvmStatic
    fun createQRCode(content: String, size: Int = 500): Bitmap? {
        return try {
            // UTF-8 lets non-ASCII content encode, and margin 1 keeps a one-module quiet zone
            // instead of ZXing's default of 4.
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            // Pixels fill row by row: index it is column it % size and row it / size. For example,
            // with size 500, index 501 is column 1, row 1.
            val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            LogUtil.e("createQRCode " + e.message)
            null
        }
    }
}
