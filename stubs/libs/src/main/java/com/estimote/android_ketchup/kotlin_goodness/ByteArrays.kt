// Replaces com.estimote.android_ketchup.kotlin_goodness.toHexString (an outside library); the
// internal hexToBytes serves the other replacements in this module.
package com.estimote.android_ketchup.kotlin_goodness

import java.util.Locale

/**
 * Lowercase hex, two characters a byte, no separators.
 */
fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(Locale.ROOT, it) }

internal fun String.hexToBytes(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
