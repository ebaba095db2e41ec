/*
 * Converts magnetometer calibration data between raw bytes and a list of ints, with each int
 * stored as four little-endian bytes; a value counts as valid only when it holds exactly twelve
 * ints.
 */
package com.estimote.mgmtsdk.feature.settings.mapping

import java.nio.ByteBuffer
import java.nio.ByteOrder

class MagnetometerCalibrationDataConverter : DeviceProperty.Converter<List<Int>> {
    override fun fromBytes(bytes: ByteArray): List<Int> = bytes.toIntArray().toMutableList()

    override fun toBytes(prevBytes: ByteArray?, value: List<Int>): ByteArray = value.toByteArray()

    override fun isValid(value: List<Int>?): Boolean {
        return value != null && value.size == 12
    }

    override fun expectFormatMessage(): String {
        return "Invalid value passed as magnetometer calibration data"
    }

    private fun ByteArray.toIntArray(): IntArray {
        // Integer division drops any trailing bytes that do not fill a whole int.
        val result = IntArray(size / Int.SIZE_BYTES)
        ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(result)
        return result
    }

    private fun List<Int>.toByteArray(): ByteArray {
        val result = mutableListOf<Byte>()
        // Each int adds four bytes, lowest first, so 1 becomes 01 00 00 00.
        forEach { int ->
            result.addAll(ByteBuffer.allocate(Int.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(int).array().toList())
        }
        return result.toByteArray()
    }
}
